package fr.ralrevex.android.fwk.clientdataset;

import android.database.Cursor;

import java.util.List;

/**
 * The cursor behind the lazy rows of one ClientDataSet.lazyFill / lazyFillMore: each lazy row
 * reads its values from it on first access (Row.wakeIfLazy). myColumnIndexes gives, for each field
 * definition, its column in the cursor (-1: none, as for calculated fields). The cursor is closed
 * once every row has been read, or when the data set drops its rows.
 */
public class DelegateCursor {

	public final Cursor myCursor;
	public final int[] myColumnIndexes;
	private int _myNbRowsToFill;

	DelegateCursor(Cursor pCursor, List<FieldDef> pFieldsDef) {
		myCursor = pCursor;
		myColumnIndexes = new int[pFieldsDef.size()];
		for (int i = 0; i < myColumnIndexes.length; i++) {
			FieldDef lFieldDef = pFieldsDef.get(i);
			myColumnIndexes[i] = (lFieldDef.myTypeField == FieldDef.TypeField.tfData) ? pCursor.getColumnIndex(lFieldDef.myFieldName) : -1;
		}
		_myNbRowsToFill = pCursor.getCount();
	}

	/** A row has read its values: the last one closes the cursor. */
	void onLazyRowFilled() {
		if (--_myNbRowsToFill <= 0) {
			close();
		}
	}

	void close() {
		if (!myCursor.isClosed()) {
			myCursor.close();
		}
	}
}
