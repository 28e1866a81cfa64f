package fr.ralrevex.android.fwk.clientdataset;

import android.os.Looper;

import fr.ralrevex.android.fwk.singleton.ContextLGI;
import fr.ralrevex.android.fwk.utilitaires.DialogUtils;
import fr.ralrevex.android.fwk.utilitaires.Utils;

import java.io.Serializable;

/**
 * One cell of a Row. It holds the current value and the value it had at the last memorize, which
 * is used to roll back.
 */
public class Field implements Serializable {

	// region Fields

	private static final long serialVersionUID = -4865343933794338774L;
	FieldDef myFieldDef;
	String myFieldValue;
	String myOldFieldValue;
	private Row _myParentRow;
	private final ClientDataSet _myCDS;

	// endregion
	
	// region Constructor and Assessor

	public Field(FieldDef pFieldDef, String pFieldValue, Row pParentRow, ClientDataSet pCDS) {
		this.myFieldDef = pFieldDef;
		this.myFieldValue = pFieldValue;
		// The old value starts equal to the current one, so a freshly built field counts as
		// unmodified.
		this.myOldFieldValue = pFieldValue;
		this._myParentRow = pParentRow;
		this._myCDS = pCDS;
	}

	// endregion
	
	// region integer
	
	// get
	
	public int asInteger() {
		int lValue;

		try {
			// Parsed as a double then truncated, so "12.7" and "12.0" both give 12. Unparsable
			// text or null gives 0.
			lValue = (int) Double.parseDouble(this.myFieldValue);
		}
		catch (NumberFormatException | NullPointerException e) {
			Utils.printStackTrace(e);
			lValue = 0;
		}
		
		return lValue;
	}
	
	// set
	
	public void set_IntegerValue(int pFieldValue) {
        changeValue(Integer.toString(pFieldValue));
	}
	
	// endregion
	
	// region Float
	
	// get
	
	public float asFloat() {
        float lValue;

        try {
            lValue = Float.parseFloat(this.myFieldValue);
        }
        catch (NumberFormatException | NullPointerException e) {
            Utils.printStackTrace(e);
            lValue = 0;
        }

        return lValue;
    }
	
	public String asValue() {
		return this.myFieldValue;
	}
	
	// set
	
	public void set_FloatValue(float pFieldValue) {
        changeValue(Float.toString(pFieldValue));
	}
	
	// endregion
	
	// region Date
	
	// get
	
	public String asDate() {
		return this.myFieldValue;
	}
	
	// set
	
	public void set_DateValue(String pFieldValue) {
		changeValue(pFieldValue);
	}
	
	// endregion
	
	// region String
	
	// get
	
	public String asString() {
		String lReturn = "";
		
		if (this.myFieldValue != null) {
			try {
				// If decimal formatting throws, the raw value is shown instead.
				lReturn = this.myFieldDef.myDataTypeField.manageFormat(this);
			}
			catch (NumberFormatException e) {
				Utils.printStackTrace(e);
				if (Looper.myLooper() == Looper.getMainLooper()) {
					DialogUtils.ShowMessage("Erreur", "Format d'affichage décimal incorrect pour le champ : " + this.myFieldDef.myFieldName, this._myCDS.myContext);
				}
				else {
					Utils.printError("Format d'affichage décimal incorrect pour le champ : " + this.myFieldDef.myFieldName);
				}
				
				lReturn = this.myFieldValue;
			}
		}
		
		// On vérifie si ça contient un listener
		if (this.myFieldDef.onFieldListener != null) {
			// The listener rewrites the text before the currency check, so the symbol is added
			// only if its result is numeric.
			lReturn = this.myFieldDef.onFieldListener.onGetText(lReturn, this._myParentRow);
		}

		// si on doit ajouter le symbole monétaire
        if (this.myFieldDef._myIsShowCurrency) {
            // on vérifie que la valeur soit numérique
            try {
                // For example "12.50" becomes "12.50 " followed by the configured symbol.
                // Non-numeric text is left as is.
                Float.parseFloat(lReturn);
                // ajout du symbole
                lReturn += " " + ContextLGI.getInstance().myCurrencySymbol;

            } catch (java.lang.NumberFormatException exp) {
                Utils.printStackTrace(exp);
            }
        }

		return lReturn;
	}
	
	// set
	
	public void set_StringValue(String pFieldValue) {
		// On vérifie si ça contient un listener
		if (this.myFieldDef.onFieldListener != null) {
			pFieldValue = this.myFieldDef.onFieldListener.onSetText(pFieldValue);
		}
		
		// The listener runs first. Date and date-time text is then converted to SQLite format
		// before storing.
		changeValue((this.myFieldDef.myDataTypeField == FieldDef.DataTypeField.dtfDate || this.myFieldDef.myDataTypeField == FieldDef.DataTypeField.dtfDateTime) ? Utils.TransDateToSQliteFormat(pFieldValue) : pFieldValue);
	}
	
	// endregion
	
	// region copyValue

	public void copyValue(String pValue) {
		// Writes directly: no listener, no state check, no validation, and the old value is not
		// touched.
		this.myFieldValue = pValue;
	}
	
	// endregion
	
	// region Bool
	
	// get

	public boolean asBool() {
		// True only when the text equals the definition's true value, which set_BoolValue(true)
		// stores.
		return this.myFieldValue.equals(this.myFieldDef._myDefaultTrue);
	}
	
	// set
	
	public void set_BoolValue(boolean pFieldValue) {
        changeValue(pFieldValue ? this.myFieldDef._myDefaultTrue : String.valueOf(pFieldValue));

	}
	
	// endregion
	
	// region changeValue
	
	private void changeValue(String pValue) {		
		// On vérifie que la valeur est bien différente
		if (((this.myFieldValue != null) && (!this.myFieldValue.equals(pValue))) || ((this.myFieldValue == null) && (pValue != null))) {
			// On vérifie si ça contient un listener
			boolean lChanged = true;
			// The listener can veto the change before any state check runs.
			if (this.myFieldDef.onFieldListener != null) {
				lChanged = this.myFieldDef.onFieldListener.onBeforeValueChanged(this._myCDS.myContext, pValue);
			}
			
			if (lChanged) {
				// Pendant le remplissage seuls les champs calculés sont modifiables, sinon on vérifie qu'on n'est pas en mode browse
				if (this._myCDS.myIsInFill) {
					// While the dataset is filling, only calculated fields may be written. Other
					// writes are refused and nothing is stored.
					if (this.myFieldDef.myTypeField != FieldDef.TypeField.ftCalculated) {
						if (Looper.myLooper() == Looper.getMainLooper()) {
							DialogUtils.ShowMessage("Erreur", "Impossible de modifier champ non calculé pendant le remplissage", this._myCDS.myContext);
						}
						else {
							Utils.printError("Impossible de modifier champ non calculé pendant le remplissage");
						}
						
						Utils.printStackTrace();
						return;
					}
				}
				else {
					// Outside filling, writes are refused in BROWSE state.
					if (this._myCDS.myState == ClientDataSet.CDS_State.BROWSE) {
						if (Looper.myLooper() == Looper.getMainLooper()) {
							DialogUtils.ShowMessage("Erreur", "Impossible de modifier un ClientDataSet en mode Browse", this._myCDS.myContext);
						}
						else {
							Utils.printError("Impossible de modifier un ClientDataSet en mode Browse");
						}
						
						Utils.printStackTrace();
						return;
					}
				}

				// A required integer or float field turns an empty string into "0" or "0.0".
				if (this.myFieldDef.myIsNotEmpty && "".equals(pValue)) {
					switch (this.myFieldDef.myDataTypeField) {
					case dtfInteger:
						pValue = Integer.toString(0);
						break;
					case dtfFloat:
						pValue = Float.toString(0F);
						break;
					default:
						break;
					}
				}

				// This only reports bad input. The value is assigned in every case.
				this.myFieldDef.myDataTypeField.manageCorrectFormat(this._myCDS.myContext, pValue);

				// On appelle cette fonction qui assigne la valeur au champ et appelle la méthode onAfterValueChanged
				fullOnValueCDSChanged(pValue);
			}
		}
	}
	
	// endregion
	
	// region getFieldName
	
	public String getFieldName() {
		return this.myFieldDef.myFieldName;
	}
	
	// endregion
	
	// region setFieldName
	
	public void setFieldName(String pFieldName) {
		this.myFieldDef.myFieldName = pFieldName;
	}
	
	// endregion
	
	// region getFieldDef
	
	public FieldDef getFieldDef() {
		return this.myFieldDef;
	}
	
	// endregion
	
	// region fullOnValueCDSChanged
	
	// Cette fonction appelle la méthode onAfterValueChanged ; elle assigne aussi la valeur au champs
	public void fullOnValueCDSChanged(String pValue) {		
		// On assigne la valeur au champs
		this.myFieldValue = pValue;
				
		// Appel du listener onAfterValueChanged s'il existe
		if (this.myFieldDef.onFieldListener != null) {
			this.myFieldDef.onFieldListener.onAfterValueChanged(this._myCDS.myContext);
		}
		
		// The dataset is notified last, after the field listener.
		this._myCDS.fullOnValueCDSChanged(this.myFieldValue, this.myFieldDef.myFieldName);
	}

	// endregion
	
	// region MemorizeOldValue
	
	void MemorizeOldValue() {
		// Makes the current value the rollback baseline.
		this.myOldFieldValue= this.myFieldValue;
	}

	// endregion
	
	public Field copy(Row pRow) {
		// The copy shares the FieldDef. Its old value becomes the current value, so pending
		// changes are not carried over.
		return new Field(this.myFieldDef, this.myFieldValue, pRow, pRow._myCDS);
	}
	
	public String getOldValue() {
		return this.myOldFieldValue;
	}
	
	@Override
	public String toString() {
		return this.myFieldDef.myFieldName + " : " + this.myFieldValue;
	}

}
