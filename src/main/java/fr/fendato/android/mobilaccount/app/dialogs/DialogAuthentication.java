/*
 * Shows a screen-sized password prompt and checks the typed text against the stored password. On a
 * match it either opens the preferences screen or turns kiosk mode off and finishes the host
 * activity, depending on the Mode given at construction. The constructor binds the widgets and
 * wires the close button, the validate button and the keyboard Enter/Done action before setting
 * the content view. The validate button and the keyboard action both lead into onClicValidate.
 * show() adds a background dim once the window exists.
 */
package fr.fendato.android.mobilaccount.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import fr.ralrevex.android.fwk.utilitaires.Utils;
import fr.fendato.android.mobilaccount.app.Act_Preferences;
import fr.fendato.android.mobilaccount.app.R;

public class DialogAuthentication extends Dialog{

	/**
	 * SETTINGS opens the preferences activity; CLOSE clears the kiosk flag and finishes the
	 * activity, so the context passed with CLOSE must be an Activity.
	 */
	public enum Mode{CLOSE,SETTINGS}

	private ImageButton _myBtnClose;
	private EditText _myEt_Password;
	private Button _myBtnValidateAuth;
	private Context _myContext;
	private Mode _myMode;
	
	public DialogAuthentication(Context pContext, Mode pMode) {
		super(pContext);
		_myContext = pContext;
		_myMode = pMode;
		
		View lDialogLayout = View.inflate(pContext, R.layout.dialog_authentication, null);
		
		identifyWidgets(lDialogLayout);
		manageEtPwd();
		manageBtnClose();
		manageValidateAuth();
		// Must come before setContentView, since Android refuses window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display lDisplay = getWindow().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		lDisplay.getSize(size);
				
		// Width is a percentage of the display width and height wraps the content: a
		// 1080-pixel-wide display gives 864 px on portrait-only devices and 324 px otherwise.
		if(_myContext.getResources().getBoolean(R.bool.portrait_only)){
			setContentView(lDialogLayout,new ViewGroup.LayoutParams(size.x*80/100, ViewGroup.LayoutParams.WRAP_CONTENT));
		}else{
			setContentView(lDialogLayout,new ViewGroup.LayoutParams(size.x*30/100, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setCanceledOnTouchOutside(true);
		
	}
	
    @Override
    public void show() {
        super.show();
        // Attributes are changed after super.show() so the window already exists; a dim amount of
        // 0.4 on the 0 to 1 scale darkens what lies behind the dialog.
        WindowManager.LayoutParams attributes = getWindow().getAttributes(); 
        attributes.dimAmount = 0.4f;
        getWindow().setAttributes(attributes);
    }

	
	private void identifyWidgets(View pDialogView){
		_myBtnClose = (ImageButton) pDialogView.findViewById(R.id.Dialog_Btn_Close);
		_myBtnValidateAuth = (Button) pDialogView.findViewById(R.id.Btn_ValidateAuth);
		_myEt_Password = (EditText) pDialogView.findViewById(R.id.Et_Password);		
	}

	private void manageBtnClose(){
		_myBtnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View pView) {
				dismiss();
			}
		});
	}
	
	private void manageValidateAuth(){
		_myBtnValidateAuth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View pView) {
				onClicValidate();
			}
		});	
	}

	
	private void manageEtPwd(){
		_myEt_Password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView pView, int pActionId, KeyEvent pEvent) {
				//si touche enter sur un clavier externe (pas sur le soft !)
				if(pEvent !=null){						
					// A hardware Enter sends both a down and an up event; reacting to ACTION_DOWN
					// only keeps validation from running twice.
					if (pEvent.getAction()==KeyEvent.ACTION_DOWN && pEvent.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
						onClicValidate();
					}
				}else if(pActionId==EditorInfo.IME_ACTION_DONE){
					onClicValidate();
				}
				// Returning false leaves the action to the default handling as well.
				return false;
			}
		});	
	}
	
	/**
	 * Accepts the stored password, or its resource default if none was ever saved. A mismatch only
	 * shows a toast and keeps the dialog open.
	 */
	private void onClicValidate(){
		String lPwdEditText = _myEt_Password.getText().toString();
		SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(_myContext);
		if( (lPwdEditText.equals(lPrefs.getString(_myContext.getString(R.string.pref_Pwd_key), _myContext.getString(R.string.pref_Pwd_DefaultValue))))){
		
			switch (_myMode) {
			case SETTINGS:
				_myContext.startActivity(new Intent(_myContext,Act_Preferences.class));
				Utils.startTransition(_myContext);
				dismiss();
				break;
				
			case CLOSE:
				// The kiosk flag is written with commit(), which returns whether the write
				// succeeded, and the activity is finished only then; a failed write keeps the app
				// open.
				SharedPreferences lPreferences = PreferenceManager.getDefaultSharedPreferences(_myContext);
		        if(lPreferences.edit().putBoolean("pref_kiosk_mode", false).commit()){
		        	((Activity)_myContext).finish();
		        }
				break;
			default:
				break;
			}

		}else{
			Toast.makeText(_myContext, R.string.toast_mp_error, Toast.LENGTH_LONG).show();
		}
	}

}
