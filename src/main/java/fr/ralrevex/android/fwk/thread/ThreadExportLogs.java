/*
 * Exports the LOG table of the application database to a timestamped CSV in the export cache
 * folder. It also writes a version text file holding the app version, Android SDK level and device
 * brand and model. The CSV, the version file and a list of extra files from the local export
 * folder are zipped and the zip is uploaded over FTP, after which the zipped inputs are deleted.
 * Progress is published as fixed values from 0 to 100. onExecute returns an empty string on
 * success, otherwise an error message that is also logged. The FTP flag file is created only when
 * every step succeeded.
 */
package fr.ralrevex.android.fwk.thread;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import fr.ralrevex.android.fwk.R;
import fr.ralrevex.android.fwk.singleton.ContextLGI;
import fr.ralrevex.android.fwk.utilitaires.DataBaseHelper;
import fr.ralrevex.android.fwk.utilitaires.Export;
import fr.ralrevex.android.fwk.utilitaires.FileUtils;
import fr.ralrevex.android.fwk.utilitaires.LogLGI;
import fr.ralrevex.android.fwk.utilitaires.ManageZipFile;
import fr.ralrevex.android.fwk.utilitaires.Utils;
import fr.ralrevex.android.fwk.utilitaires.ftp.FTPConnect;
import fr.ralrevex.android.fwk.utilitaires.ftp.FtpParamConnection;
import fr.ralrevex.android.fwk.utilitaires.ftp.FtpUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Thread d'export des logs
 *
 */
public class ThreadExportLogs extends ThreadExec {

	/**
	 * Maps each table name to the ORDER BY clause used to query it; each entry produces one CSV
	 * file in onExecute, and the constructor registers only LOG ordered by LOGNOLOG descending.
	 */
	protected HashMap<String, String> myMapOfTableToExport = new HashMap<String, String>();
	private FtpParamConnection _myFtpParamConnextion;
	/**
	 * Remote in-progress name handed to sendFilesThroughFTP for the upload.
	 */
	private String _myExportFileNameInProgress;
	/**
	 * Names relative to the local export path, always starting with the two default log CSV names,
	 * followed by any caller-supplied extras.
	 */
	private List<String>_myListOfAddedFilesNames;
	private final boolean _myClearAfterExport;
	
	/**
	 *
	 * Constructeur du thread
	 *
	 * @param pContext contexte
     * @param pClearAfterExport {@code true} s'il faut supprimer le fichier zip une fois export terminé <br> {@code false} si l'on souhaite le garder après l'export <br>
	 */
	public ThreadExportLogs(Context pContext, FtpParamConnection pFtpParamConnextion, boolean pClearAfterExport)
	{
		// Uses the resource default as the in-progress upload name and adds no extra files.
		this(pContext, pFtpParamConnextion, pContext.getString(R.string.File_InProgress_Export), null, pClearAfterExport);
	}

    /**
     *
     * Constructeur du thread
     *
     * @param pContext contexte
     * @param pExportFileNameInProgress Nom du fichier d'export en cours
     * @param pListOfAddedFilesNames Nom des fichiers supplémentaires a ajouter dans l'export
     * @param pClearAfterExport {@code true} s'il faut supprimer le fichier zip une fois export terminé <br> {@code false} si l'on souhaite le garder après l'export <br>
     */
	public ThreadExportLogs(Context pContext, FtpParamConnection pFtpParamConnextion, String pExportFileNameInProgress, List<String>pListOfAddedFilesNames , boolean pClearAfterExport)
	{
		super(pContext);
		this.myMapOfTableToExport.put("LOG", "LOGNOLOG DESC");
		_myFtpParamConnextion = pFtpParamConnextion;
		// Sets the retry count on the caller's own FtpParamConnection object, so the caller sees
		// the change; a null argument fails here.
		_myFtpParamConnextion.setRetryCount(3);
		_myExportFileNameInProgress = pExportFileNameInProgress;
		// The fixed-size list from Arrays.asList is copied into an ArrayList so that addAll on the
		// next lines can grow it.
		_myListOfAddedFilesNames = new ArrayList<String>(Arrays.asList(new String[]{ pContext.getString(R.string.LogsDb_FileName) + ".csv",pContext.getString(R.string.LogsErrorLogFileName) + ".csv"}));
		// A null or empty extra list leaves only the two default CSV names.
		if(pListOfAddedFilesNames!=null && !pListOfAddedFilesNames.isEmpty())
			_myListOfAddedFilesNames.addAll(pListOfAddedFilesNames);
		_myClearAfterExport = pClearAfterExport;
	}


	@Override
	public int getNbreOperations() {
		// No operation count is reported; this thread passes its progress to publishProgress as
		// explicit values such as 0, 30 or 100.
		return 0;
	}

    @Override
	protected String onExecute(Object... Params) {
		String lResult = "";
		boolean lTestExportLog = false;
		// CSVs and the zip are written in the cache export path, while the version file and the
		// extra files are read from the local export path.
		String lExportCachePath = ContextLGI.getInstance().getCachePath_Export(_myContext);
		String lExportPath = ContextLGI.getInstance().getLocalPath_Export(_myContext);
		try {
			SimpleDateFormat lDateFormatShowMessage = new SimpleDateFormat(ContextLGI.getInstance().myDisplayFormatDateForJava + " HH:mm:ss");
			String lDateBeginUpdate = lDateFormatShowMessage.format(Calendar.getInstance().getTime());
			publishProgress(_myContext.getString(R.string.Synchronize_BeginExport) + " " + lDateBeginUpdate, "0");
			
			// Produces names such as LOG_ddMMyyyy_HHmmss.csv; the timestamp is taken again for
			// each table.
			SimpleDateFormat lSimpleDateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");
			final SQLiteDatabase lDB = DataBaseHelper.getDatabase(_myContext);
			final ArrayList<String> lListFileFullName = new ArrayList<String>();
			
			for (Map.Entry<String, String> lTableToExport : myMapOfTableToExport.entrySet()) {
				String lCurentDateAndTime = lSimpleDateFormat.format(new Date());
				String lFileNameToExport = lTableToExport.getKey() + "_" + lCurentDateAndTime;	
				final String lFileName = lFileNameToExport + ".csv";
				// Every path added here is zipped and later deleted; the list is filled before the
				// export so the CSV name is known even if the export fails.
				lListFileFullName.add(lExportCachePath + lFileName);

				// Reads every column and every row of the table, sorted by the clause stored in
				// the map.
				final Cursor lCursorTableToExport = lDB.query(lTableToExport.getKey(), null, null, null, null, null, lTableToExport.getValue(), null);
				boolean lTestExport;
				// The cursor is closed on both the success and the failure path, and any export
				// exception is rethrown with a localized prefix.
				try{
					publishProgress(_myContext.getString(R.string.Synchronize_BeginExportInFile), "1");
					lTestExport = Export.ExportCursorInFile(lCursorTableToExport, lFileName, false, lExportCachePath, true, true);
					lCursorTableToExport.close();
				}
				catch (Exception pException){
					lCursorTableToExport.close();
					throw new Exception(_myContext.getString(R.string.Synchronize_ErrorExportInFile) + " : " +Utils.getExceptionMessage(pException));
				}

				// A false result from the export is also treated as failure, aborting before the
				// zip step.
				if(!lTestExport)
					throw new Exception(_myContext.getString(R.string.Synchronize_ErrorExportInFile));
				publishProgress(_myContext.getString(R.string.Synchronize_EndExportInFile), "30");
			}
			
			String lversionApk = _myContext.getResources().getString(R.string.lab_version_apk) + Utils.getApplicationVersionName(_myContext);
			String lversionName = _myContext.getResources().getString(R.string.lab_version_android) + Build.VERSION.SDK_INT;
			String lmodel = _myContext.getResources().getString(R.string.lab_modele_tablette) + Build.BRAND+" "+Build.MODEL;
			String lVersionFileName  = _myContext.getResources().getString(R.string.lab_fichier_version);	
			// The three lines of the version file are separated by CRLF.
			FileUtils.WriteFile(lExportPath, lVersionFileName, lversionApk + "\r\n" + lversionName + "\r\n" + lmodel);

			String lZipFileName = _myContext.getString(R.string.Export_LogsFileName) + ".zip";
			publishProgress(_myContext.getString(R.string.Synchronize_BeginZip), "32");

			if(_myListOfAddedFilesNames !=null && !_myListOfAddedFilesNames.isEmpty()) {
				for (String lAddedFileName : _myListOfAddedFilesNames) {
					lListFileFullName.add(lExportPath + lAddedFileName);
				}
			}
			// The version file is added last, after the table CSVs and the extra files.
			lListFileFullName.add(lExportPath +lVersionFileName);
			String[] lListFilesToZip = new String[lListFileFullName.size()];
			for (int i = 0; i < lListFileFullName.size(); i++) {
				lListFilesToZip[i] = lListFileFullName.get(i);
			}
			File lZipFile = new File(lExportCachePath + lZipFileName);
			// An older zip with the same name is removed first; the result of delete is ignored.
			if (lZipFile.exists()){
				lZipFile.delete();
			}
			 
			// Builds the zip in the cache export path from the full paths collected above.
			if (!ManageZipFile.zip(lZipFileName, lExportCachePath, lListFilesToZip, null))
				throw new Exception(_myContext.getString(R.string.Synchronize_ErrorZip));
			publishProgress(_myContext.getString(R.string.Synchronize_EndZip),"40");
			publishProgress(_myContext.getString(R.string.Synchronize_BeginSend),"60");
			boolean lSendFilesThroughFTP;
			try {
				// Forwards upload progress as the fourth progress value, leaving the first three
				// empty.
				FTPConnect.OnProgressChangeListener lOnProgressChangeListener = new FTPConnect.OnProgressChangeListener() {
                    @Override
                    public void onProgressChange(int transfered, float size, float percent) {
                        publishProgress("", "", "",String.valueOf(percent));
                    }
                };
				// The three parallel lists describe one file: the zip in the cache export path,
				// sent with an empty third value.
				lSendFilesThroughFTP = FtpUtils.sendFilesThroughFTP(_myContext
                            , Arrays.asList(lExportCachePath), Arrays.asList(lZipFileName)
                            , _myExportFileNameInProgress
                            , Arrays.asList(""), _myFtpParamConnextion,lOnProgressChangeListener);
			}
			catch (Exception pException) {
				// Exceptions from the upload are wrapped with a localized prefix; a false result
				// is handled separately just below.
				throw new Exception(_myContext.getString(R.string.Synchronize_ErrorSendFileThroughFtp) + " : " + Utils.getExceptionMessage(pException));
			}
			if(!lSendFilesThroughFTP) {
				throw new Exception(_myContext.getString(R.string.Synchronize_ErrorSendFileThroughFtp));
			}
			
			// On supprime les fichiers
			for (String lFileName : lListFileFullName) {
				// Deletes each table CSV, each extra file and the version file from their folders
				// once the upload succeeded.
				FileUtils.deleteFileFromSdCard(_myContext, lFileName);
			}

			// The zip stays in the cache export path unless the constructor asked to clear it.
			if(_myClearAfterExport) {
				FileUtils.deleteFileFromSdCard(_myContext, lExportCachePath, lZipFileName);
			}

			publishProgress(_myContext.getString(R.string.Synchronize_EndSend),"80");
			
			// Set only after upload and cleanup, so the finally block creates the FTP flag file
			// just for a fully successful export.
			lTestExportLog = true;
			String lDateEndExport = lDateFormatShowMessage.format(Calendar.getInstance().getTime());
			publishProgress(_myContext.getString(R.string.Synchronize_log_ExportOK),"90");
			publishProgress(_myContext.getString(R.string.Synchronize_EndExport) + " " + lDateEndExport,"100");
			FileUtils.deleteFileFromSdCard(_myContext, lExportPath, lVersionFileName);


		} catch (Exception pException) {
			// Any failure ends here; the non-empty result tells the caller the export failed.
			lResult = _myContext.getString(R.string.Synchronize_Error) + " " + pException.getMessage();
			LogLGI.InsertLog(_myContext, "ThreadExportLogs", "ERROR", lResult, "");
			Utils.printStackTrace(pException);
		}

		finally {
			if (lTestExportLog) {
				try {
					// Errors while creating the flag file are only printed and do not change the
					// returned result.
					FtpUtils.createFTPFlagFile(_myContext,_myFtpParamConnextion);
				} catch (Exception pE) {
					Utils.printStackTrace(pE);
				}
			}
		}
		
		return lResult;
	}

	
	
}
