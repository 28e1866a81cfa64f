package fr.ralrevex.android.fwk.adapters;

import android.content.Context;
import android.widget.SearchView;

import fr.ralrevex.android.fwk.clientdataset.ClientDataSet;
import fr.ralrevex.android.fwk.clientdataset.Row;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Liste d'un ClientDataSet filtrée en mémoire par le texte du SearchView : une ligne reste si l'un
 * des champs de pFieldsNames répond au texte selon son SearchType (EQUAL : égal, CONTAIN : contient,
 * sans tenir compte de la casse). Un texte vide montre toutes les lignes.
 */
public class ListAdapterAncestorSearch_ClientDataSet extends ListAdapterAncestorSearch_Base {

	public enum SearchType {
		EQUAL, CONTAIN
	}

	public interface OnSearchActionListener {
		void onSearchAction(String pTextSearch);
	}

	private final Map<String, SearchType> _myFieldsNames;
	private OnSearchActionListener _myOnSearchActionListener;
	private String _mySearchText = "";
	/** Positions dans le data set des lignes montrées */
	private final ArrayList<Integer> _myPositions = new ArrayList<Integer>();

	public ListAdapterAncestorSearch_ClientDataSet(Context pContext, int pLayout, ClientDataSet pClientDataSet, String[] pListTagNotInCDS, SearchView pSearchView, Map<String, SearchType> pFieldsNames) {
		super(pContext, pLayout, pClientDataSet, pListTagNotInCDS, pSearchView);
		_myFieldsNames = pFieldsNames;
		filter();
	}

	public void setOnSearchActionListener(OnSearchActionListener pListener) {
		_myOnSearchActionListener = pListener;
	}

	@Override
	protected void onSearch(String pText) {
		_mySearchText = pText.trim().toLowerCase(Locale.getDefault());
		notifyDataSetChanged();
		if (_myOnSearchActionListener != null) {
			_myOnSearchActionListener.onSearchAction(pText);
		}
	}

	private void filter() {
		_myPositions.clear();
		for (int i = 0; i < _myClientDataSet.size(); i++) {
			if (_mySearchText.isEmpty() || matches(_myClientDataSet.get(i))) {
				_myPositions.add(i);
			}
		}
	}

	private boolean matches(Row pRow) {
		for (Map.Entry<String, SearchType> lEntry : _myFieldsNames.entrySet()) {
			String lValue = pRow.fieldByName(lEntry.getKey()).asString().toLowerCase(Locale.getDefault());
			if (lEntry.getValue() == SearchType.EQUAL ? lValue.equals(_mySearchText) : lValue.contains(_mySearchText)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void notifyDataSetChanged() {
		// Les lignes du data set ont pu changer : le filtre est refait sur le texte en cours
		filter();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _myPositions.size();
	}

	@Override
	protected int getCDSPosition(int pPosition) {
		return _myPositions.get(pPosition);
	}
}
