package fr.ralrevex.android.fwk.thread;

import android.content.Context;
import android.os.Build;

import fr.ralrevex.android.fwk.R;
import fr.ralrevex.android.fwk.singleton.ContextLGI;
import fr.ralrevex.android.fwk.utilitaires.FileUtils;
import fr.ralrevex.android.fwk.utilitaires.LogLGI;
import fr.ralrevex.android.fwk.utilitaires.ManageZipFile;
import fr.ralrevex.android.fwk.utilitaires.Utils;
import fr.ralrevex.android.fwk.utilitaires.ftp.FTPConnect;
import fr.ralrevex.android.fwk.utilitaires.ftp.FtpParamConnection;
import fr.ralrevex.android.fwk.utilitaires.ftp.FtpUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/************************************************************************************************
 * Exporte la base de données.
 * 
 * Description : Cette classe compresse la base Sqlite et l'envoie sur le serveur FTP.
 ************************************************************************************************/
public class ThreadExportDataBase extends ThreadExec {

	/** Nom de l'utilisateur courant */
	protected String _myUser = "";

	private FtpParamConnection _myFtpParamConnextion;

	/**
	 * Nom du fichier en cours d'export (pas nécessairement identique au fichier qui a été envoyé)
	 */
	protected String _myExportFileNameInProgress = "";

	/**
	 * Constructeur
	 * 
	 * @param pContext Context
	 * @param pFtpParamConnextion Paramètres de connection au serveur FTP
	 * @param pUser Nom de l'utilisateur contenu dans les logs
	 * @param pExportFileNameInProgress Nom du fichier envoyé par FTP lorsque la procédure est en
	 *            cours. Il est supprimé à la fin de la procédure.
	 */
	public ThreadExportDataBase(Context pContext, FtpParamConnection pFtpParamConnextion, String pUser, String pExportFileNameInProgress) {
		super(pContext);
		_myUser = pUser;
		_myFtpParamConnextion = pFtpParamConnextion;
		// The retry count is set on the object the caller passed in, so the caller's instance is
		// changed too.
		_myFtpParamConnextion.setRetryCount(3);
		_myExportFileNameInProgress = pExportFileNameInProgress;
	}

	/* (non-Javadoc)
	 * @see fr.ralrevex.android.fwk.thread.ThreadExec#onExecute(java.lang.Object[]) */
	@Override
	protected String onExecute(Object... Params) {
		String lResult = "";
		ContextLGI lContextLGI = ContextLGI.getInstance();
		LogLGI.InsertLog(_myContext, "ThreadExportDataBase", "", "Début d'export de la base de données", _myUser);
		String lExportCachePath;
		String lExportPath;
		// Set only once the upload has succeeded. It decides whether the flag file is sent in
		// finally.
		boolean lTestExportDB = false;

		try {
			// Step counter for the progress messages. It is incremented five times (zip start, zip
			// end, send start, send end, export end), which matches getNbreOperations().
			int lOperation = 0;

			SimpleDateFormat lDateFormatShowMessage = new SimpleDateFormat(ContextLGI.getInstance().myDisplayFormatDateForJava + " HH:mm:ss");
			String lDateBeginUpdate = lDateFormatShowMessage.format(Calendar.getInstance().getTime());
			// Step messages are {text, step index}. FTP transfer progress instead uses four
			// entries with the percentage at index 3.
			publishProgress(new String[] { _myContext.getString(fr.ralrevex.android.fwk.R.string.Synchronize_BeginExport) + " " + lDateBeginUpdate,
					Integer.toString(lOperation) });

			String lSqliteDataBaseName = "SqliteDataBase";
			File lDataBasePath = _myContext.getDatabasePath(lSqliteDataBaseName);
			lExportCachePath = lContextLGI.getCachePath_Export(_myContext);
			lExportPath = ContextLGI.getInstance().getLocalPath_Export(_myContext);
			String lversionApk = _myContext.getResources().getString(fr.ralrevex.android.fwk.R.string.lab_version_apk) + Utils.getApplicationVersionName(_myContext);
			String lversionName = _myContext.getResources().getString(fr.ralrevex.android.fwk.R.string.lab_version_android) + Build.VERSION.SDK_INT;
			String lmodel = _myContext.getResources().getString(fr.ralrevex.android.fwk.R.string.lab_modele_tablette) + Build.BRAND + " " + Build.MODEL;
			String lVersionFileName = _myContext.getResources().getString(fr.ralrevex.android.fwk.R.string.lab_fichier_version);
			// The version file is zipped next to the database. It is deleted only on the success
			// path, so a failed export leaves it in lExportPath.
			FileUtils.WriteFile(lExportPath, lVersionFileName, lversionApk + "\r\n" + lversionName + "\r\n" + lmodel);
			publishProgress(
					new String[] { _myContext.getString(fr.ralrevex.android.fwk.R.string.Synchronize_BeginZip), Integer.toString(++lOperation) });

			// Supprimer le zip
			String lZipFileName = "SqliteDataBase.zip";
			// Paths are joined by plain concatenation, so both export paths are expected to end
			// with a separator.
			File lZipFile = new File(lExportCachePath + lZipFileName);
			// Removes any zip left by an earlier run before the new one is built.
			if (lZipFile.exists()) {
				lZipFile.delete();
			}

			String[] lFilesList = { lDataBasePath.getAbsolutePath(), lExportPath + lVersionFileName };
			if (!ManageZipFile.zip(lZipFileName, lExportCachePath, lFilesList, null)) {
				throw new Exception(_myContext.getString(fr.ralrevex.android.fwk.R.string.Synchronize_ErrorZip));
			}

			publishProgress(
					new String[] { _myContext.getString(fr.ralrevex.android.fwk.R.string.Synchronize_EndZip), Integer.toString(++lOperation) });
			publishProgress(
					new String[] { _myContext.getString(fr.ralrevex.android.fwk.R.string.Synchronize_BeginSend), Integer.toString(++lOperation) });

			boolean lIsSent;
			try {
				lIsSent = FtpUtils.sendFilesThroughFTP(_myContext, //
						Arrays.asList(lExportCachePath), //
						Arrays.asList(lZipFileName), //
						_myExportFileNameInProgress, //
						Arrays.asList(""), //
						_myFtpParamConnextion, //
						new FTPConnect.OnProgressChangeListener() {
							@Override
							public void onProgressChange(int transfered, float size, float percent) {
								publishProgress(new String[] { "", "", "", String.valueOf(percent) });
							}
						});
			} catch (Exception e) { // En cas d'erreur
				// The cause is wrapped, and the outer catch prefixes it again, giving
				// "<Synchronize_Error> <ErrorSendFileThroughFtp> : <cause>".
				throw new Exception(
						_myContext.getString(fr.ralrevex.android.fwk.R.string.Synchronize_ErrorSendFileThroughFtp) + " : " + Utils.getExceptionMessage(e));
			}
			if (!lIsSent) { // En cas d'échec de l'envoi du fichier
				throw new Exception(_myContext.getString(fr.ralrevex.android.fwk.R.string.Synchronize_ErrorSendFileThroughFtp));
			}

			publishProgress(new String[] { _myContext.getString(fr.ralrevex.android.fwk.R.string.Synchronize_EndSend), Integer.toString(++lOperation) });

			// This is set before the local cleanup, so a failure while deleting files still lets
			// the flag file be sent.
			lTestExportDB = true;
			FileUtils.deleteFileFromSdCard(_myContext, lExportCachePath, lZipFileName);

			String lDateEndExport = lDateFormatShowMessage.format(Calendar.getInstance().getTime());
			publishProgress(
					new String[] { _myContext.getString(fr.ralrevex.android.fwk.R.string.Synchronize_EndExport) + " " + lDateEndExport, Integer.toString(++lOperation) });

			FileUtils.deleteFileFromSdCard(_myContext, lExportPath, lVersionFileName);

		} catch (Exception pException) {
			lResult = _myContext.getString(fr.ralrevex.android.fwk.R.string.Synchronize_Error) + " " + pException.getMessage();
			LogLGI.InsertLog(_myContext, "ThreadExportDataBase", "ERROR", lResult, _myUser);
		} finally {
			try {
				// The flag file is only created after a successful upload. If creating it fails,
				// the error is only printed and lResult keeps its value.
				if (lTestExportDB) {
					// L'export la base de données est terminé. On envoi le fichier indiquant la fin
					// du transfert du fichier de sauvegarde sur le serveur.
					FtpUtils.createFTPFlagFile(_myContext, _myFtpParamConnextion);
				}
			} catch (Exception e) {
				Utils.printStackTrace(e);
			}
		}

		// An empty string means the export succeeded. Otherwise it holds the logged error text.
		return lResult;
	}

	/* (non-Javadoc)
	 * @see fr.ralrevex.android.fwk.thread.ThreadExec#getNbreOperations() */
	@Override
	public int getNbreOperations() {
		// Must equal the number of ++lOperation steps in onExecute.
		return 5;
	}
}
