package fr.ralrevex.android.fwk.utilitaires;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads into a table a file in the format Export writes: a header line of column names, then one
 * line per row, each value in double quotes ("" inside a value stands for one quote), every value
 * followed by ';'. Blank lines are skipped; an empty value is stored as NULL.
 */
public class Import {

	/**
	 * Reads pReader and inserts its rows into pTableName, in one transaction.
	 *
	 * @throws IOException when a line does not hold as many values as the header has columns
	 */
	public void ImportData(Reader pReader, String pTableName, SQLiteDatabase pDb) throws IOException {
		BufferedReader lReader = new BufferedReader(pReader);
		String lLine = lReader.readLine();
		while (lLine != null && lLine.trim().isEmpty()) {
			lLine = lReader.readLine();
		}
		if (lLine == null) {
			return;
		}
		// A file saved with a byte order mark starts with it
		if (lLine.charAt(0) == '\uFEFF') {
			lLine = lLine.substring(1);
		}
		List<String> lColumns = splitLine(lLine);
		StringBuilder lSql = new StringBuilder("INSERT INTO ").append(pTableName).append(" (");
		StringBuilder lParams = new StringBuilder();
		for (int i = 0; i < lColumns.size(); i++) {
			lSql.append(i == 0 ? "" : ",").append(lColumns.get(i).trim());
			lParams.append(i == 0 ? "?" : ",?");
		}
		lSql.append(") VALUES (").append(lParams).append(')');

		SQLiteStatement lStatement = pDb.compileStatement(lSql.toString());
		pDb.beginTransaction();
		try {
			int lNoLine = 1;
			while ((lLine = lReader.readLine()) != null) {
				lNoLine++;
				if (lLine.trim().isEmpty()) {
					continue;
				}
				List<String> lValues = splitLine(lLine);
				if (lValues.size() != lColumns.size()) {
					throw new IOException(pTableName + " ligne " + lNoLine + " : " + lValues.size() + " valeurs pour " + lColumns.size() + " colonnes");
				}
				lStatement.clearBindings();
				for (int i = 0; i < lValues.size(); i++) {
					String lValue = lValues.get(i);
					if (lValue.isEmpty()) {
						lStatement.bindNull(i + 1);
					} else {
						lStatement.bindString(i + 1, lValue);
					}
				}
				lStatement.executeInsert();
			}
			pDb.setTransactionSuccessful();
		} finally {
			pDb.endTransaction();
			lStatement.close();
		}
	}

	/** Values of a line: "a";"b""c";d; gives [a, b"c, d]. The ';' after the last value is optional. */
	static List<String> splitLine(String pLine) throws IOException {
		List<String> lValues = new ArrayList<String>();
		StringBuilder lValue = new StringBuilder();
		int i = 0;
		int lLength = pLine.length();
		while (i < lLength) {
			lValue.setLength(0);
			if (pLine.charAt(i) == '"') {
				i++;
				while (true) {
					if (i >= lLength) {
						throw new IOException("Guillemet non fermé : " + pLine);
					}
					char c = pLine.charAt(i++);
					if (c == '"') {
						if (i < lLength && pLine.charAt(i) == '"') {
							lValue.append('"');
							i++;
						} else {
							break;
						}
					} else {
						lValue.append(c);
					}
				}
				if (i < lLength && pLine.charAt(i) != ';') {
					throw new IOException("';' attendu après une valeur : " + pLine);
				}
			} else {
				while (i < lLength && pLine.charAt(i) != ';') {
					lValue.append(pLine.charAt(i++));
				}
			}
			lValues.add(lValue.toString());
			i++; // the ';'
		}
		return lValues;
	}
}
