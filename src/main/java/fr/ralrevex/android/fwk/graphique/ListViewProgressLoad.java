package fr.ralrevex.android.fwk.graphique;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import fr.ralrevex.android.fwk.R;

/**
 * ListView qui demande la suite de ses lignes quand l'utilisateur approche de la fin de la liste
 * (à moins de myLoadOffset lignes). Une barre de progression en pied de liste est affichée pendant
 * le chargement, jusqu'à onLoadMoreComplete().
 */
public class ListViewProgressLoad extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener _myOnLoadMoreListener;
	private int _myLoadOffset = 0;
	private boolean _myIsLoading = false;
	private boolean _myIsAllLoaded = false;
	private final View _myFooter;

	private final DataSetObserver _myObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Nouvelles données (nouvelle recherche ou lignes ajoutées) : la suite peut de nouveau
			// être demandée, jusqu'à ce que l'appelant indique que tout est chargé.
			_myIsAllLoaded = false;
		}
	};

	public ListViewProgressLoad(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		_myFooter = LayoutInflater.from(pContext).inflate(R.layout.load_more_footer, this, false);
		_myFooter.findViewById(R.id.load_more_progressBar).setVisibility(View.GONE);
		addFooterView(_myFooter, null, false);
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter pAdapter) {
		super.setAdapter(pAdapter);
		if (pAdapter != null) {
			pAdapter.registerDataSetObserver(_myObserver);
		}
	}

	public void setLoadOffset(int pLoadOffset) {
		_myLoadOffset = pLoadOffset;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener pListener) {
		_myOnLoadMoreListener = pListener;
	}

	public void setIsAllLoaded(boolean pIsAllLoaded) {
		_myIsAllLoaded = pIsAllLoaded;
	}

	public void onLoadMoreComplete() {
		_myIsLoading = false;
		_myFooter.findViewById(R.id.load_more_progressBar).setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView pView, int pScrollState) {
	}

	@Override
	public void onScroll(AbsListView pView, int pFirstVisibleItem, int pVisibleItemCount, int pTotalItemCount) {
		// Rien à demander tant que toute la liste tient à l'écran (le pied compte pour une ligne)
		if (_myOnLoadMoreListener == null || _myIsLoading || _myIsAllLoaded || pVisibleItemCount >= pTotalItemCount) {
			return;
		}
		if (pFirstVisibleItem + pVisibleItemCount >= pTotalItemCount - _myLoadOffset) {
			_myIsLoading = true;
			_myFooter.findViewById(R.id.load_more_progressBar).setVisibility(View.VISIBLE);
			_myOnLoadMoreListener.onLoadMore();
		}
	}
}
