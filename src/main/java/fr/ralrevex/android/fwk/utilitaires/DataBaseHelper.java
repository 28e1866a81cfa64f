package fr.ralrevex.android.fwk.utilitaires;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.preference.PreferenceManager;

import fr.ralrevex.android.fwk.R;
import fr.ralrevex.android.fwk.singleton.ContextLGI;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Single shared SQLiteOpenHelper for the app database. Creation runs the structure scripts, then
 * the numbered update scripts, then the initial data, and stores the schema version in the default
 * shared preferences.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	
	private static DataBaseHelper INSTANCE = null; // Instance unique non préinitialisée
	
	//***********************************************
	// Constantes
	public final static String DB_NAME = "SqliteDataBase";
	
	//***********************************************
	// Variables d'instances
	private Context _myContext;
	private Resources _myRes;
	private String _myPrefDB;

	String _myExportPath;
	String _myDBLogFileName;
	File _myDbLogFile;

	//***********************************************
	// Gestion du singleton
	private static synchronized DataBaseHelper getInstance(Context pContext){
		Utils.Logi(DB_NAME, "DataBaseHelper getInstance");
		   if (DataBaseHelper.INSTANCE == null) {
		      INSTANCE = new DataBaseHelper(pContext);
		   }
		   return INSTANCE;
	}	
	
	/**
	 * Permet de récupérer la base de données
	 * 
	 * @param pContext
	 * @return
	 */
	public static SQLiteDatabase getDatabase(Context pContext) {
		Utils.Logi(DB_NAME, "DataBaseHelper getDatabase");
		return getInstance(pContext).getWritableDatabase();
	}	

	/**
	 * Permet de supprimer la base de données
	 * 
	 * @param pContext
	 * @return
	 */
	public static boolean deleteDatabase(Context pContext) {
		boolean lResult;
		Utils.Logi(DB_NAME, "DataBaseHelper deleteDatabase");
		// The database is opened here only to get its file path. release() closes it before the
		// file is deleted.
		SQLiteDatabase lDB = getDatabase(pContext);
		release();
		// SQLiteDatabase.deleteDatabase(File) exists only from Jelly Bean on, so older systems
		// delete by name through the Context.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			lResult = pContext.deleteDatabase(DB_NAME);
		} else {
			lResult = SQLiteDatabase.deleteDatabase(new File(lDB.getPath()));
		}
		return lResult;
	}	
	
	/**
	 * Permet de détruire la base de donnée du singleton
	 */
	public static void release() {
		if(INSTANCE != null) {
			   Utils.Logi(DB_NAME, "DataBaseHelper release");
			   INSTANCE.close();
			   INSTANCE = null;
		}
	}	
	
	//***********************************************
	// Constructeur
	private DataBaseHelper(Context pContext) {
		// The schema version comes from the DBVersion string resource. It must parse as an int, or
		// construction throws.
		super(pContext, DB_NAME, null, Integer.parseInt(pContext.getString(R.string.DBVersion)));
		_myContext = pContext;
		_myRes = _myContext.getResources();
		_myPrefDB = _myRes.getString(R.string.pref_DBVersion);
		_myExportPath = ContextLGI.getInstance().getLocalPath_Export(_myContext);
		_myDBLogFileName = _myRes.getString(R.string.LogsDb_FileName);
		_myDbLogFile = LogLGI.getDBLogFile(_myDBLogFileName, _myExportPath);
	}
	
	//***********************************************
	@Override
	public void onCreate(SQLiteDatabase db) {
		String lMessageDbLogs;
		int i = 0;
        try {
        	// Création du CMD DB
			lMessageDbLogs = _myRes.getString(R.string.LogsDb_CreationDb);
			LogLGI.addToDbLogFile(lMessageDbLogs, _myDbLogFile, "");
			
			// Every structure script is read in natural file-name order and joined into one buffer,
			// line by line, so statements are separated only by ';'.
			StringWriter  writer = new StringWriter ();
    		String path = _myRes.getString(R.string.DB_ASSET_STRUCT_DB);
    		String[] filename = getSortedFileList(path);
			for(i = 0; i < filename.length; i++) {
	           InputStreamReader  inputStream = new InputStreamReader(_myContext.getAssets().open(path + "/" + filename[i]));
	           BufferedReader buffer =  new BufferedReader(inputStream);
	           String line;
	           while((line = buffer.readLine()) != null){
	           	writer.write(line + "\n");
	           }
	           buffer.close();
	           writer.close();
			}
	        // Splitting on every ';' means a script must not hold ';' inside a literal or a
	        // trigger body. Blank fragments, such as the one after the last ';', are skipped.
	        String[] tabChaine = StringUtils.split(writer.toString(), ';');
	        for(String elem : tabChaine){
	        	if(!elem.trim().equals("")){
	        		db.execSQL(elem);
	        	}
	        }
        	int lDBVersion = Integer.parseInt(_myRes.getString(R.string.DBVersion));        	
        	// Replays every update script numbered above 1 up to the current version, so a fresh
        	// database gets the same schema as an upgraded one.
        	this.onUpgrade(db, 1, lDBVersion);
        	// onUpgrade has already called this. This second pass only fills tables that are still
        	// empty.
        	LoadDatas(db);       		
			//Update DBVersion in preference
			SharedPreferences.Editor lEditor = PreferenceManager.getDefaultSharedPreferences(_myContext).edit();
			lEditor.putInt(_myPrefDB, lDBVersion);			
			lEditor.apply();

        } catch (Exception e) {
			Utils.printStackTrace(e);
			lMessageDbLogs = String.format(_myRes.getString(R.string.LogsDb_Error), "onCreate") + Utils.getExceptionMessage(e);
			LogLGI.addToDbLogFile(lMessageDbLogs, _myDbLogFile, "");
			// Thrown on, so the creation is rolled back and tried again at the next opening.
			throw new RuntimeException(e);
        }
	}

	/**
	 * Each file of the initial-data folder is loaded into the table with exactly the file's name,
	 * and only when that table has no rows, so repeated calls add no duplicates. Files are read as
	 * windows-1252.
	 */
	private void LoadDatas(SQLiteDatabase db) throws Exception{
       	//Chargement des enregistrements de base 
		String path = _myRes.getString(R.string.DB_ASSET_INIT_DATA);
		String[] filename = getSortedFileList(path);

        Charset lCharset = Charset.forName("windows-1252");
        Import lImport = new Import();
		for(String lFile : filename){
			if(isEmptyTable(db, lFile)){
				InputStreamReader  inputStream = new InputStreamReader(_myContext.getAssets().open(path + "/" + lFile), lCharset);
				lImport.ImportData(inputStream, lFile, db);
				inputStream.close();
			}
		}
		
	}
	
	/**
	 * Permet de savoir si une table est vide ou pas
	 * </br></br>
	 * @param db
	 * SqLiteDatabase
	 * @param pTableName
	 * Nom de la table dont on veut savoir si elle est vide
	 * @return
	 * Retourne true si la table est vide, sinon retourne false
	 */
	public boolean isEmptyTable(SQLiteDatabase db, String pTableName) {
		boolean lIsEmpty;
		// The table name is concatenated into the SQL, so it must be a plain identifier.
		String lQuery = " SELECT * FROM "+pTableName;
		Cursor lCursor = db.rawQuery(lQuery, null);
		try {
			lIsEmpty = !lCursor.moveToNext();
		} finally {
			lCursor.close();
		}
		return lIsEmpty;
	}

	/**
	 * Permet de savoir si une table existe ou pas
	 * </br></br>
	 * @param db
	 * SqLiteDatabase
	 * @param pTableName
	 * Nom de la table dont on veut savoir si elle existe
	 * @return
	 * Retourne true si la table existe, sinon retourne false
	 */
	public boolean isTableExist(SQLiteDatabase db, String pTableName) {
		boolean lIsExist;
		String lQuery = "SELECT name FROM sqlite_master WHERE type='table' AND name=?;";
		Cursor lCursor = db.rawQuery(lQuery, new String[] { pTableName });
		try {
			lIsExist = lCursor.moveToNext();
		} finally {
			lCursor.close();
		}
		return lIsExist;
	}
	
	//***********************************************
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String lMessageDbLogs;
		
		StringWriter  lWriter = new StringWriter ();
        String lPath = _myRes.getString(R.string.UPDATE_DB);
        try {
        	String[] lFilenameTab = getSortedFileList(lPath);
        	for(String lFileName : lFilenameTab) {
			    // The script number is the first run of digits in the file name, e.g. "maj_12.sql"
			    // gives 12. A name without digits throws, and the whole upgrade then fails.
			    Scanner lScan = new Scanner(lFileName).useDelimiter("[^0-9]+");
			    int lNumber = lScan.nextInt();
			    // Applies scripts with oldVersion < number <= newVersion. Upgrading from 3 to 5
			    // runs 4 then 5, in that order thanks to the natural sort.
			    if(oldVersion < lNumber && lNumber <= newVersion){
			    	lMessageDbLogs = String.format(_myRes.getString(R.string.LogsDb_UpdateDb), lNumber);
					LogLGI.addToDbLogFile(lMessageDbLogs, _myDbLogFile, "");

					InputStreamReader lInputStream = new InputStreamReader(_myContext.getAssets().open(lPath + "/" + lFileName));					
					BufferedReader buffer =  new BufferedReader(lInputStream);
					String line;
					while((line = buffer.readLine()) != null){
						lWriter.write(line + "\n");
					}
					buffer.close();
					lWriter.close();
				}
			}
			// The selected scripts run only after all of them were read, split on ';' as in
			// onCreate.
			String[] tabChaine = StringUtils.split(lWriter.toString(), ';');
			for(String elem : tabChaine){
				if(!elem.trim().equals("")){
					db.execSQL(elem);
				}
			}
			LoadDatas(db);
			//Update DBVersion in preference
			SharedPreferences.Editor lEditor = PreferenceManager.getDefaultSharedPreferences(_myContext).edit();
			lEditor.putInt(_myPrefDB, newVersion);			
			lEditor.apply();
	    } catch (Exception e) {
			Utils.printStackTrace(e);
			lMessageDbLogs = String.format(_myRes.getString(R.string.LogsDb_Error), "onUpgrade") + Utils.getExceptionMessage(e);
			LogLGI.addToDbLogFile(lMessageDbLogs, _myDbLogFile, "");
			// Thrown on, so the upgrade is rolled back and its scripts run again at the next opening.
			throw new RuntimeException(e);
		}

	    // Reached only when the scripts ran.
	    createTablesForFWK(db);	    
	}

	/**
	 * Crée la table SECUREID si elle n'existe pas encore.
	 * 
	 * @param db La base de données
	 */
	private void createTablesForFWK(SQLiteDatabase db) {
		String lTableName = "SECUREID";
		String lCMD_CreateSECUREIDTable = "CREATE TABLE '" + lTableName + "' ("
				  + "'SIDTABLE' TEXT NOT NULL,"
				  + "'SIDFIELDVALUE' INTEGER NOT NULL,"
				  + "'SIDUSER' TEXT,"
				  + "'SIDDATE' DATETIME,"
				  + "CONSTRAINT 'PK_SECUREID' PRIMARY KEY ('SIDTABLE')"
				+ ");";	    
	    if(!isTableExist(db, lTableName)){
	    	db.execSQL(lCMD_CreateSECUREIDTable);	    	
	    }

	}

    //***********************************************
	//Private
	private String[] getSortedFileList(String pPath) throws IOException {
		// Natural sort, so "10" comes after "9".
		String[] lArray = _myRes.getAssets().list(pPath);
		Arrays.sort(lArray, new FileNameComparator());
		return lArray;
	}	
	
	/**
	 * Names are cut at digit/non-digit boundaries, and digit runs compare as numbers. For example,
	 * "v2.sql" sorts before "v10.sql": the parts ["v","2",".sql"] and ["v","10",".sql"] first
	 * differ at 2 vs 10.
	 */
	private class FileNameComparator implements Comparator<String> {
		private final Pattern BOUNDARYSPLIT = Pattern.compile("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");

		@Override
		public int compare(String lhs, String rhs) {
			String[] lhsParts = BOUNDARYSPLIT.split(lhs);
			String[] rhsParts = BOUNDARYSPLIT.split(rhs);

			int ret = 0;

			for (int i = 0; i < lhsParts.length && i < rhsParts.length; i++) {
				String s1 = lhsParts[i], s2 = rhsParts[i];
				if (s1.compareTo(s2) == 0) {
				} else if (s1.charAt(0) >= '0' && s1.charAt(0) <= '9' && s2.charAt(0) >= '0' && s2.charAt(0) <= '9') {
					try {
						int intS1 = Integer.parseInt(s1);
						int intS2 = Integer.parseInt(s2);
						if ((intS1 - intS2) == 0) {
						} else {
							ret = intS1 - intS2;
							break;
						}
					} catch (Exception e) {
						ret = s1.compareTo(s2);
						break;
					}
				} else {
					ret = s1.compareTo(s2);
					break;
				}
			}
			// When all shared parts are equal (e.g. "02" and "2" as numbers), the shorter name
			// sorts first.
			if (ret == 0) {
				if (lhs.length() < rhs.length()) {
					ret = -1;
				} else if (lhs.length() > rhs.length()) {
					ret = 1;
				}
			}
			return ret;
		}
	}

} //**** Fin DataBaseHelper ****//
