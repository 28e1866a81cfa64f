package fr.ralrevex.android.fwk.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import fr.ralrevex.android.fwk.clientdataset.ClientDataSet;
import fr.ralrevex.android.fwk.clientdataset.FieldDef;
import fr.ralrevex.android.fwk.clientdataset.Row;

import java.util.HashMap;
import java.util.Map;

/**
 * Lie l'enregistrement courant d'un ClientDataSet aux vues d'un conteneur dont le tag est le nom
 * d'un champ, dans les deux sens : les vues suivent le data set (valeur écrite par le code,
 * changement d'enregistrement courant), et une saisie de l'utilisateur est écrite dans le champ,
 * sauf si ManageCDSOnChangeWidget l'a traitée (retour true). Un EditText écrit toujours sa valeur
 * dans le champ quand il perd le focus.
 */
public class Adapter_Base implements ClientDataSet.OnDataSetChangeListener {

	protected final Context _myContext;
	protected final ClientDataSet _myClientDataSet;
	protected final ViewGroup _myContainer;
	private final Map<String, View> _myWidgets = new HashMap<String, View>();
	private boolean _myIsShowing = false;

	public Adapter_Base(Context pContext, ClientDataSet pClientDataSet, ViewGroup pContainer) {
		_myContext = pContext;
		_myClientDataSet = pClientDataSet;
		_myContainer = pContainer;
	}

	/** Lie les vues du conteneur aux champs et affiche l'enregistrement courant */
	public void connect() {
		for (FieldDef lFieldDef : _myClientDataSet.myFieldsDef) {
			View lWidget = _myContainer.findViewWithTag(lFieldDef.myFieldName);
			if (lWidget != null) {
				_myWidgets.put(lFieldDef.myFieldName, lWidget);
				AdapterAncestor.listenWidget(lWidget, new AdapterAncestor.WidgetChange() {
					@Override
					public void onWidgetChanged(View pWidget, boolean pIsEnd) {
						onUserChange(pWidget, (String) pWidget.getTag(), pIsEnd);
					}
				});
			}
		}
		_myClientDataSet.addOnDataSetChangeListener(this);
		onCurrentRowChanged();
	}

	/** Retourne true si la sous-classe a traité elle-même la saisie dans le widget */
	protected boolean ManageCDSOnChangeWidget(View pWidget, String pFieldName) {
		return false;
	}

	private void onUserChange(View pWidget, String pFieldName, boolean pIsEnd) {
		Row lRow = _myClientDataSet.getCurrentRow();
		if (_myIsShowing || lRow == null) {
			return;
		}
		if (!pIsEnd && ManageCDSOnChangeWidget(pWidget, pFieldName)) {
			return;
		}
		if (AdapterAncestor.isSameValue(pWidget, lRow.fieldByName(pFieldName))) {
			return;
		}
		if (_myClientDataSet.getState() == ClientDataSet.CDS_State.BROWSE) {
			_myClientDataSet.Edit();
		}
		AdapterAncestor.writeField(pWidget, lRow.fieldByName(pFieldName));
	}

	private void show(String pFieldName, View pWidget) {
		Row lRow = _myClientDataSet.getCurrentRow();
		_myIsShowing = true;
		try {
			AdapterAncestor.showField(pWidget, lRow == null ? null : lRow.fieldByName(pFieldName));
		}
		finally {
			_myIsShowing = false;
		}
	}

	@Override
	public void onRowsChanged() {
	}

	@Override
	public void onCurrentRowChanged() {
		for (Map.Entry<String, View> lEntry : _myWidgets.entrySet()) {
			show(lEntry.getKey(), lEntry.getValue());
		}
	}

	@Override
	public void onValueChanged(String pFieldName, String pValue) {
		View lWidget = _myWidgets.get(pFieldName);
		if (lWidget != null) {
			show(pFieldName, lWidget);
		}
	}
}
