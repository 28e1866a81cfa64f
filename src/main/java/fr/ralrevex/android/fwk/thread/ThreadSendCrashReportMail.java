/*
 * Emails the logs zip from the export cache folder to the support address given in the resources.
 * The HTML body gives the app version, FTP login, tablet id, Android release and device name. Mail
 * connectivity is checked first, and the zip is deleted after the send attempt whatever its
 * outcome. Progress is reported as an operation index out of the three declared by
 * getNbreOperations, and the result is an empty string on success or an error message.
 */
package fr.ralrevex.android.fwk.thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import fr.ralrevex.android.fwk.R;
import fr.ralrevex.android.fwk.singleton.ContextLGI;
import fr.ralrevex.android.fwk.utilitaires.FileUtils;
import fr.ralrevex.android.fwk.utilitaires.Utils;
import fr.ralrevex.android.fwk.utilitaires.mail.EmailSender;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Thread d'envoi du rapport de crash par mail
 *
 */
public class ThreadSendCrashReportMail extends ThreadExec {

	/**
	 * 
	 * Constructeur du thread
	 * 
	 * @param pContext Utils.getCurrentContext()
	 */
	public ThreadSendCrashReportMail(Context pContext)
	{
		super(pContext);
	}

	@Override
	protected String onExecute(Object... params) {
		String lResult = "";
		// Published as 0 at the start and incremented before each later step, reaching 3 to match
		// getNbreOperations.
		int lCurrentOperation = 0;
		try{
			// On failure the message depends on the static Utils.my_IsNetworkError flag: a network
			// error message if set, otherwise the mail-sending-disabled message.
			if (!Utils.isMailConnexionOK(_myContext))
			{
				if (Utils.my_IsNetworkError)
					throw new Exception(_myContext.getString(R.string.msg_Title_Error_NetworkConnexion) + " : " + _myContext.getString(R.string.msg_Error_NetworkConnexion));
				throw new Exception(_myContext.getString(R.string.msg_error_network_title) + " : " + _myContext.getString(R.string.pref_NetWork_SendMail_False));							
			}
			
			SimpleDateFormat lDateFormatShowMessage = new SimpleDateFormat(ContextLGI.getInstance().myDisplayFormatDateForJava + " HH:mm:ss");
			Calendar lCalendarBeginUpdate = Calendar.getInstance();
			String lDateBeginUpdate = lDateFormatShowMessage.format(lCalendarBeginUpdate.getTime());
			publishProgress(_myContext.getString(R.string.CrashReport_SendMail_Begin) + ' ' + lDateBeginUpdate, Integer.toString(lCurrentOperation));
			
			// Récupération du login et de l'id tablette
			SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(_myContext);
			// Resource defaults are used when the preferences hold no login or tablet id.
			String lFTPLogin = lPrefs.getString(_myContext.getString(R.string.pref_FTP_Login_Key), _myContext.getString(R.string.pref_FTP_Login_DefaultValue));
			String lIdTab = lPrefs.getString(_myContext.getString(R.string.pref_Tablet_Key), _myContext.getString(R.string.pref_Tablet_DefaultValue));
			
			// Initialisation des éléments du mail  
			String lSupportMail = _myContext.getString(R.string.CrashReport_SupportMail);
			String[] lTabDes = {lSupportMail};
			String lObject = "Erreur application " + _myContext.getString(R.string.app_name);
			String lMessage = "<html><body>Une "
					+ "erreur bloquante est survenue.<br>"
					+ "<br><b>Version du programme :</b> "
					+ Utils.getVersionName(_myContext) + ' ' + _myContext.getString(R.string.DateVersion)
					+ "<br><b>Compte FTP :</b> " + lFTPLogin
					+ "<br><b>Identifiant de la tablette :</b> " + lIdTab
					+ "<br><b>Version d'android :</b> " + Build.VERSION.RELEASE
					+ " <br><b>Modèle de tablette:</b> " + Utils.getDeviceName()
					+ " </body></html>";
			
			String lExportPath = ContextLGI.getInstance().getCachePath_Export(_myContext);

			// Same resource name and cache path as the zip built by ThreadExportLogs, so this
			// sends that archive; its existence is not checked here.
			String lZipFileName = _myContext.getString(R.string.Export_LogsFileName) + ".zip";
            
			// Envoi par mail le fichier .zip
            publishProgress(_myContext.getString(R.string.CrashReport_SendMail_Sending) + ' ' + lSupportMail, Integer.toString(++lCurrentOperation));
            EmailSender lEmailSender = new EmailSender(_myContext,
            										 lTabDes,
            										 lObject,
            										 lMessage,
            										 new File(lExportPath, lZipFileName));            
            // An empty returned string means success; any other text is used as the error message
            // below.
            String lSendMail = lEmailSender.sendEmail();
            
            // on supprime le fichier .zip
            FileUtils.deleteFileFromSdCard(_myContext, lExportPath, lZipFileName);
            // The zip has already been deleted, so a failed send still loses the archive.
            if (!lSendMail.isEmpty())
                throw new Exception(lSendMail);
            
			Calendar lCalendarEndUpdate = Calendar.getInstance();
			String lDateEndExport = lDateFormatShowMessage.format(lCalendarEndUpdate.getTime());
			publishProgress(_myContext.getString(R.string.CrashReport_SendMail_Ok), Integer.toString(++lCurrentOperation));
			publishProgress(_myContext.getString(R.string.CrashReport_SendMail_End) + ' ' + lDateEndExport, Integer.toString(++lCurrentOperation));
			
		}
		catch(Exception pException){
			// Adds the crash-report error text after the failure message.
			lResult = _myContext.getString(R.string.Synchronize_Error) + ' ' + pException.getMessage() + ".\n" + _myContext.getString(R.string.CrashReport_SendMail_Error);
		}
		return lResult;
	}

	@Override
	public int getNbreOperations() {
		// Counts the sending, success and end progress steps that follow the initial step 0.
		return 3;
	}

}
