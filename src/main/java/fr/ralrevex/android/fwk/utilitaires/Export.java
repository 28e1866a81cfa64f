package fr.ralrevex.android.fwk.utilitaires;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.ralrevex.android.fwk.clientdataset.ClientDataSet;
import fr.ralrevex.android.fwk.clientdataset.Field;
import fr.ralrevex.android.fwk.clientdataset.FieldDef;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Writes ';'-separated windows-1252 text: a header of column names, then one line per row. Each
 * value is in double quotes, and every line ends with ';' and CRLF.
 */
public class Export {
	
    /**
     * Permet d'exporter une table dans le dossier indiqué
     * </br></br>
     * @param pContext
     * Context courant de l'application
     * @param pPath
     * Chemin d'export du fichier
     * @param pTableName
     * Nom de la table à exporter
     * @param pFileName
     * Nom du fichier exporter
     * @return
     * Retourne true si l'opération s'est bien passée, sinon return false
     */
    public static boolean ExportTableInFile(Context pContext, String pPath, String pTableName, String pFileName) {
		SQLiteDatabase lDB = DataBaseHelper.getDatabase(pContext);
		Cursor lCursor = lDB.rawQuery("SELECT * FROM " + pTableName, null);
    	// Exports the whole table, overwriting any existing file and adding a trailing empty line.
    	boolean lResult = ExportCursorInFile(lCursor, pFileName, false, pPath, true, true);
    	lCursor.close();
    	return lResult;
    }
    
    
    /**
     * Permet d'exporter le cursor passé en paramètre dans le dossier souhaité
     * </br></br>
     * @param pCursor
     * Curseur contenant les données à exporter
     * @param pFileName
     * Nom du fichier à exporter (C'est le nom en clair après l'exportation)
     * @param pOnlyCurrentPosOfCursor
     * Si true, un seul enregistrement sera exporté. Ce doit être le seul à avoir été sélectionné au préalable
     * @param pExportPath
     * Dossier d'exportation
     * @param pEraseFileIfExist
     * Si true, efface le fichier s'il existe déjà
     * @return
     * Retourne true si l'opération s'est bien passée, sinon return false
     */
    public static boolean ExportCursorInFile(Cursor pCursor, String pFileName, boolean pOnlyCurrentPosOfCursor, String pExportPath, boolean pEraseFileIfExist, boolean pRetourLigne) {
    	boolean lResult;
		StringBuilder lContentFile = new StringBuilder();
		
		//Je crée le répertoire si il n'existe pas
		 File makeFile = new File(pExportPath);
		 if ( !makeFile.exists() ) {
			 makeFile.mkdirs();
		 }
		
		File lFileExport = new File(pExportPath, pFileName);
	    String[] lColumnsNames = pCursor.getColumnNames();
		try {
			// The header is written on every call, so in append mode each batch repeats it.
			for(String lCurrentFieldName : lColumnsNames){	
				lContentFile.append(lCurrentFieldName).append(';');
			}
			lContentFile.append("\r\n");
			
			// Exports the row at the cursor's current position without moving it, so the cursor
			// must already be on a valid row.
			if(pOnlyCurrentPosOfCursor){
					exportRowCursorInFile(pCursor, lContentFile);
			}
			else{
				// Starts before the first row whatever the current position, and leaves the cursor
				// after the last row.
				for (pCursor.moveToPosition(-1); pCursor.moveToNext();) { // Sur tous les enregistrements
					exportRowCursorInFile(pCursor, lContentFile);
				}
			}
			
			// The encoder writes characters outside windows-1252 as '?'.
			Charset lCharset = Charset.forName("windows-1252");
			// The append flag is the inverse of pEraseFileIfExist: false keeps existing content
			// and adds to the end.
			BufferedWriter lBufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(lFileExport, !pEraseFileIfExist), lCharset));
			// pRetourLigne adds one more CRLF, leaving an empty last line.
			if(pRetourLigne){
				lBufferedWriter.write(lContentFile + "\r\n");				
			}
			else{
				lBufferedWriter.write(lContentFile.toString());
			}
			lBufferedWriter.flush();
			lBufferedWriter.close();
			lResult = true;
			
		} catch (IOException e) {
			Utils.Loge("ExportCursorInFile", Utils.getExceptionMessage(e));
			lResult = false;
		}
		return lResult;
    }
    
	/**
	 * NULL becomes "". Integers go through getInt and floats through getFloat. Other values are
	 * written as text with each line break turned into "||", so a record stays on one line, e.g.
	 * "a\r\nb" becomes "a||b".
	 */
	private static void exportRowCursorInFile(Cursor pCursor, StringBuilder pContentFile) {
		final String lCharGuillemet = String.valueOf('\"');
		final String lCharDoubleGuillemet = lCharGuillemet + lCharGuillemet;

		int lType;
		String lValue;
		int lColumnCount = pCursor.getColumnCount();
		for(int lColumnIndex=0; lColumnIndex < lColumnCount; lColumnIndex++){
			lType = pCursor.getType(lColumnIndex);
			switch(lType) {
				case Cursor.FIELD_TYPE_NULL: lValue = ""; break;
				case Cursor.FIELD_TYPE_INTEGER: lValue = String.valueOf(pCursor.getInt(lColumnIndex)); break;
				case Cursor.FIELD_TYPE_FLOAT: lValue = String.valueOf(pCursor.getFloat(lColumnIndex)); break;
				default: lValue = pCursor.getString(lColumnIndex).replace("\r\n", "||").replace("\n", "||").replace("\r", "||"); break;
			}
			if(lValue == null){
				lValue = "";
			}
			
			//Je remplace chaque caractère guillemet par un double caractère guillemet, e.g. 5"x is
			// written as "5""x".
			lValue = lValue.replace(lCharGuillemet, lCharDoubleGuillemet);
			pContentFile.append(lCharGuillemet).append(lValue).append(lCharGuillemet).append(";");
		}
		pContentFile.append("\r\n");
	}

	    
 //*****************************************
    public static boolean ExportCDSInFile(ClientDataSet pCdsToExport, String pFileName, boolean pOnlyCurrentPosOfCursor, String pExportPath, boolean pEraseFileIfExist, boolean pRetourLigne) {
    	boolean lResult;
		StringBuilder lContentFile = new StringBuilder();
		
		//Je crée le répertoire si il n'existe pas
		 File makeFile = new File(pExportPath);
		 if ( !makeFile.exists() ) {
			 makeFile.mkdirs();
		 }
		
		File lFileExport = new File(pExportPath, pFileName);
		// Only fields flagged as exported are written, in field-definition order.
		ArrayList<FieldDef> lListFieldDef = pCdsToExport.myFieldsDef;
		ArrayList<String> lFieldsToExport = new ArrayList<String>();
		for(FieldDef lCurrentFieldDef : lListFieldDef){
			if(lCurrentFieldDef.getIsFieldExported()){
				lFieldsToExport.add(lCurrentFieldDef.myFieldName);
			}
		}
		
		try {
			for(String lCurrentFieldName : lFieldsToExport){	
				lContentFile.append(lCurrentFieldName).append(';');
			}
			lContentFile.append("\r\n");
			
			if(pOnlyCurrentPosOfCursor){
				addLineCDSInBuilder(pCdsToExport, lFieldsToExport, lContentFile);
			}
			else{
				// Moves the dataset to its first row and leaves it after the last.
				pCdsToExport.first();
				while(!pCdsToExport.isAfterLast) { // Sur tous les enregistrements
					addLineCDSInBuilder(pCdsToExport, lFieldsToExport, lContentFile);
					pCdsToExport.nextRow();
				}				
			}
			
			Charset lCharset = Charset.forName("windows-1252");
			BufferedWriter lBufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(lFileExport, !pEraseFileIfExist), lCharset));
			if(pRetourLigne){
				lBufferedWriter.write(lContentFile.append("\r\n").toString());				
			}
			else{
				lBufferedWriter.write(lContentFile.toString());
			}
			lBufferedWriter.flush();
			lBufferedWriter.close();
			lResult = true;
			
		} catch (IOException e) {
			Utils.Loge("ExportCursorInFile", Utils.getExceptionMessage(e));
			lResult = false;
		}
		return lResult;
    }
    
	/**
	 * Same line format as exportRowCursorInFile: quotes are doubled, e.g. 5"x becomes "5""x".
	 */
	private static void addLineCDSInBuilder(ClientDataSet pCdsToExport, ArrayList<String> pFieldsToExport, StringBuilder pContentFile) {
    	final String lCharGuillemet = String.valueOf('\"');
    	final String lCharDoubleGuillemet = String.valueOf('\"').concat(String.valueOf('\"'));

		String lValue;
		for(String lCurrentFieldName : pFieldsToExport){
			Field lField = pCdsToExport.fieldByName(lCurrentFieldName);
			FieldDef.DataTypeField lDataTypeField = lField.getFieldDef().myDataTypeField;
			switch(lDataTypeField) {
				case dtfInteger: lValue = String.valueOf(lField.asInteger()); break;
				case dtfFloat: lValue = String.valueOf(lField.asFloat()); break;
				default: lValue = lField.asString().replace("\r\n", "||").replace("\n", "||").replace("\r", "||"); break;
			}
			if(lValue == null){
				lValue = "";
			}
			
			//Je remplace chaque caractère guillemet par un double caractère guillemet qui servira de caractère d'échappement
			lValue = lValue.replace(lCharGuillemet, lCharDoubleGuillemet);
			pContentFile.append(lCharGuillemet).append(lValue).append(lCharGuillemet).append(";");
		}
		pContentFile.append("\r\n");
	}
	    
}
