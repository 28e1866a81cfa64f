package fr.ralrevex.android.fwk.singleton;

import android.content.Context;

import fr.ralrevex.android.fwk.R;
import fr.ralrevex.android.fwk.utilitaires.Utils;

import java.io.File;

/**
 * Settings shared by the framework: display formats, currency, theme, export folders. An
 * application may replace the instance by a subclass of its own (see ContextMA).
 */
public class ContextLGI {

	protected static ContextLGI INSTANCE = null;

	public String myCurrencySymbol = "€";
	// Formats "ForSQLite" use the placeholders %d %m %Y %H %M %S, "ForJava" those of SimpleDateFormat
	public String myDisplayFormatDateForSQLite = Utils.FORMAT_DATE_FR_FOR_SQLITE;
	public String myDisplayFormatDateTimeForSQLite = Utils.FORMAT_DATETIME_FR_FOR_SQLITE;
	public String myDisplayFormatDateForJava = Utils.FORMAT_DATE_FR_FOR_JAVA;
	public String myDisplayFormatDateTimeForJava = Utils.FORMAT_DATETIME_FR_FOR_JAVA;
	public int myAppTheme = R.style.AppTheme;
	// When true, FTP sends are guarded by a flag file on the server (see FtpUtils)
	public boolean myManageFlagFile = false;

	protected ContextLGI() {
	}

	public static ContextLGI getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ContextLGI();
		}
		return INSTANCE;
	}

	/**
	 * Export folder of the application (external files folder DIRECTORY_EXPORT, or the internal one
	 * when there is no external storage). Created if needed; ends with a separator.
	 */
	public String getLocalPath_Export(Context pContext) {
		String lName = pContext.getString(R.string.DIRECTORY_EXPORT);
		File lDir = pContext.getExternalFilesDir(lName);
		if (lDir == null) {
			lDir = new File(pContext.getFilesDir(), lName);
		}
		return folderPath(lDir);
	}

	/**
	 * Temporary export folder (in the cache), for files built to be sent then deleted. Created if
	 * needed; ends with a separator.
	 */
	public String getCachePath_Export(Context pContext) {
		return folderPath(new File(pContext.getCacheDir(), pContext.getString(R.string.DIRECTORY_EXPORT)));
	}

	private static String folderPath(File pDir) {
		if (!pDir.exists() && !pDir.mkdirs()) {
			Utils.printError("Impossible de créer le dossier " + pDir.getAbsolutePath());
		}
		return pDir.getAbsolutePath() + File.separator;
	}
}
