/*
 * Runs a full-screen form that collects one customer record, held in a DM_Customer data set bound
 * to the form's views by an Adapter_Base, and sends it with ThreadExportClient once validation
 * passes. onCreate sets the window flags, starts the kiosk service and calls initViews, which
 * reads the visible and required field sets from preferences, connects the adapter and appends an
 * empty record. The country and city pickers write their choice into that same record. After a
 * successful export, ScreenValidateTask shows a confirmation panel for five seconds and then
 * resets the form. Volume keys are always swallowed and system dialogs are closed whenever the
 * window loses focus; Back finishes the activity only when pref_kiosk_mode is false.
 */
package fr.fendato.android.mobilaccount.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.ralrevex.android.fwk.adapters.Adapter_Base;
import fr.ralrevex.android.fwk.adapters.ListAdapterAncestorSearch_ClientDataSet;
import fr.ralrevex.android.fwk.cacheUtility.ImageCache;
import fr.ralrevex.android.fwk.cacheUtility.ImageFetcher;
import fr.ralrevex.android.fwk.dialogs.DialogChoixParam;
import fr.ralrevex.android.fwk.graphique.ImageViewLoader;
import fr.ralrevex.android.fwk.utilitaires.DialogUtils;
import fr.ralrevex.android.fwk.utilitaires.ViewUtils;
import fr.fendato.android.mobilaccount.app.Thread.ThreadExportClient;
import fr.fendato.android.mobilaccount.app.datamodules.DM_Customer;
import fr.fendato.android.mobilaccount.app.dialogs.DialogAuthentication;
import fr.fendato.android.mobilaccount.app.dialogs.DialogChoixCity;
import fr.fendato.android.mobilaccount.app.objects.CustomViewGroup;
import fr.fendato.android.mobilaccount.app.services.KioskService;
import fr.fendato.android.mobilaccount.app.utilitaitres.Utilitaires;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends FragmentActivity {
	/**
	 * Binds the views under the scroll view to the customer data set; it is created and connected
	 * once, in initViews.
	 */
	private Adapter_Base _myAdapterViewGeneral;
	/**
	 * The window manager and the top overlay view are set only before Android M, and onDestroy
	 * removes the overlay under the same version check.
	 */
	private WindowManager _myWindowManager;
	private CustomViewGroup _mybarView;
	private DM_Customer _myDmCustomer;
	private LinearLayout _myLLForm;
	private LinearLayout _myLLMessageSentData;
	/**
	 * Kept so that a country dialog already on screen is reused rather than opened a second time.
	 */
	private DialogChoixParam _myDialogSelectCodePays;
	private TextView _myTvCustomerPaysLibele;
	private ScrollView _myLLInfosCustomerPartGeneral;
	private TextView _myTvForcedFields;
	private Context _myContext;
	/**
	 * Tag sets read from preferences in initViews. onClickValidate treats a field as required only
	 * when its tag is in both sets.
	 */
	private Set<String> _myForcedFields;
	private Set<String> _myVisibleFields;
	private ImageFetcher _myImageFetcher;
	private SharedPreferences _myPreferences;
	private DialogChoixCity _myCityDialog;
	private EditText _myETCodePostale;
	/**
	 * Set by ManageImageSearchCPVille so that the next 5-character zip change does not reopen the
	 * city dialog. The zip watcher clears it on any change that does not open the dialog.
	 */
	private boolean isFromDialogue;
	

	// List of blocked keys
	private final List blockedKeys = new ArrayList(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// Before Jelly Bean, the status bar is hidden through window flags; from Jelly Bean on,
		// SYSTEM_UI_FLAG_FULLSCREEN on the decor view hides it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
		}
		setContentView(R.layout.activity_main);
		_myContext = this;
		// Preferences must be loaded here, before initViews reads the field sets and image paths
		// from them.
		_myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		manageNotificationBarAction();
		// Both values are written on every creation, so pref_kiosk_mode is true again after each
		// restart whatever was stored before.
		_myPreferences.edit().putString(getString(R.string.pref_Tablet_Key), "TabFendato").apply();
		_myPreferences.edit().putBoolean("pref_kiosk_mode", true).apply();
		initViews();

	}



	/**
	 * Builds the dialog title from the country code in the form. For example, code "BEL" gives the
	 * pays label, the COUNTRY label for BEL, then " (BEL)"; an empty code gives the France label
	 * and " (FRA)".
	 */
	public void ManageImageSearchPays(View v) {
		ViewUtils.clearFocus(_myLLInfosCustomerPartGeneral);
		String lCpString = ((EditText) findViewById(R.id.Et_CustomerPays)).getText().toString();
		String lTitre = getString(R.string.lb_pays) + ": ";
		if (!lCpString.equals(""))
			lTitre += _myDmCustomer.getCritereLabel("COUNTRY", lCpString) + " (" + lCpString + ")";
		else
			lTitre += getString(R.string.lb_france) + " (FRA)";
		// Search columns: PARCODEPARAM must match exactly, while PARDESIGNATION matches by
		// substring.
		HashMap<String, ListAdapterAncestorSearch_ClientDataSet.SearchType> lListOfFiled = new HashMap<String, ListAdapterAncestorSearch_ClientDataSet.SearchType>();
		lListOfFiled.put("PARCODEPARAM", ListAdapterAncestorSearch_ClientDataSet.SearchType.EQUAL);
		lListOfFiled.put("PARDESIGNATION", ListAdapterAncestorSearch_ClientDataSet.SearchType.CONTAIN);
		if (_myDialogSelectCodePays == null || _myDialogSelectCodePays.getDialog() == null || !_myDialogSelectCodePays.getDialog().isShowing()) {
			_myDialogSelectCodePays = DialogChoixParam.newInstance(_myContext, true, "COUNTRY", lListOfFiled, "PARDESIGNATION", R.layout.rowlv_dialog_selected_repcode, lTitre,
					null, false);
			_myDialogSelectCodePays.setOnSelectParamListener(new DialogChoixParam.OnSelectParamListener() {

				@Override
				public void onSelect(Map<String, String> pValues) {
					// Edit puts the record into edit mode before CUSCOUNTRY is set. The label
					// TextView is updated directly with the chosen designation.
					_myDmCustomer.myCDS_Customer.Edit();
					_myDmCustomer.myCDS_Customer.fieldByName("CUSCOUNTRY").set_StringValue(pValues.get("PARCODEPARAM"));
					_myTvCustomerPaysLibele.setText(pValues.get("PARDESIGNATION"));
				}
			});
		}
		// The dialog is built anew whenever it is not on screen, so its title names the country on
		// the form; it opens only if not already on screen.
		if (_myDialogSelectCodePays.getDialog() == null || !_myDialogSelectCodePays.getDialog().isShowing())
			_myDialogSelectCodePays.show(_myContext);
	}

	/**
	 * Builds the search text as "city (zip)", e.g. "Lyon (69001)", or the city alone when the zip
	 * is empty. That zip is also passed to the dialog as its own argument.
	 */
	public void ManageImageSearchCPVille(View v) {
		ViewUtils.clearFocus(_myLLInfosCustomerPartGeneral);
		String lCp_Ville;
		String lCodepostal = _myETCodePostale.getText().toString();
		String lVille = ((EditText) findViewById(R.id.Et_CustomerVille)).getText().toString();
		if (!lCodepostal.equals(""))
			lCp_Ville = lVille + " (" + lCodepostal + ")";
		else
			lCp_Ville = lVille;
		// Raised before the dialog opens, so the zip watcher's next 5-character change is ignored
		// once.
		isFromDialogue = true;
		// Built anew whenever it is not on screen, with the city and zip text of this call.
		if (_myCityDialog == null || !_myCityDialog.isShowing())
			_myCityDialog = new DialogChoixCity(_myContext, _myDmCustomer.myCDS_Customer, "CUSCITY", "CUSZIPCODE", lCp_Ville, lCodepostal);
	
		if (!_myCityDialog.isShowing()) {
			_myCityDialog.show();
			_myCityDialog.load();
		}
	}
	
	/**
	 * Exit and Settings both go through DialogAuthentication and differ only in the mode they
	 * pass.
	 */
	public void onClickExit(View pView){
		DialogAuthentication lDialog = new DialogAuthentication(this, DialogAuthentication.Mode.CLOSE);
		lDialog.show();
	}
	public void onClickSettings(View pView){
		DialogAuthentication lDialog = new DialogAuthentication(this, DialogAuthentication.Mode.SETTINGS);
		lDialog.show();
	}


	/**
	 * Holds the custom view which do not allow the notification bar expansion<br>
	 */
	private void manageNotificationBarAction() {
		// Before Android M only, adds a non-focusable TYPE_SYSTEM_ERROR window at the top of the
		// screen. Its height is 20 scaled pixels, e.g. 40 px at a scaledDensity of 2.0.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			_myWindowManager = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
			WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
			localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			localLayoutParams.gravity = Gravity.TOP;
			localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN; // Draws over status bar
			localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			localLayoutParams.height = (int) (20 * getResources().getDisplayMetrics().scaledDensity);
			localLayoutParams.format = PixelFormat.TRANSPARENT;
			_mybarView = new CustomViewGroup(this);
			_myWindowManager.addView(_mybarView, localLayoutParams);
		}
		// Runs on every Android version, unlike the overlay above.
		startKioskService();
	}

	/**
	 * Looks up the views, applies fonts and field visibility, binds the data set, appends the
	 * record to edit, then sets orientation, images and the zip watcher.
	 */
	private void initViews() {
		_myLLInfosCustomerPartGeneral = (ScrollView) findViewById(R.id.sv_corres);
		Button lBtnValidate = (Button) findViewById(R.id.btn_Validate);
		TextView lTvMsg_validate = (TextView) findViewById(R.id.tv_msg_validate);
		_myLLMessageSentData = (LinearLayout) findViewById(R.id.ll_messageSentData);
		_myLLForm = (LinearLayout) findViewById(R.id.ll_form);
		_myETCodePostale = (EditText) findViewById(R.id.Et_CustomerCP);
		_myTvCustomerPaysLibele = (TextView) findViewById(R.id.tv_CustomerPaysLibele);
		_myTvForcedFields = (TextView) findViewById(R.id.tv_forcedFields);
		TextView lHomeTitle = (TextView) findViewById(R.id.tv_HomeTitle);
		RelativeLayout lRvImages = (RelativeLayout) findViewById(R.id.rl_Images);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_Country);
		
		Typeface lTypeface = Typeface.createFromAsset(getAssets(), "fonts/MYRIADPRO-BOLD.OTF");
		lBtnValidate.setTypeface(lTypeface);
		lTypeface = Typeface.createFromAsset(getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");
		lTvMsg_validate.setTypeface(lTypeface);
		lHomeTitle.setTypeface(lTypeface);

		// The defaults from Utilitaires apply only when no set has been stored under these keys.
		_myForcedFields = _myPreferences.getStringSet(_myContext.getString(R.string.pref_Forced_FieldsKey), new HashSet<String>(Arrays.asList(Utilitaires.DEFAULT_FILDS_TAGS_FORCED)));
		_myVisibleFields = _myPreferences.getStringSet(_myContext.getString(R.string.pref_Visible_FieldsKey), new HashSet<String>(Arrays.asList(Utilitaires.DEFAULT_FILDS_TAGS_VISIBLE)));
		// Each visible tag except CUSCOUNTRY needs both a view with that tag and a "STAR_" view
		// under the scroll view. The star shows only for forced fields; INVISIBLE keeps its space.
		// Views whose tags are not in the set keep their layout visibility.
		for (String field : _myVisibleFields) {
			if (!field.equals("CUSCOUNTRY")) {
				_myLLInfosCustomerPartGeneral.findViewWithTag(field).setVisibility(View.VISIBLE);
				if (_myForcedFields.contains(field)) {
					_myLLInfosCustomerPartGeneral.findViewWithTag("STAR_" + field).setVisibility(View.VISIBLE);
				} else
					_myLLInfosCustomerPartGeneral.findViewWithTag("STAR_" + field).setVisibility(View.INVISIBLE);
			}
		}
		
		// The city search icon is hidden only when neither the city nor the zip field is visible.
		if (!_myVisibleFields.contains("CUSCITY") && !_myVisibleFields.contains("CUSZIPCODE"))
			findViewById(R.id.Iv_CustomerSearchCity).setVisibility(View.GONE);
		_myDmCustomer = new DM_Customer(_myContext);
		// The override answers true for every EditText and defers to Adapter_Base for any other
		// widget.
		_myAdapterViewGeneral = new Adapter_Base(_myContext, _myDmCustomer.myCDS_Customer, _myLLInfosCustomerPartGeneral) {
			@Override
			protected boolean ManageCDSOnChangeWidget(View pWidget, String pFieldName) {
				if (pWidget instanceof EditText) {
					return true;
				} else
					return super.ManageCDSOnChangeWidget(pWidget, pFieldName);
			}
		};
		_myAdapterViewGeneral.connect();
		// Appends the empty record the form edits. onClickReset and ScreenValidateTask repeat this
		// to start over.
		_myDmCustomer.myCDS_Customer.Append();
		// The portrait_only resource selects the layout mode: portrait hides the image panel, and
		// landscape loads the logo and background images.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			lRvImages.setVisibility(View.GONE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			String lImageCacheDir = getString(R.string.IMAGE_CACHE_DIR);
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, lImageCacheDir);
			// A quarter of the memory-cache budget goes to images.
			cacheParams.setMemCacheSizePercent(0.25f);
			String lLogoPath = _myPreferences.getString(getString(R.string.pref_Key_Logo), null);
			String lMainPath = _myPreferences.getString(getString(R.string.pref_Key_backImage), null);
			ImageViewLoader lImageLogo = (ImageViewLoader) findViewById(R.id.ImageLogo);
			ImageViewLoader lImageLogoSent = (ImageViewLoader) findViewById(R.id.img_sent_logo);
			ImageViewLoader lImageBack = (ImageViewLoader) findViewById(R.id.ImageMain);
			lImageLogo.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
			lImageBack.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
			lImageLogoSent.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
			// A non-empty logo path is loaded into both logo views, and a missing path falls back
			// to ic_logo. When both paths are set, _myImageFetcher ends up holding the background
			// fetcher created below.
			if (lLogoPath != null && !lLogoPath.equals("")) {
				_myImageFetcher = new ImageFetcher(this);
				_myImageFetcher.setLoadingImage(R.drawable.ic_empty_gray);
				_myImageFetcher.setNotFoundImage(R.drawable.ic_logo);
				_myImageFetcher.addImageCache(cacheParams);
				_myImageFetcher.loadImage(lLogoPath, lImageLogo);
				_myImageFetcher.loadImage(lLogoPath, lImageLogoSent);
			} else {
				lImageLogo.getImageView().setImageResource(R.drawable.ic_logo);
				lImageLogoSent.getImageView().setImageResource(R.drawable.ic_logo);
			}
			if (lMainPath != null && !lMainPath.equals("")) {
				_myImageFetcher = new ImageFetcher(this);
				_myImageFetcher.setLoadingImage(R.drawable.ic_empty_gray);
				_myImageFetcher.setNotFoundImage(R.drawable.ic_inscription);
				_myImageFetcher.addImageCache(cacheParams);
				_myImageFetcher.loadImage(lMainPath, lImageBack);
			} else {
				lImageBack.getImageView().setImageResource(R.drawable.ic_inscription);

			}
		}
		
		// Autocompletion of the city depending on the zip code
		_myETCodePostale.addTextChangedListener(new TextWatcher() {
			

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
				
			}			
			
			@Override
			public void afterTextChanged(Editable s) {
				// Example: typing "7500" then "75001" reaches length 5 with the flag false, so the
				// city dialog opens and raises the flag. The next 5-character change then only
				// lowers the flag, and shorter or longer text always lowers it.
				if (s.length()==5 && !isFromDialogue)
					ManageImageSearchCPVille(null);
				else
					isFromDialogue = false;
			}
		});
	}

	
	@Override
	protected void onDestroy() {
		// Same version test as manageNotificationBarAction, so removal happens only where the
		// overlay was added.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			_myWindowManager.removeViewImmediate(_mybarView);
		super.onDestroy();
	}

	public void onClickReset(View pView) {
		// Cancel discards pending edits, Append starts a fresh record, and the country label goes
		// back to the France text.
		_myDmCustomer.myCDS_Customer.Cancel();
		_myDmCustomer.myCDS_Customer.Append();
		_myTvCustomerPaysLibele.setText(getString(R.string.lb_france));
	}

	/*
	 * Set drawable background according to the version of android
	 */
	private void changeBackGroundDrawable(int pId, String pField) {
		// setBackground exists only from API 16, so older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			_myLLInfosCustomerPartGeneral.findViewWithTag(pField).setBackgroundDrawable(ContextCompat.getDrawable(_myContext, pId));
		else
			_myLLInfosCustomerPartGeneral.findViewWithTag(pField).setBackground(ContextCompat.getDrawable(_myContext, pId));
	}

	/**
	 * Check the fields and export the customer
	 * 
	 * @param pView
	 */
	public void onClickValidate(View pView) {
		ViewUtils.clearFocus(_myLLInfosCustomerPartGeneral);
		boolean lIsValide = true;
		// A field fails only when it is empty, visible and forced; every other tag gets the normal
		// background, which clears an earlier error. Example: an empty CUSCITY that is visible and
		// forced turns red, shows the required-fields message and blocks the export.
		for (String field : Utilitaires.FILDS_TAGS) {
				if (_myDmCustomer.myCDS_Customer.fieldByName(field).asString().isEmpty() && _myVisibleFields.contains(field) && _myForcedFields.contains(field)) {
					lIsValide = false;
					changeBackGroundDrawable(R.drawable.edit_background_error, field);
				} else {
					changeBackGroundDrawable(R.drawable.edit_background, field);
				}
		}
		if (!lIsValide)
			_myTvForcedFields.setVisibility(View.VISIBLE);
		else {
			_myTvForcedFields.setVisibility(View.GONE);
			// An empty result from the export means success and starts ScreenValidateTask. Any
			// other text is shown in an error dialog, and the form keeps its data.
			new ThreadExportClient(this, _myDmCustomer.myCDS_Customer) {
				@Override
				public void onPostExecute(String pResult) {
					super.onPostExecute(pResult);
					if (!pResult.equals(""))
						DialogUtils.ShowMessage(MainActivity.this.getString(R.string.msg_ErrorSendData), pResult, MainActivity.this);
					else {
						(new ScreenValidateTask()).execute();
					}
				}
			}.execute();
		}
	}

	/**
	 * Start kiosk mode service if it is not already running
	 */
	private void startKioskService() {
		// The service is started only when Utilitaires reports that it is not already running.
		if (!Utilitaires.isMyServiceRunning(KioskService.class, this))
			startService(new Intent(this, KioskService.class));
	}

	/**
	 * Subtask validation
	 * 
	 */
	class ScreenValidateTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the wait, swapping the form for the sent-data panel.
			_myLLMessageSentData.setVisibility(View.VISIBLE);
			_myLLForm.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				// The background step only waits five seconds to keep the message on screen. An
				// interruption is logged and the task still returns 0.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer parms) {
			// Runs on the UI thread after the wait: it empties the data set, appends a new record,
			// resets the country label and shows the form again.
			_myDmCustomer.myCDS_Customer.clear();
			_myDmCustomer.myCDS_Customer.Append();
			_myTvCustomerPaysLibele.setText(getString(R.string.lb_france));
			_myLLForm.setVisibility(View.VISIBLE);
			_myLLMessageSentData.setVisibility(View.GONE);
		}
	}

	/**
	 * On back pressed can close the activity
	 * 
	 */
	@Override
	public void onBackPressed() { // To prevent from quiting the activity
		// Back does nothing while pref_kiosk_mode is true, or when it is absent, since the default
		// is true.
		if (!_myPreferences.getBoolean("pref_kiosk_mode", true))
			finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// On any focus loss, ACTION_CLOSE_SYSTEM_DIALOGS asks the system to close windows such as
		// the notification shade or the recent-apps panel.
		if (!hasFocus) {
			// Close every kind of system dialog
			Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			sendBroadcast(closeDialog);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes both the down and up events of the listed keys, so they never
		// reach the window or the system volume handling.
		if (blockedKeys.contains(event.getKeyCode())) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
