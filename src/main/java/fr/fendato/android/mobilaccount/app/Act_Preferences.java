/*
 * Shows the application settings from the main_preferences XML resource and ties each entry to its
 * behaviour. onCreate sets the window flags, sets "pref_kiosk_mode" to false, then runs the
 * manage* methods; each finds one preference by key and attaches a click or change listener.
 * onDestroy sets that flag back to true. The logo and background-image entries share one flow: on
 * Android M and later they check permissions through PermissionsChecker and keep the pending
 * choice in _myChoice; onRequestPermissionsResult resumes it through
 * onAfterPermissionsAcceptedFromAuth, which opens the image chooser and saves the chosen name. The
 * back button returns to MainActivity, volume keys are swallowed, and losing focus closes system
 * dialogs.
 */
package fr.fendato.android.mobilaccount.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import fr.ralrevex.android.fwk.application.PermissionsChecker;
import fr.ralrevex.android.fwk.dialogs.Dialog_LocalImageChooser;
import fr.ralrevex.android.fwk.utilitaires.AsyncTaskAncestor;
import fr.ralrevex.android.fwk.utilitaires.DataBaseHelper;
import fr.ralrevex.android.fwk.utilitaires.DialogUtils;
import fr.ralrevex.android.fwk.utilitaires.Utils;
import fr.ralrevex.android.fwk.utilitaires.ftp.FtpUtils;
import fr.fendato.android.mobilaccount.app.Thread.ThreadLoadDb;
import fr.fendato.android.mobilaccount.app.dialogs.DialogChangePassword;
import fr.fendato.android.mobilaccount.app.dialogs.DialogFildsChoices;
import fr.fendato.android.mobilaccount.app.singleton.ContextMA;
import fr.fendato.android.mobilaccount.app.utilitaitres.Utilitaires;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PreferenceActivity used to display and manage the parameters of the application
 */
@SuppressLint("NewApi")
public class Act_Preferences extends PreferenceActivity
{
	/**
	 * Choice codes passed to onAfterPermissionsAcceptedFromAuth to select which preference a
	 * picked image updates; one of them is also held in _myChoice while a permission request is
	 * pending.
	 */
	private final int SELECT_LOGO = 1;
	private final int SELECT_IMAGE = 2;
	private SharedPreferences _myPreferences;
	private Resources _myRes;
	private PreferenceCategory _myPrefCategoryFTP;
	private Preference _myPrefLogo;
	private Preference _myPrefImage;
	/**
	 * Set only on Android M and later, when an image preference is clicked; it stays null before
	 * that, and onRequestPermissionsResult checks for null before using it.
	 */
	public PermissionsChecker myPermissionChecker;
	/**
	 * Key codes consumed by dispatchKeyEvent; the raw list holds boxed Integer values, so
	 * contains(event.getKeyCode()) matches them by Integer equality.
	 */
	private final List blockedKeys = new ArrayList<>(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN,
			KeyEvent.KEYCODE_VOLUME_UP));
    private Preference _myPrefResetDB;
	/**
	 * Keeps SELECT_LOGO or SELECT_IMAGE between sending the permission request and receiving its
	 * result, because the result callback only receives the request code.
	 */
	private int _myChoice = 0;
	private Context _myContext;
	private Preference _myPrefFilds;


	/**
	 * Method d'intialiastion
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState ){

		// These window settings run before super.onCreate; requestWindowFeature has to come before
		// any content is added, and content is added by addPreferencesFromResource below.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		_myContext = this;


		// Before Jelly Bean, fullscreen is set through the window flag; from Jelly Bean on, it is
		// set through the decor view's system UI visibility.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
		{
			final View decorView = getWindow().getDecorView();
			final int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		}

		super.onCreate(savedInstanceState);
		addPreferencesFromResource( R.xml.main_preferences );
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		_myRes = getResources();
		_myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag is false while this screen exists and is set back to true in onDestroy, so any
		// reader of "pref_kiosk_mode" sees false only while the settings are open.
		_myPreferences.edit().putBoolean("pref_kiosk_mode", false).apply();

		// Each manage* call needs its key to exist in main_preferences; findPreference returns
		// null for a missing key, and the listener setup would then throw.
		managePrefProxy();
		managePrefTestFtp();
		manageChangePassword();
		manageSharedClient();
		managePrefLogoChoice();
		managePrefImageChoice();
        manageResetDB();
		manageMaj();
		manageFilds();

	}

	/**
	 * Method calling when it clics on back button
	 */
	@Override
	public void onBackPressed()
	{
		// After the default back handling, the activity is finished, MainActivity is started
		// explicitly, and the backward transition from Utils is applied.
		super.onBackPressed();
		finish();
		startActivity(new Intent(Act_Preferences.this, MainActivity.class));
		Utils.startTransitionBack(this);
	}

	private static final String URL_MAJ = "http://updates.example/index.php/versions/category/8-mises-a-jour";

	/**
	 * Method called to manage Preference opening the updates page in the browser
	 */
	private void manageMaj() {
		// The click opens URL_MAJ through an ACTION_VIEW intent in whichever app handles it;
		// returning true marks the click as handled.
		Preference lPrefMaj = findPreference( _myRes.getString( R.string.pref_Key_maj ) );

		lPrefMaj.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick( Preference preference )
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_MAJ));
				startActivity(browserIntent);

				return true;

			}
		} );

	}

	/**
	 * Method called to reset the database
	 */
	private void manageResetDB()
	{
		_myPrefResetDB = findPreference( _myRes.getString( R.string.pref_Key_Reset_DB ) );

		_myPrefResetDB.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// Asks for confirmation first. On OK, if deleteDatabase reports success,
				// ThreadLoadDb reloads the database behind a progress dialog, and the success
				// message appears only in its onPostExecute. If deletion fails, only the failure
				// message is shown and no reload runs.
				new AlertDialog.Builder(_myContext)
						.setTitle(getString( R.string.lab_title_Information) )
						.setMessage(getString(R.string.msg_Db_confirm_Delete))
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick( DialogInterface dialog, int which )
							{
								if ( DataBaseHelper.deleteDatabase(_myContext) )
								{
									new ThreadLoadDb(_myContext, AsyncTaskAncestor.DisplayProgresStatus.PROGRESS_ON,R.string.Rest_DB_Load)
									{
										@Override
										protected void onPostExecute(String result) {
											super.onPostExecute(result);
											DialogUtils.showDialog(_myContext, R.string.msg_Db_Deleted_Ok);
										}
									}.execute();
								}
								else
									DialogUtils.showDialog(_myContext, R.string.msg_Db_Deleted_Fail);

							}

						} )

						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
						{

							public void onClick( DialogInterface dialog, int which )
							{
								dialog.dismiss();
							}

						} )
						.show();

				return true;
			}
		});

	}

	/**
	 * Method Used to choose the fields visibles in the app
	 */
	private void manageFilds()
	{
		_myPrefFilds = findPreference( _myRes.getString( R.string.pref_Key_Form_fields ) );

		_myPrefFilds.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Builds a new field-choice dialog on each click; which fields are shown is
				// handled inside DialogFildsChoices.
				DialogFildsChoices lFieldsDiag = new DialogFildsChoices(_myContext);
				lFieldsDiag.show();

				return true;
			}

		});

	}

	/**
	 * Method called to restrict the shop ID input to at most 6 letters or digits
	 */
	private void manageSharedClient()
	{
		// Get the EditText to manage the use of the letters data key
		EditTextPreference lPrefManageMag = (EditTextPreference) findPreference(getString(R.string.pref_ID_Shop));

		// Returning "" drops the whole inserted span as soon as one character is not a letter or
		// digit, and returning null keeps the input as typed. For example, pasting "ab-1" inserts
		// nothing because of '-', while "ab12" is accepted.
		InputFilter filter = new InputFilter()
		{
			// This Overriding of the InputFilter is used to accept only letters and digits
			public CharSequence filter( CharSequence source, int start,
										int end, Spanned dest, int dstart, int dend )
			{
				for ( int i = start; i < end; i++ )
				{
					if ( ! Character.isLetterOrDigit( source.charAt( i ) ) )
						return "";

				}

				return null;
			}

		};

		// The character check applies first, then LengthFilter caps the total at 6. For example,
		// with "ABCDE" already entered, pasting "FG" keeps only "F".
		lPrefManageMag.getEditText().setFilters( new InputFilter[] { filter, new LengthFilter(6) } );
	}

	/**
	 * Method called to manage the ftp through proxy
	 */
	private void managePrefProxy()
	{
		// Get the Preference
		_myPrefCategoryFTP = ((PreferenceCategory) findPreference( _myRes.getString( R.string.pref_FTP_Key ) ));

		// Get all the ftp Preference for proxy
		final List<Preference> lFtpPrefs = new ArrayList<>();
		// The six proxy preferences are looked up once and held in this list. A preference removed
		// from the category is no longer in the hierarchy, so these references are what let the
		// listener add the same objects back later.
		lFtpPrefs.add( findPreference( _myRes.getString( R.string.pref_FTP_TypeConnectorProxy_Key ) ) );
		lFtpPrefs.add( findPreference( _myRes.getString( R.string.pref_FTP_ProxyAuto_Key ) ) );
		lFtpPrefs.add( findPreference( _myRes.getString( R.string.pref_FTP_ProxyServer_Key ) ) );
		lFtpPrefs.add( findPreference( _myRes.getString( R.string.pref_FTP_ProxyLogin_Key ) ) );
		lFtpPrefs.add( findPreference( _myRes.getString( R.string.pref_FTP_ProxyPwd_Key ) ) );
		lFtpPrefs.add( findPreference( _myRes.getString( R.string.pref_FTP_ProxyPort_Key ) ) );

		_myPrefCategoryFTP = ((PreferenceCategory) findPreference( _myRes.getString( R.string.pref_FTP_Key ) ));
		CheckBoxPreference lPrefProxy = (CheckBoxPreference) findPreference( _myRes.getString( R.string.pref_FTP_Proxy_Key ) );

		// Get the pref stored for proxy
		boolean lValue = _myPreferences.getBoolean( _myRes.getString( R.string.pref_FTP_Proxy_Key ), false );

		// The initial visibility follows the stored checkbox value; with nothing stored, the
		// default false keeps the proxy fields hidden.
		if ( lValue )
		{
			for ( Preference pref : lFtpPrefs )
				_myPrefCategoryFTP.addPreference( pref );

		}
		else
		{
			for ( Preference pref : lFtpPrefs )
			{
				_myPrefCategoryFTP.removePreference( pref );
			}
		}

		lPrefProxy.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener()
		{

			public boolean onPreferenceChange( Preference pPreference, Object pNewValue )
			{
				// The new value arrives as a Boolean, and toString then Boolean.valueOf returns
				// the same true or false. The listener runs before the value is saved, and
				// returning true lets it be stored.
				boolean lValue = Boolean.valueOf( pNewValue.toString() );

				if ( lValue )
				{
					for ( Preference pref : lFtpPrefs )
						_myPrefCategoryFTP.addPreference( pref );

				}
				else
				{
					for ( Preference pref : lFtpPrefs )
					{ _myPrefCategoryFTP.removePreference( pref ); }
				}

				return true;
			}

		} );

	}

	/**
	 * Method called to manage Preference allowing to change the password of the application
	 */
	private void manageChangePassword() {

		// The password change itself happens inside DialogChangePassword; this listener only opens
		// it.
		Preference lChangePassword = findPreference( getString( R.string.pref_Pwd_key) );

		lChangePassword.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick( Preference pPreference )
			{

				DialogChangePassword lDialog = new DialogChangePassword(_myContext);
				lDialog.show();

				return true;
			}

		} );

	}

	/**
	 * Method called to manage the Preference allowing to choose from the SD card the logo to use in the application
	 */
	private void managePrefLogoChoice()
	{
		_myPrefLogo = findPreference( getString( R.string.pref_Key_Logo ) );
		// The empty default means no logo has been chosen, and the summary then keeps its text
		// from the XML.
		String lLogoName = _myPreferences.getString( getString( R.string.pref_Key_Logo ), "" );

		if ( !lLogoName.equals( "" ) )
			_myPrefLogo.setSummary( getString( R.string.pref_logo_made ) + " " + lLogoName );

		_myPrefLogo.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick( Preference preference )
			{
				// Below Android M, permissions are granted at install time, so the chooser opens
				// immediately.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

					// A checker is built on each click for the same three permissions, and it
					// replaces any earlier instance held in myPermissionChecker.
					myPermissionChecker=PermissionsChecker.getInstance(Act_Preferences.this,new String[]{
							Manifest.permission.ACCESS_NETWORK_STATE,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					});

					if (!myPermissionChecker.isAllPermissionsAlreadyAuthorized()){
						// _myChoice is set before the request is sent, because the result arrives
						// later in onRequestPermissionsResult with only the request code 1234 to
						// go on.
						_myChoice = SELECT_LOGO;
						myPermissionChecker.sendPermissionsForAuthorizing(1234);
					}
					else {
						onAfterPermissionsAcceptedFromAuth(SELECT_LOGO);
					}

				}
				else {
					onAfterPermissionsAcceptedFromAuth(SELECT_LOGO);
				}

				return true;

			}
		} );

	}

	/**
	 * The listener writes the picked name to the summary and stores it under the key that matches
	 * pChoice. For example, SELECT_IMAGE with "back.png" stores it under pref_Key_backImage. Any
	 * other pChoice value changes nothing.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void onAfterPermissionsAcceptedFromAuth(final int pChoice){


		Dialog_LocalImageChooser lDialog = new Dialog_LocalImageChooser(_myContext);
		lDialog.setOnChooseLocalImageListener(new Dialog_LocalImageChooser.OnChooseLocalImageListener() {
			@Override
			public void onChooseLocalImage(String pImage) {

				switch (pChoice)
				{

					case SELECT_LOGO:
						_myPrefLogo.setSummary( getString(R.string.pref_logo_made) + " " + pImage );
						_myPreferences.edit().putString(getString(R.string.pref_Key_Logo),pImage).apply();
						break;

					case SELECT_IMAGE:
						_myPrefImage.setSummary( getString(R.string.pref_backImage_made) + " " + pImage );
						_myPreferences.edit().putString(getString(R.string.pref_Key_backImage),pImage).apply();
						break;
				}

			}
		});

		lDialog.show();

	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// If any requested permission is refused, only an information message is shown and no
		// chooser opens. Otherwise, request code 1234 resumes the choice saved in _myChoice.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// on teste si la classe permissionChcker est null (pre v6.0)
		if (myPermissionChecker!= null){
			myPermissionChecker.checkPermissionsResult(requestCode,permissions,grantResults);

			if (!myPermissionChecker.is_myIsPermissionsAuthorized())
				DialogUtils.ShowMessage(this, R.string.lab_title_Information,R.string.UncompletePermissions);
			else
			{
				switch(requestCode)
				{
					case 1234:
						onAfterPermissionsAcceptedFromAuth(_myChoice);
						break;
				}
			}
		}

	}

	/**
	 * Method called to manage the Preference allowing to choose from the SD card the logo to use in the application as background
	 */
	private void managePrefImageChoice()
	{
		_myPrefImage = findPreference( getString( R.string.pref_Key_backImage ) );
		// The same stored-name summary logic as the logo, applied to the background image key.
		String lImageName = _myPreferences.getString( getString( R.string.pref_Key_backImage ), "" );

		if ( !lImageName.equals( "" ) )
			_myPrefImage.setSummary( getString( R.string.pref_backImage_made ) + " " + lImageName );

		_myPrefImage.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick( Preference preference )
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

					myPermissionChecker=PermissionsChecker.getInstance(Act_Preferences.this,new String[]{
							Manifest.permission.ACCESS_NETWORK_STATE,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					});

					if (!myPermissionChecker.isAllPermissionsAlreadyAuthorized())
					{
						// Records the image choice so the permission result opens the chooser for
						// the background rather than the logo.
						_myChoice = SELECT_IMAGE;
						myPermissionChecker.sendPermissionsForAuthorizing(1234);
					}
					else {
						onAfterPermissionsAcceptedFromAuth(SELECT_IMAGE);

					}

				}
				else {
					onAfterPermissionsAcceptedFromAuth(SELECT_IMAGE);
				}


				return true;

			}
		} );

	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// Sets the kiosk flag back to true as the screen is destroyed, mirroring the false written
		// in onCreate.
		_myPreferences.edit().putBoolean("pref_kiosk_mode", true).apply();
		super.onDestroy();

	}

	/**
	 * Method Called to manage the preference for the TestFTP to different server FTP
	 */
	private void managePrefTestFtp()
	{
		Preference lTestFtp = findPreference( getString( R.string.pref_FTP_Test_Key) );

		lTestFtp.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick( Preference pPreference )
			{

				// Each click starts a new upload task with a progress dialog titled by
				// title_Dialog_SendData.
				new MyAsynTestFtp(Act_Preferences.this,AsyncTaskAncestor.DisplayProgresStatus.PROGRESS_ON,R.string.title_Dialog_SendData).execute();

				return true;
			}

		} );

	}

	/**
	 * Class used to send a test FTP
	 */
	class MyAsynTestFtp extends AsyncTaskAncestor
	{
		public MyAsynTestFtp(Context pContext,DisplayProgresStatus pDisplayMode,int pProgressTitle)
		{
			super(pContext,pDisplayMode,pProgressTitle);

		}


		@Override
		protected String doInBackground( Object... params )
		{
			// Uploads TestFtp.txt to the export path using the FTP parameters from Utilitaires.
			// The result is "" on success, a fixed error text when the send returns false, and
			// that text plus the exception message when the send throws.
			String lResult;
			// Get export / import path
			String lExportPath = ContextMA.getInstance(Act_Preferences.this).getLocalPath_Export(Act_Preferences.this);

			try
			{
				boolean lTestExport = FtpUtils.sendFtpTestFileThroughFTP(Act_Preferences.this,lExportPath, "TestFtp.txt", Utilitaires.getFtpParams(Act_Preferences.this) );

				if (!lTestExport)
					lResult = getString(R.string.Synchronize_ErrorSendFileThroughFtp);
				else
					lResult = "";

			} catch (Exception e)
			{
				lResult = getString( R.string.Synchronize_ErrorSendFileThroughFtp)
						+ " : " + Utils.getExceptionMessage(e);
			}

			return lResult;
		}


		@Override
		protected void onPostExecute( String pResult )
		{
			super.onPostExecute( pResult );

			// An empty result is the success signal from doInBackground; any other string is shown
			// in the dialog as the error detail.
			if(!pResult.equals("")) {
				DialogUtils.ShowMessage(getString(R.string.msg_ErrorSendData), pResult, Act_Preferences.this);
			}
			else
				DialogUtils.ShowMessage(Act_Preferences.this, R.string.msg_ErrorSendData,R.string.msg_SuccesSendData);
		}

	}

	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{

		super.onWindowFocusChanged(hasFocus);
		// When the window loses focus, the activity broadcasts ACTION_CLOSE_SYSTEM_DIALOGS to ask
		// the system to close its open dialogs.
		if ( !hasFocus )
		{

			Intent closeDialog = new Intent( Intent.ACTION_CLOSE_SYSTEM_DIALOGS );
			sendBroadcast( closeDialog );

		}

	}

	@Override
	public boolean dispatchKeyEvent( KeyEvent event )
	{
		// Returning true consumes the volume keys so they never reach the default key handling;
		// every other key goes to super.
		return this.blockedKeys.contains( event.getKeyCode() ) ? true : super.dispatchKeyEvent( event );
	}

}
