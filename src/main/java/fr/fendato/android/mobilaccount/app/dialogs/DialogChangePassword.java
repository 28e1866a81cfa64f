/*
 * Shows a two-field dialog that saves a new password into the default shared preferences, under
 * the same key the authentication dialog reads. It saves only when both fields hold the same text.
 * The constructor binds the widgets and the close and validate listeners before setting a
 * screen-proportional content view, and show() then dims the background.
 */
package fr.fendato.android.mobilaccount.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import fr.fendato.android.mobilaccount.app.R;

public class DialogChangePassword extends Dialog{


	private ImageButton _myBtnClose;
	private EditText _myEt_Password_New;
	private EditText _myEt_Password_Confirm;
	private Button _myBtnValidateAuth;
	private Context _myContext;

	public DialogChangePassword(Context pContext) {
		super(pContext);
		_myContext= pContext;
		View lDialogLayout = View.inflate(pContext, R.layout.dialog_change_password, null);

		identifyWidgets(lDialogLayout);
		manageBtnClose();
		manageValidate();
		// Requested before setContentView, as Android rejects window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display lDisplay = getWindow().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		lDisplay.getSize(size);

		// Portrait-only devices get 80% of the display width and others 40%: on a 1200-pixel
		// display, that is 960 px versus 480 px.
		if(_myContext.getResources().getBoolean(R.bool.portrait_only)){
			setContentView(lDialogLayout,new ViewGroup.LayoutParams(size.x*80/100, ViewGroup.LayoutParams.WRAP_CONTENT));
		}else{
			setContentView(lDialogLayout,new ViewGroup.LayoutParams(size.x*40/100, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setCanceledOnTouchOutside(true);

	}

	@Override
	public void show() {
		super.show();
		WindowManager.LayoutParams attributes = getWindow().getAttributes(); 
		attributes.dimAmount = 0.4f;
		getWindow().setAttributes(attributes);
	}


	private void identifyWidgets(View pDialogView){
		_myBtnClose = (ImageButton) pDialogView.findViewById(R.id.Dialog_Btn_Close);
		_myBtnValidateAuth = (Button) pDialogView.findViewById(R.id.Btn_ValidateAuth);
		_myEt_Password_New = (EditText) pDialogView.findViewById(R.id.Et_Password_New);	
		_myEt_Password_Confirm = (EditText) pDialogView.findViewById(R.id.Et_Password_Confirm);	
	}

	private void manageBtnClose(){
		_myBtnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pView) {
				dismiss();
			}
		});
	}

	private void manageValidate(){
		_myBtnValidateAuth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pView) {
				onClicValidate();
			}
		});	
	}


	private void onClicValidate(){
		String lPwdNewEditText = _myEt_Password_New.getText().toString();
		String lPwdConfirmEditText = _myEt_Password_Confirm.getText().toString();
		SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(_myContext);
		
		// Only equality is checked, so two empty fields also match and store an empty string as
		// the password.
		if(lPwdNewEditText.equals(lPwdConfirmEditText) ){
				// apply() writes asynchronously and returns no result, so the dialog closes
				// without knowing whether the write succeeded.
				lPrefs.edit().putString(_myContext.getString(R.string.pref_Pwd_key),lPwdNewEditText).apply();
				dismiss();
			}else{
			// A mismatch reuses the authentication error toast and leaves both fields as typed for
			// correction.
			Toast.makeText(_myContext, R.string.toast_mp_error, Toast.LENGTH_LONG).show();
		}
	}


}
