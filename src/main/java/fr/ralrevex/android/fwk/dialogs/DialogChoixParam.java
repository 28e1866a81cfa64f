/*
 * Single-choice list over a table: newInstance stores the table, requested fields, sort field, row
 * layout, title, filter and button visibility on the instance, and onViewCreated uses them to load
 * the rows and bind them to a searchable adapter. A click on a row's ROW_CLICK widget reads each
 * requested field from the adapter's data set and passes the values to select; the Aucun button
 * passes the same keys with empty strings. select calls the listener when one is set and always
 * dismisses the dialog, and any other click only dismisses it.
 */
package fr.ralrevex.android.fwk.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import fr.ralrevex.android.fwk.R;
import fr.ralrevex.android.fwk.adapters.ListAdapterAncestorSearch_ClientDataSet;
import fr.ralrevex.android.fwk.adapters.ListAdapterAncestorSearch_ClientDataSet.SearchType;
import fr.ralrevex.android.fwk.adapters.ListAdapterAncestor_ClientDataSet;
import fr.ralrevex.android.fwk.datamodules.DM_Dialog_ChoixParamMultiple;
import fr.ralrevex.android.fwk.fragments.DialogFragmentFWK;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialogue de choix d'un paramètre (pendant à choix unique de Dialog_ChoixParamMultiple) : liste
 * les lignes de la table, filtrées par la recherche ; un clic sur une ligne passe ses valeurs (champ
 * -> texte) à onSelect, "Aucun" passe des valeurs vides, puis le dialogue se ferme.
 */
public class DialogChoixParam extends DialogFragmentFWK implements View.OnClickListener {

	private String _myTableName;
	/**
	 * Keys are the columns that are loaded and returned to the listener; values are the search
	 * types handed to the adapter.
	 */
	private HashMap<String, SearchType> _myFieldsNames;
	private String _myOrderField;
	private int _myLayout;
	private String _myTitle;
	private String _myFilter;
	private boolean _myIsAucunButtonVisible;
	private OnSelectParamListener _mySelectParamListener;

	public interface OnSelectParamListener {
		void onSelect(Map<String, String> pSelectedValues);
	}

	/**
	 * pLayout is the layout of each list row, and pFilter is an SQL condition on the table, where
	 * null or empty loads every row.
	 */
	public static DialogChoixParam newInstance(Context pContext, boolean pIsShowAsDialog, String pTableName, HashMap<String, SearchType> pFieldsNames, String pOrderField, int pLayout, String pTitle, String pFilter, boolean pIsAucunButtonVisible) {
		DialogChoixParam lDialog = newInstance(pContext, DialogChoixParam.class, pIsShowAsDialog);
		lDialog._myTableName = pTableName;
		lDialog._myFieldsNames = pFieldsNames;
		lDialog._myOrderField = pOrderField;
		lDialog._myLayout = pLayout;
		lDialog._myTitle = pTitle;
		lDialog._myFilter = pFilter;
		lDialog._myIsAucunButtonVisible = pIsAucunButtonVisible;
		return lDialog;
	}

	public void setOnSelectParamListener(OnSelectParamListener pListener) {
		_mySelectParamListener = pListener;
	}

	@Override
	protected boolean hasMenu() {
		return false;
	}

	@Override
	protected int[] getFixedSize() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_choix_param, container, false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog lDialog = super.onCreateDialog(savedInstanceState);
		// The title is shown by the layout's own TextView instead of the window title.
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setCanceledOnTouchOutside(true);
		return lDialog;
	}

	@Override
	public void onViewCreated(View pView, Bundle savedInstanceState) {
		super.onViewCreated(pView, savedInstanceState);
		((TextView) findViewById(R.id.DSelectParamCode_TvTitleParamCode)).setText(_myTitle);
		findViewById(R.id.DSelectParamCode_BtnAucun).setVisibility(_myIsAucunButtonVisible ? View.VISIBLE : View.GONE);

		// A new data module is built and loaded each time the view is created, with no check on
		// the number of rows.
		final DM_Dialog_ChoixParamMultiple lDM = new DM_Dialog_ChoixParamMultiple(_myContext, _myTableName, _myFieldsNames, _myOrderField);
		lDM.activateCDS(_myFilter);

		// ROW_CLICK is the only widget name given to the adapter, and it is the widget that
		// receives the row click.
		ListAdapterAncestorSearch_ClientDataSet lAdapter = new ListAdapterAncestorSearch_ClientDataSet(_myContext, _myLayout, lDM.myClientDataSet, new String[] { "ROW_CLICK" }, (SearchView) findViewById(R.id.DSelectParamCode_EdSearch), _myFieldsNames) {
			@Override
			protected void ManageWidgetOnCreateRow(View pWidget, View pRow, String pFieldName) {
				super.ManageWidgetOnCreateRow(pWidget, pRow, pFieldName);
				if ("ROW_CLICK".equals(pFieldName)) {
					pWidget.setOnClickListener(new ListAdapterAncestor_ClientDataSet.OnClickListener(pRow) {
						@Override
						protected void onClick(View pView, View pRow) {
							HashMap<String, String> lValues = new HashMap<String, String>();
							for (String lFieldName : _myFieldsNames.keySet()) {
								// Each value is read as text, so every key in the map gets a
								// String.
								lValues.put(lFieldName, _myClientDataSet.fieldByName(lFieldName).asString());
							}
							select(lValues);
						}
					});
				}
			}
		};
		((ListView) findViewById(R.id.DSelectParamCode_ListOfCode)).setAdapter(lAdapter);
	}

	/**
	 * The listener is optional; the dialog closes either way.
	 */
	private void select(Map<String, String> pValues) {
		if (_mySelectParamListener != null) {
			_mySelectParamListener.onSelect(pValues);
		}
		dismiss();
	}

	@Override
	public void onClick(View pView) {
		if (pView.getId() == R.id.DSelectParamCode_BtnAucun) {
			HashMap<String, String> lValues = new HashMap<String, String>();
			// Every requested field gets an empty string, so the listener receives the same keys
			// as for a row click.
			for (String lFieldName : _myFieldsNames.keySet()) {
				lValues.put(lFieldName, "");
			}
			select(lValues);
		}
		else {
			// Any other clicked view closes the dialog without calling the listener.
			dismiss();
		}
	}
}
