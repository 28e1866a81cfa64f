/*
 * Holds one Field for each field definition of a ClientDataSet, in definition order. A row is
 * built in one of three ways: eagerly from the cursor's current position, with empty values, or
 * lazily from a DelegateCursor position that wakeIfLazy reads on first access. Every accessor
 * calls wakeIfLazy before touching the fields. Calculated fields are filled by the data set
 * listener's onCalcFields after the other fields exist, and their old values are then aligned with
 * the new ones. MemorizeOldValuesFields records old values, and AssignedOldValuesFields writes
 * them back through Field.fullOnValueCDSChanged.
 */
package fr.ralrevex.android.fwk.clientdataset;

import android.database.Cursor;
import android.os.Looper;

import fr.ralrevex.android.fwk.R;
import fr.ralrevex.android.fwk.exception.CustomError;
import fr.ralrevex.android.fwk.exception.CustomErrorInvalidData;
import fr.ralrevex.android.fwk.utilitaires.DialogUtils;
import fr.ralrevex.android.fwk.utilitaires.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Row implements Serializable {

	// region Fields

	private static final long serialVersionUID = 8099228104588106233L;

	/**
	 * Null for a lazy row until wakeIfLazy fills it.
	 */
	private Field[] _myFields;
	protected final ClientDataSet _myCDS;

	private transient DelegateCursor _myDelegateCursor;
	private int _myPosInCursor;

    // endregion
	
	// region Constructor

	public Row(ClientDataSet pCDS, Cursor pCursor, ArrayList<FieldDef> pFieldsDef, ArrayList<Integer> pListIdxColumn) {
		this(pCDS);

		// With no definitions, the row is sized from the cursor's columns, and the caller's
		// definition list is filled below.
		this._myFields = new Field[(!pFieldsDef.isEmpty()) ? pFieldsDef.size() : pCursor.getColumnCount()];

		Boolean lExistCalculatedField = false;

		if (!pFieldsDef.isEmpty()) {
			for (int j = 0, lNbFieldsDef = pFieldsDef.size(); j < lNbFieldsDef; j++) {
				FieldDef lFieldDef = pFieldsDef.get(j);

				if (lFieldDef.myTypeField == FieldDef.TypeField.tfData) {
					String lValue = "";

					// pListIdxColumn runs parallel to pFieldsDef and gives the cursor column for
					// definition j.
					int lIdxField = pListIdxColumn.get(j);
					String lCursorGetString = pCursor.getString(lIdxField);

					switch (lFieldDef.myDataTypeField) {
					case dtfFloat:
						// Null or empty text stays "". Any other value is read again as a float,
						// so a stored "2" becomes "2.0".
						if ((lCursorGetString != null) && (!lCursorGetString.equals("")) ) {
							lValue = String.valueOf(pCursor.getFloat(lIdxField));
						}
						break;
					case dtfInteger:
						if ((lCursorGetString != null) && (!lCursorGetString.equals("")) ) {
							lValue = String.valueOf(pCursor.getInt(lIdxField));
						}
						break;
					default:
						// A null column becomes "". Other data types keep the raw text.
						if (lCursorGetString != null) {
							lValue = lCursorGetString;
						}
						break;
					}

					this._myFields[j] = new Field(lFieldDef, lValue, this, this._myCDS);
				}
				else {
					if (lFieldDef.myTypeField == FieldDef.TypeField.ftCalculated) {
						lExistCalculatedField = true;
					}
					
					// Non-data fields start empty. Calculated ones are filled by
					// ManageCalculatedFields below.
					this._myFields[j] = new Field(lFieldDef, "", this, this._myCDS);
				}
			}
		}
		else {
			// Fill list of fields from cursor
			String[] lColumnNames = pCursor.getColumnNames();
			for (int i = 0; i < lColumnNames.length; i++) {
				FieldDef lFieldDef = new FieldDef(lColumnNames[i]);
				// The caller's list is extended here, so it is no longer empty after this row.
				pFieldsDef.add(lFieldDef);
				// Unlike the branch above, a null column stays null here.
				this._myFields[i] = new Field(lFieldDef, pCursor.getString(i), this, this._myCDS);
			}
		}

		if (lExistCalculatedField) {
			// This runs only after every field exists, so the listener can read any of them.
			ManageCalculatedFields();
		}
	}
	
	
	/**
	 * Création avec champs non chargés
	 */
	public Row(ClientDataSet pCDS, ArrayList<FieldDef> pFieldsDef) {
		this(pCDS);
		
		int lSize = pFieldsDef.size();
		this._myFields = new Field[lSize];
		
		if (lSize > 0) {
			boolean lExistCalculatedField = false;
			for (int i=0; i < lSize; i++) {
				FieldDef lFieldDef = pFieldsDef.get(i);
				
				if (lFieldDef.myTypeField == FieldDef.TypeField.ftCalculated) {
					lExistCalculatedField = true;
				}
				
				this._myFields[i] = new Field(lFieldDef, "", this, this._myCDS);
			}
			
			if (lExistCalculatedField) {
				ManageCalculatedFields();
			}
		}
	}
	
	/**
	 * Construction de base de la ligne
	 */
	private Row(ClientDataSet pCDS) {
		this._myCDS = pCDS;
	}
	
	// Lazy creation
	public static Row createLazy(ClientDataSet pCDS, DelegateCursor pDelegateCursor, int pPosInCursor) {
		Row lRow = new Row(pCDS);
		lRow._myDelegateCursor = pDelegateCursor;
		lRow._myPosInCursor = pPosInCursor;
		return lRow;
	}
	
	// endregion
	
	// region fieldByName

	public Field fieldByName(String pFieldName) {
		wakeIfLazy();

		// Linear, case-sensitive scan. With duplicate names, the first match wins.
		for (Field lField : this._myFields) {
			if (lField.getFieldName().equals(pFieldName)) {
				return lField;
			}
		}

		// An unknown name is reported, and null is returned, so callers must handle null.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			DialogUtils.ShowMessage(this._myCDS.myContext.getResources().getString(R.string.Title_CustomError), "FieldName non trouvé" + pFieldName, this._myCDS.myContext);
		}
		else {
			Utils.printError("FieldName non trouvé" + pFieldName);
		}
		Utils.printStackTrace();
		return null;

	}
	
	// endregion
	
	// region ManageCalculatedFields
	
	private void ManageCalculatedFields() {
		// Without a listener nothing happens, including the old-value alignment.
		if (this._myCDS.onClientDataSetListener != null) {
			try {
				this._myCDS.onClientDataSetListener.onCalcFields(this);
			}
			catch (CustomError e) {
				// The error is shown only on the main thread. Either way, the old-value alignment
				// below still runs.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					DialogUtils.ShowMessage(this._myCDS.myContext.getResources().getString(R.string.Title_CustomError), e.getMessage(), this._myCDS.myContext);
				}
				Utils.printStackTrace(e);
			}
			catch (CustomErrorInvalidData e) {
				if (Looper.myLooper() == Looper.getMainLooper()) {
					DialogUtils.ShowMessage(this._myCDS.myContext.getResources().getString(R.string.Title_CustomErrorInvalidData), e.getMessage(), this._myCDS.myContext);
				}
				Utils.printStackTrace(e);
			}
	
			for (Field lField : this._myFields) {
				if (lField.myFieldDef.myTypeField == FieldDef.TypeField.ftCalculated) {
					// Aligning old and current values keeps computed values from counting as
					// edits, so AssignedOldValuesFields will not rewrite them.
					lField.myOldFieldValue = lField.myFieldValue;
				}
			}
		}
	}
	
	// endregion
	
	// region MemorizeOldValuesFields
	
	void MemorizeOldValuesFields() {
		wakeIfLazy();

		for (Field lField : this._myFields) {
			lField.myOldFieldValue = lField.myFieldValue;
		}
	}
	
	// endregion
	
	// region AssignedOldValuesFields

	void AssignedOldValuesFields() {
		wakeIfLazy();

		for (Field lField : this._myFields) {
			// A null-safe inequality, the same test Field.changeValue uses.
			if (((lField.myFieldValue != null) && (!lField.myFieldValue.equals(lField.myOldFieldValue))) || ((lField.myFieldValue == null) && (lField.myOldFieldValue != null))) {
				// Writing back through fullOnValueCDSChanged notifies the listeners and the data
				// set. It skips changeValue's veto, state and format checks.
				lField.fullOnValueCDSChanged(lField.myOldFieldValue);
			}
		}
	}
	
	// endregion
	
	// region oldFieldByName
	
	String oldFieldByNameValue(String pFieldName) {
		wakeIfLazy();

		for (Field lField : this._myFields) {
			if (lField.getFieldName().equals(pFieldName)) {
				return lField.myOldFieldValue;
			}
		}

		if (Looper.myLooper() == Looper.getMainLooper()) {
			DialogUtils.ShowMessage(this._myCDS.myContext.getResources().getString(R.string.Title_CustomError), "FieldName non trouvé" + pFieldName, this._myCDS.myContext);
		}
		else {
			Utils.printError("FieldName non trouvé" + pFieldName);
		}
		
		Utils.printStackTrace();
		// Unlike fieldByName, an unknown name gives "" rather than null.
		return "";
	}
	
	// endregion
	
	protected void wakeIfLazy() {
		// Runs once. The delegate is cleared at the end, so later calls return at once.
		if (this._myFields == null && this._myDelegateCursor != null) {
			final List<FieldDef> lFieldsDef = this._myCDS.myFieldsDef;
			final int[] lColumnIndexes = this._myDelegateCursor.myColumnIndexes;
			final Cursor lCursor = this._myDelegateCursor.myCursor;
			// The cursor may sit anywhere, so it is moved to this row's position before reading.
			lCursor.moveToPosition(this._myPosInCursor);
			
			int lSize = lColumnIndexes.length;
			this._myFields = new Field[lSize];
			
			boolean lExistCalculatedField = false;
			
			// Goes from last to first. Each index is written once, so the order does not change
			// the result.
			for (int i = lSize; --i >= 0;) {
				FieldDef lFieldDef = lFieldsDef.get(i);
				String lValue = null;
				switch (lFieldDef.myTypeField) {
				case tfData:
					int lIdx = lColumnIndexes[i];
					try {
						// An index of -1 means the column is missing from the cursor. It is
						// reported, and the field falls back to "".
						if (lIdx == -1) {
							throw new CustomErrorInvalidData("Le champ '" + lFieldDef.myFieldName + "' (" + i + ") n'existe pas dans le curseur.");
						}
						lValue = lCursor.getString(lIdx);
						if ((lValue != null) && (!lValue.isEmpty()) ) {
							switch (lFieldDef.myDataTypeField) {
							case dtfFloat:
								lValue = Float.toString(lCursor.getFloat(lIdx));
								break;
							case dtfInteger:
								lValue = Integer.toString(lCursor.getInt(lIdx));
								break;
							default:
								break;
							}
						}
					}
					catch (CustomErrorInvalidData e) {
						if (Looper.myLooper() == Looper.getMainLooper()) {
							DialogUtils.ShowMessage(this._myCDS.myContext.getString(R.string.Title_CustomErrorInvalidData), e.getMessage(), this._myCDS.myContext);
						}
						Utils.printStackTrace(e);
					}
					break;
				case ftCalculated:
					lExistCalculatedField = true;
					break;
				default:
					break;
				}
				// A null column, a missing column and non-data fields all end as "".
				if (lValue == null) {
					lValue = "";
				}

				this._myFields[i] = new Field(lFieldDef, lValue, this, this._myCDS);
			}
			
			if (lExistCalculatedField) {
				// On dit au CDS qu'on remplit la ligne, afin que les setteurs autorisent l'écriture sur champ de type 'ftCalculé'
				this._myCDS.myIsInFill = true;
				ManageCalculatedFields();
				// On dit au CDS qu'on s'arrête de remplir
				this._myCDS.myIsInFill = false;
			}

			// The delegate is notified before the reference is dropped.
			this._myDelegateCursor.onLazyRowFilled();
			this._myDelegateCursor = null;
		}
	}
	
	public Row copy(ClientDataSet pCDS) {
		Row lRow = new Row(pCDS);
		if (this._myFields != null) {
			lRow._myFields = new Field[this._myFields.length];
			for (int i = 0; i < this._myFields.length; i++) {
				// Field.copy sets the old value equal to the current value, so unsaved edits in
				// the source row do not count as changes in the copy.
				lRow._myFields[i] = this._myFields[i].copy(lRow);
			}
		} else {
			// An unfilled row's copy shares the same delegate and position and fills itself on its
			// own first access.
			lRow._myDelegateCursor = this._myDelegateCursor;
			lRow._myPosInCursor = this._myPosInCursor;
		}
		return lRow;
	}
	
}
