package fr.ralrevex.android.fwk.utilitaires;

import android.content.ContentValues;
import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Application logs: the database log file (a CSV in the export folder, sent by ThreadExportLogs)
 * and the LOG table. Logging never throws: a failure is only printed.
 */
public class LogLGI {

	public static final String LOG_TABLE = "LOG";

	/** The database log file: pFileName + ".csv" in pFolder (created if needed). */
	public static File getDBLogFile(String pFileName, String pFolder) {
		File lFolder = new File(pFolder);
		if (!lFolder.exists()) {
			lFolder.mkdirs();
		}
		return new File(lFolder, pFileName + ".csv");
	}

	/**
	 * Appends a line "date";"user";"message"; to the log file, in the format Export writes
	 * (windows-1252, ';', CRLF, quotes doubled). A new file starts with its header.
	 */
	public static synchronized void addToDbLogFile(String pMessage, File pFile, String pUser) {
		StringBuilder lLine = new StringBuilder();
		if (!pFile.exists()) {
			lLine.append("DATE;USER;MESSAGE;\r\n");
		}
		String lDate = new SimpleDateFormat(Utils.FORMAT_DATETIME_INTERNE_SQLITE, Locale.US).format(new Date());
		for (String lValue : new String[] { lDate, pUser, pMessage }) {
			lLine.append('"').append(lValue == null ? "" : lValue.replace("\"", "\"\"")).append("\";");
		}
		lLine.append("\r\n");
		BufferedWriter lWriter = null;
		try {
			lWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(pFile, true), Charset.forName("windows-1252")));
			lWriter.write(lLine.toString());
		} catch (IOException e) {
			Utils.printStackTrace(e);
		} finally {
			if (lWriter != null) {
				try {
					lWriter.close();
				} catch (IOException e) {
					Utils.printStackTrace(e);
				}
			}
		}
	}

	/**
	 * Inserts a row in the LOG table (LOGNOLOG is numbered by the database).
	 *
	 * @param pSource where the entry comes from (class, task)
	 * @param pType kind of entry ("ERROR" or "")
	 * @param pMessage the text
	 * @param pUser the user
	 */
	public static void InsertLog(Context pContext, String pSource, String pType, String pMessage, String pUser) {
		try {
			ContentValues lValues = new ContentValues();
			lValues.put("LOGDATE", new SimpleDateFormat(Utils.FORMAT_DATETIME_INTERNE_SQLITE, Locale.US).format(new Date()));
			lValues.put("LOGSOURCE", pSource);
			lValues.put("LOGTYPE", pType);
			lValues.put("LOGMESSAGE", pMessage);
			lValues.put("LOGUSER", pUser);
			// insert binds the values as parameters
			if (DataBaseHelper.getDatabase(pContext).insert(LOG_TABLE, null, lValues) == -1) {
				Utils.printError("InsertLog : échec de l'insertion dans " + LOG_TABLE);
			}
		} catch (Exception e) {
			Utils.printStackTrace(e);
		}
	}
}
