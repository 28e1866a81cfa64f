package fr.ralrevex.android.fwk.clientdataset;

import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;

/**
 * Definition of a column of a ClientDataSet: its name, data type (which decides how the value is
 * formatted and checked), kind (read from the query, or calculated by onCalcFields) and display
 * options.
 */
public class FieldDef implements Serializable {

	private static final long serialVersionUID = 4712367431220855291L;

	/** Data type of a field; each one works through its DataTypeFieldImpl. */
	public enum DataTypeField {
		dtfString(DataTypeFieldImpl.STRING_TYPE_IMPL),
		dtfInteger(DataTypeFieldImpl.INTEGER_TYPE_IMPL),
		dtfFloat(DataTypeFieldImpl.FLOAT_TYPE_IMPL),
		dtfDate(DataTypeFieldImpl.DATE_TYPE_IMPL),
		dtfDateTime(DataTypeFieldImpl.DATETIME_TYPE_IMPL);

		private final DataTypeFieldImpl _myImpl;

		DataTypeField(DataTypeFieldImpl pImpl) {
			_myImpl = pImpl;
		}

		/** The value of the field as it is displayed. */
		public String manageFormat(Field pField) {
			return _myImpl.manageFormat(pField);
		}

		/** Reports (without refusing it) a value that does not fit the type. */
		public void manageCorrectFormat(Context pContext, String pValue) {
			_myImpl.manageCorrectFormat(pContext, pValue);
		}

		public String manageValueFromCursor(Cursor pCursor, int pI) {
			return _myImpl.manageValueFromCursor(pCursor, pI);
		}
	}

	/** tfData: a column of the query; ftCalculated: filled by OnClientDataSetListener.onCalcFields. */
	public enum TypeField {
		tfData, ftCalculated
	}

	/**
	 * Hooks on the values of a field. The defaults change nothing, so a subclass overrides only
	 * what it needs.
	 */
	public static class OnFieldListener {
		/** Text shown for the value (pText is the formatted value, pRow its row). */
		public String onGetText(String pText, Row pRow) {
			return pText;
		}

		/** Value stored for a text entered through set_StringValue. */
		public String onSetText(String pText) {
			return pText;
		}

		/** Returns false to refuse the new value. */
		public boolean onBeforeValueChanged(Context pContext, String pNewValue) {
			return true;
		}

		/** Called once the new value is stored. */
		public void onAfterValueChanged(Context pContext) {
		}
	}

	public String myFieldName;
	public DataTypeField myDataTypeField = DataTypeField.dtfString;
	public TypeField myTypeField = TypeField.tfData;
	/** Number of decimals shown, -1 for the value as stored */
	public int myNbDecimal = -1;
	/** A required numeric field turns an empty entry into 0 */
	public boolean myIsNotEmpty = false;
	/** Adds the currency symbol after a numeric value */
	public boolean _myIsShowCurrency = false;
	/** The text asBool() reads as true (set_BoolValue writes "true"/"false") */
	public String _myDefaultTrue = "true";
	public transient OnFieldListener onFieldListener;
	private boolean _myIsFieldExported = true;

	public FieldDef(String pFieldName) {
		this.myFieldName = pFieldName;
	}

	public FieldDef(String pFieldName, DataTypeField pDataTypeField) {
		this(pFieldName);
		this.myDataTypeField = pDataTypeField;
	}

	/** Whether Export.ExportCDSInFile writes this field (true unless set otherwise). */
	public boolean getIsFieldExported() {
		return _myIsFieldExported;
	}

	public void setIsFieldExported(boolean pIsFieldExported) {
		_myIsFieldExported = pIsFieldExported;
	}
}
