package fr.ralrevex.android.fwk.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.SearchView;

import fr.ralrevex.android.fwk.clientdataset.ClientDataSet;

/**
 * Liste d'un ClientDataSet pilotée par un SearchView : chaque texte saisi est passé, après le délai
 * setSearchActionDelay (même nul, hors de l'appel en cours), à onSearch ; ici à
 * l'onSearchBaseListener, qui recharge lui-même le data set (la liste suit le data set).
 */
public class ListAdapterAncestorSearch_Base extends ListAdapterAncestor_ClientDataSet {

	public interface onSearchBaseListener {
		void onTextChanged(CharSequence pNewText);
	}

	private onSearchBaseListener _myOnSearchBaseListener;
	private int _mySearchActionDelay = 0;
	private final Handler _myHandler = new Handler(Looper.getMainLooper());
	private Runnable _myPendingSearch;

	public ListAdapterAncestorSearch_Base(Context pContext, int pLayout, ClientDataSet pClientDataSet, String[] pListTagNotInCDS, SearchView pSearchView) {
		super(pContext, pLayout, pClientDataSet, pListTagNotInCDS);
		if (pSearchView != null) {
			pSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String pQuery) {
					return false;
				}

				@Override
				public boolean onQueryTextChange(String pNewText) {
					scheduleSearch(pNewText);
					return true;
				}
			});
		}
	}

	/** Délai en ms entre la dernière frappe et la recherche */
	public void setSearchActionDelay(int pDelay) {
		_mySearchActionDelay = pDelay;
	}

	public void setOnSearchBaseListener(onSearchBaseListener pListener) {
		_myOnSearchBaseListener = pListener;
	}

	private void scheduleSearch(final String pText) {
		if (_myPendingSearch != null) {
			_myHandler.removeCallbacks(_myPendingSearch);
		}
		_myPendingSearch = new Runnable() {
			@Override
			public void run() {
				_myPendingSearch = null;
				onSearch(pText);
			}
		};
		_myHandler.postDelayed(_myPendingSearch, _mySearchActionDelay);
	}

	/** Recherche du texte saisi */
	protected void onSearch(String pText) {
		if (_myOnSearchBaseListener != null) {
			_myOnSearchBaseListener.onTextChanged(pText);
		}
	}
}
