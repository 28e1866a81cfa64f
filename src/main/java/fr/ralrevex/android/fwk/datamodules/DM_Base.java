package fr.ralrevex.android.fwk.datamodules;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import fr.ralrevex.android.fwk.utilitaires.DataBaseHelper;

/**
 * Base of the data modules: the context the data sets are built with, and the database.
 */
public class DM_Base {

	protected Context myContext;

	public DM_Base(Context pContext) {
		myContext = pContext;
	}

	/** The application database (created from the assets on first use). */
	public SQLiteDatabase getDB() {
		return DataBaseHelper.getDatabase(myContext);
	}
}
