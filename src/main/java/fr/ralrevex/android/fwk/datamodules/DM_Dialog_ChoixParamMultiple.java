package fr.ralrevex.android.fwk.datamodules;

import android.content.Context;
import android.text.TextUtils;

import fr.ralrevex.android.fwk.adapters.ListAdapterAncestorSearch_ClientDataSet.SearchType;
import fr.ralrevex.android.fwk.clientdataset.ClientDataSet;
import fr.ralrevex.android.fwk.clientdataset.FieldDef;

import java.util.Map;

/**
 * Données des dialogues de choix de paramètres : les champs demandés de la table, et le champ
 * calculé booléen MYFIELD_ISCHECKED (ligne cochée).
 */
public class DM_Dialog_ChoixParamMultiple extends DM_Base {

	public ClientDataSet myClientDataSet;
	private final String _myTableName;
	private final Map<String, SearchType> _myFieldsNames;
	private final String _myOrderField;

	public DM_Dialog_ChoixParamMultiple(Context pContext, String pTableName, Map<String, SearchType> pFieldsNames) {
		this(pContext, pTableName, pFieldsNames, null);
	}

	/** pOrderField : champ de tri des lignes (null : ordre de la table) */
	public DM_Dialog_ChoixParamMultiple(Context pContext, String pTableName, Map<String, SearchType> pFieldsNames, String pOrderField) {
		super(pContext);
		_myTableName = pTableName;
		_myFieldsNames = pFieldsNames;
		_myOrderField = pOrderField;
	}

	/** Charge les lignes de la table ; pFilter : condition SQL sur la table (null ou vide : toutes) */
	public void activateCDS(String pFilter) {
		if (myClientDataSet == null) {
			myClientDataSet = new ClientDataSet(myContext);
			myClientDataSet.mySqlTable = _myTableName;
			for (String lFieldName : _myFieldsNames.keySet()) {
				myClientDataSet.myFieldsDef.add(new FieldDef(lFieldName));
			}
			FieldDef lChecked = new FieldDef("MYFIELD_ISCHECKED");
			lChecked.myTypeField = FieldDef.TypeField.ftCalculated;
			myClientDataSet.myFieldsDef.add(lChecked);
		}
		String lQuery = "SELECT " + TextUtils.join(", ", _myFieldsNames.keySet()) + " FROM " + _myTableName;
		if (pFilter != null && !pFilter.isEmpty()) {
			lQuery += " WHERE " + pFilter;
		}
		if (_myOrderField != null && !_myOrderField.isEmpty()) {
			lQuery += " ORDER BY " + _myOrderField;
		}
		myClientDataSet.lazyFill(lQuery);
	}
}
