/*
 * Builds a maintenance screen that stays locked behind a login form and, once unlocked, shows
 * buttons to delete the local database, send logs and send the database. onCreate inflates the
 * layout, finds the login widgets and the container, builds the button columns in code and hides
 * them until onClicAuthentication succeeds. Both send actions check the FTP parameters, the FTP
 * connection and external storage before handing off to abstract export methods that subclasses
 * implement. Subclasses can also place extra buttons in the second column through addButton.
 */
package fr.ralrevex.android.fwk.utilitaires;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.ralrevex.android.fwk.R;
import fr.ralrevex.android.fwk.singleton.ContextLGI;
import fr.ralrevex.android.fwk.utilitaires.ftp.FtpParamConnection;
import fr.ralrevex.android.fwk.utilitaires.ftp.FtpUtils;

import java.io.File;
import java.util.Calendar;

public abstract class Act_ManageData extends FragmentActivity
{
	private EditText      _myEdTxtLogin;
	private EditText      _myEdTxtPwd;
	/**
	 * Both of these come from the inflated layout and are protected so subclasses can reach them;
	 * the principal layout and its two button columns are created in code by configureButtons.
	 */
	protected FrameLayout _mylayout_Authentication;
	protected RelativeLayout _mylayout_Container;
	/**
	 * Right-hand column, filled only by subclasses through addButton; the left-hand column,
	 * _mylayout_PrincipalButtons, holds the three built-in buttons.
	 */
	private LinearLayout  _mylayout_Buttons;
	private LinearLayout  _mylayout_PrincipalButtons;
	private LinearLayout  _mylayout_Principal;
	private Button        _myBtn_DeleteDb;
	private Button        _myBtn_SendLogs;
	private Button        _myBtn_SendDB;
	/**
	 * One params object shared by every button added to either column; it stays null until
	 * configureButtons creates it.
	 */
	private LinearLayout.LayoutParams _myButtonParams;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Utils.setOrientationConfig(this);
		// selection du theme
		setTheme(ContextLGI.getInstance().myAppTheme);
		// Show the Up button in the action bar.
		ActionBar lActionBar = getActionBar();
		if (lActionBar != null)
		{
			lActionBar.setDisplayHomeAsUpEnabled(true);
		}
		setContentView(R.layout.act_managedata);
		// Must run before configureButtons, which attaches the new principal layout to
		// _mylayout_Container.
		identifyWidgets();
		configureButtons();
		// The buttons stay hidden until the login succeeds.
		_mylayout_Principal.setVisibility(View.INVISIBLE);
		_myEdTxtPwd.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(final TextView pView, final int pActionId, final KeyEvent pEvent)
			{
				// A null event comes from a soft-keyboard editor action. A hardware Enter is
				// accepted only on key down, so one press does not authenticate twice. Returning
				// false lets the default editor handling run as well.
				if (pEvent == null || (pEvent != null && pEvent.getAction() == KeyEvent.ACTION_DOWN && pEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					onClicAuthentication();
				}
				return false;
			}
		});
	}

	private void configureButtons()
	{

		/* Layout */
		_mylayout_Principal = new LinearLayout(this);
		_mylayout_Principal.setOrientation(LinearLayout.HORIZONTAL);

		_mylayout_PrincipalButtons = new LinearLayout(this);
		_mylayout_PrincipalButtons.setOrientation(LinearLayout.VERTICAL);
		_mylayout_Principal.addView(_mylayout_PrincipalButtons);

		_mylayout_Buttons = new LinearLayout(this);
		_mylayout_Buttons.setOrientation(LinearLayout.VERTICAL);
		_mylayout_Principal.addView(_mylayout_Buttons);
		_mylayout_Container.addView(_mylayout_Principal);

		/* Managing Buttons */
		manageBtnDeleteDb();
		manageSendLogs();
		manageSendDB();

		// 400 px wide with 20 px top and bottom margins. It is created after the three buttons
		// exist but before addPrincipalButton needs it.
		_myButtonParams = new LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT);
		_myButtonParams.gravity = Gravity.CENTER;
		_myButtonParams.weight = 1;
		_myButtonParams.setMargins(0, 20, 0, 20);

		/* Manage Buttons */
		addPrincipalButton(_myBtn_DeleteDb);
		addPrincipalButton(_myBtn_SendLogs);
		addPrincipalButton(_myBtn_SendDB);

	}

	private void identifyWidgets()
	{
		_myEdTxtLogin = (EditText) findViewById(R.id.edLogin);
		_myEdTxtPwd = (EditText) findViewById(R.id.edPwd);
		_mylayout_Authentication = (FrameLayout) findViewById(R.id.layout_authentication);
		_mylayout_Container = (RelativeLayout) findViewById(R.id.layout_container);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void onClicAuthentication()
	{
		String lPwdEditText = _myEdTxtPwd.getText().toString();
		Calendar lCalendar = Calendar.getInstance();
		int lDay = lCalendar.get(Calendar.DAY_OF_MONTH);
		int lMoth = lCalendar.get(Calendar.MONTH) + 1; // Indexé à zero !
		// The expected password changes daily: a fixed prefix followed by day-of-month plus month
		// number from the device clock. For example, 15 March gives 15 + 3 = 18 as the suffix.
		String lPwdDev = "mobil" + String.valueOf(lDay + lMoth);

		// The login must equal the string resource exactly, case included, and the password must
		// match the value computed for today.
		if (_myEdTxtLogin.getText().toString().equals(getString(R.string.Auth_Login_ManageData)) && lPwdEditText.equals(lPwdDev))
		{

			_mylayout_Authentication.setVisibility(View.GONE);
			_mylayout_Principal.setVisibility(View.VISIBLE);
		}
		else
		{
			String lErrorText = getString(R.string.msg_auth_erreur);
			Toast.makeText(this, lErrorText, Toast.LENGTH_SHORT).show();
			// On failure both fields are emptied, so the user has to type both again.
			_myEdTxtPwd.setText("");
			_myEdTxtLogin.setText("");
		}

	}

	/**
	 * Asks for confirmation first; nothing is deleted unless OK is pressed in the first dialog.
	 */
	protected void deleteDataBase()
	{
		new AlertDialog.Builder(this).setTitle(getString(R.string.lab_title_Information)).setMessage(getString(R.string.msg_Db_confirm_Delete)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				boolean lTestDeleteDB = DataBaseHelper.deleteDatabase(Act_ManageData.this);
				if (lTestDeleteDB)
				{
					// A successful deletion is recorded in the database log file in the export
					// directory, tagged with the maintenance login string.
					String lExportPath = ContextLGI.getInstance().getLocalPath_Export(Act_ManageData.this);
					String lDBLogFileName = getString(R.string.LogsDb_FileName);
					File lFile = LogLGI.getDBLogFile(lDBLogFileName, lExportPath);
					LogLGI.addToDbLogFile(getString(R.string.LogsDb_DeleteDb), lFile, getString(R.string.Auth_Login_ManageData));
					new AlertDialog.Builder(Act_ManageData.this).setTitle(getString(R.string.lab_title_Information)).setMessage(getString(R.string.msg_Db_Deleted_Ok)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(final DialogInterface dialog, final int which)
						{
							finish();
							// Ends the whole application process, not only this screen, once the
							// success dialog is acknowledged.
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).show();
				}
				else
				{
					new AlertDialog.Builder(Act_ManageData.this).setTitle(getString(R.string.lab_title_Information)).setMessage(getString(R.string.msg_Db_Deleted_Fail)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(final DialogInterface dialog, final int which)
						{
							// On failure only this screen closes; the process keeps running.
							finish();
						}
					}).show();
				}
			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				dialog.dismiss();
			}
		}).show();

	}

	protected void sendLogs()
	{

		FtpParamConnection lFtpParamConnection = null;
		/* Vérification des parametres de connexion */
		try
		{
			// Any exception is printed and leaves the params null, which makes the method end
			// without showing any message.
			lFtpParamConnection = FtpUtils.IsConnexionInfoValid(this, false);
		}
		catch (Exception e)
		{
			Utils.printStackTrace(e);
		}
		/* Si on arrive la sauvegarde est possible. */
		if (lFtpParamConnection != null)
		{
			/* On vérifie si on peut se connecter au Net */
			if (FtpUtils.isFTPConnexionOK(this))
			{
				/* On vérifie qu'on a bien une carte externe */
				if (Utils.checkExternalMedia())
				{
					// Reached only when the parameters are valid, the FTP check passes and
					// external media is present. A failed media check shows nothing.
					showExportLogs(this);
				}
			}
			else
			{
				// After a failed FTP check, this static flag chooses between the
				// network-connection message and the FTP-specific message.
				if (Utils.my_IsNetworkError)
				{
					DialogUtils.ShowMessage(this, R.string.msg_Title_Error_NetworkConnexion, R.string.msg_Error_NetworkConnexion);
				}
				else
				{
					DialogUtils.ShowMessage(this, R.string.msg_error_network_title, R.string.pref_NetWork_FTP_False);
				}
			}
		}

	}

	public abstract void showExportLogs(Context pActivity);

	/**
	 * Public, void and taking a single View, which is the form Android requires for click handlers
	 * named in a layout.
	 */
	public void onClickConnect(final View pView)
	{
		onClicAuthentication();
	}

	public void onClickClearAuth(final View v)
	{
		_myEdTxtPwd.setText("");
		_myEdTxtLogin.setText("");
	}

	/**
	 * Follows the same checks and messages as sendLogs, but ends in showExportDataBase.
	 */
	protected void sendDataBase()
	{

		FtpParamConnection lFtpParamConnection = null;

		try
		{
			lFtpParamConnection = FtpUtils.IsConnexionInfoValid(this, false);
		}
		catch (Exception e)
		{
			Utils.printStackTrace(e);
		}
		if (lFtpParamConnection != null)
		{
			if (FtpUtils.isFTPConnexionOK(this))
			{
				/* On vérifie qu'on a bien une carte externe */
				if (Utils.checkExternalMedia())
				{
					showExportDataBase(this);
				}
			}
			else
			{
				if (Utils.my_IsNetworkError)
				{
					DialogUtils.ShowMessage(this, R.string.msg_Title_Error_NetworkConnexion, R.string.msg_Error_NetworkConnexion);
				}
				else
				{
					DialogUtils.ShowMessage(this, R.string.msg_error_network_title, R.string.pref_NetWork_FTP_False);
				}
			}
		}
	}

	public abstract void showExportDataBase(Context pActivity);

	private void manageBtnDeleteDb()
	{
		/* Bouton delete DB */
		_myBtn_DeleteDb = new Button(this);
		_myBtn_DeleteDb.setText(getString(R.string.title_Act_ManageData_DeleteDB));
		_myBtn_DeleteDb.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View pView)
			{
				deleteDataBase();
			}
		});
		// Text size is in scaled pixels, the default unit of setTextSize(float).
		_myBtn_DeleteDb.setTextSize(26);
		_myBtn_DeleteDb.setGravity(Gravity.CENTER);
	}

	private void manageSendLogs()
	{
		_myBtn_SendLogs = new Button(this);
		_myBtn_SendLogs.setText(getString(R.string.title_Act_ManageData_SendLogs));
		_myBtn_SendLogs.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View pView)
			{
				sendLogs();
			}
		});
		_myBtn_SendLogs.setTextSize(26);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT);
		_myBtn_SendLogs.setLayoutParams(params);
	}

	private void manageSendDB()
	{
		/* Bouton Exporter la data !! */
		_myBtn_SendDB = new Button(this);
		_myBtn_SendDB.setText(getString(R.string.title_Act_ManageData_SendDB));
		_myBtn_SendDB.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View pView)
			{
				sendDataBase();
			}
		});
		_myBtn_SendDB.setTextSize(26);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT);
		_myBtn_SendDB.setLayoutParams(params);
	}

	/**
	 * For subclasses. It is only usable after onCreate has run configureButtons, because both the
	 * column and the shared params are created there.
	 */
	protected void addButton(final Button pButton)
	{
		_mylayout_Buttons.addView(pButton, _myButtonParams);
	}

	private void addPrincipalButton(final Button pButton)
	{
		_mylayout_PrincipalButtons.addView(pButton, _myButtonParams);
	}
}
