package fr.ralrevex.android.fwk.adapters;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.ralrevex.android.fwk.clientdataset.ClientDataSet;
import fr.ralrevex.android.fwk.clientdataset.FieldDef;
import fr.ralrevex.android.fwk.clientdataset.Row;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adapter d'une liste : une ligne (pLayout) par enregistrement du ClientDataSet, dont les vues sont
 * liées aux champs par leur tag, dans les deux sens. Les tags de pListTagNotInCDS désignent des vues
 * de la ligne sans champ, passées à ManageWidgetOnCreateRow. La liste suit le data set (lignes
 * remplies, ajoutées, vidées, valeurs écrites) tant que myRefreshData est vrai.
 */
public class ListAdapterAncestor_ClientDataSet extends AdapterAncestor implements ClientDataSet.OnDataSetChangeListener {

	protected final Context _myContext;
	protected final ClientDataSet _myClientDataSet;
	private final int _myLayout;
	private final String[] _myListTagNotInCDS;
	private LayoutInflater _myInflater;
	/** Nombre de lignes lors du dernier notifyDataSetChanged (des lignes chargées en tâche de fond n'y sont qu'après) */
	private int _myCount;
	/** Faux : la liste ne suit pas les changements du data set (l'appelant la rafraîchit lui-même) */
	public boolean myRefreshData = true;

	/** Ce que chaque ligne garde d'elle-même (tag de la vue de la ligne) */
	private static class RowHolder {
		ListAdapterAncestor_ClientDataSet myAdapter;
		int myPosition;
		boolean myIsShowing;
		final Map<String, View> myWidgets = new LinkedHashMap<String, View>();
	}

	public ListAdapterAncestor_ClientDataSet(Context pContext, int pLayout, ClientDataSet pClientDataSet, String[] pListTagNotInCDS) {
		_myContext = pContext;
		_myLayout = pLayout;
		_myClientDataSet = pClientDataSet;
		_myListTagNotInCDS = pListTagNotInCDS == null ? new String[0] : pListTagNotInCDS;
		_myInflater = LayoutInflater.from(pContext);
		_myCount = pClientDataSet.size();
		_myClientDataSet.addOnDataSetChangeListener(this);
	}

	/** Thème dans lequel les lignes sont construites (0 : celui du contexte) */
	public void setTheme(int pTheme) {
		_myInflater = LayoutInflater.from(pTheme == 0 ? _myContext : new ContextThemeWrapper(_myContext, pTheme));
	}

	/** Position dans le data set de la ligne pPosition de la liste */
	protected int getCDSPosition(int pPosition) {
		return pPosition;
	}

	@Override
	public int getCount() {
		return _myCount;
	}

	@Override
	public void notifyDataSetChanged() {
		_myCount = _myClientDataSet.size();
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int pPosition) {
		return _myClientDataSet.get(getCDSPosition(pPosition));
	}

	@Override
	public long getItemId(int pPosition) {
		return getCDSPosition(pPosition);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		View lRowView = pConvertView;
		RowHolder lHolder;
		if (lRowView == null) {
			lRowView = _myInflater.inflate(_myLayout, pParent, false);
			lHolder = new RowHolder();
			lHolder.myAdapter = this;
			lRowView.setTag(lHolder);
			for (FieldDef lFieldDef : _myClientDataSet.myFieldsDef) {
				View lWidget = lRowView.findViewWithTag(lFieldDef.myFieldName);
				if (lWidget != null) {
					lHolder.myWidgets.put(lFieldDef.myFieldName, lWidget);
					listenRowWidget(lWidget, lRowView, lFieldDef.myFieldName);
					ManageWidgetOnCreateRow(lWidget, lRowView, lFieldDef.myFieldName);
				}
			}
			for (String lTag : _myListTagNotInCDS) {
				View lWidget = lRowView.findViewWithTag(lTag);
				if (lWidget != null) {
					ManageWidgetOnCreateRow(lWidget, lRowView, lTag);
				}
			}
		}
		else {
			lHolder = (RowHolder) lRowView.getTag();
		}

		lHolder.myPosition = getCDSPosition(pPosition);
		Row lRow = _myClientDataSet.get(lHolder.myPosition);
		lHolder.myIsShowing = true;
		try {
			for (Map.Entry<String, View> lEntry : lHolder.myWidgets.entrySet()) {
				ManageWidgetOnFirstBuildAdapter(lEntry.getValue(), lRowView, lEntry.getKey(), lRow, lHolder.myPosition);
			}
		}
		finally {
			lHolder.myIsShowing = false;
		}
		return lRowView;
	}

	private void listenRowWidget(View pWidget, final View pRowView, final String pFieldName) {
		AdapterAncestor.listenWidget(pWidget, new AdapterAncestor.WidgetChange() {
			@Override
			public void onWidgetChanged(View pWidget, boolean pIsEnd) {
				RowHolder lHolder = (RowHolder) pRowView.getTag();
				if (lHolder.myIsShowing || !_myClientDataSet.moveTo(lHolder.myPosition)) {
					return;
				}
				if ((!pIsEnd && ManageCDSOnChangeWidget(pWidget, pRowView, pFieldName)) || AdapterAncestor.isSameValue(pWidget, _myClientDataSet.fieldByName(pFieldName))) {
					return;
				}
				if (_myClientDataSet.getState() == ClientDataSet.CDS_State.BROWSE) {
					_myClientDataSet.Edit();
				}
				AdapterAncestor.writeField(pWidget, _myClientDataSet.fieldByName(pFieldName));
			}
		});
	}

	/** Appelée une fois par vue taguée quand une ligne est construite */
	protected void ManageWidgetOnCreateRow(View pWidget, View pRow, String pFieldName) {
	}

	/** Appelée pour chaque vue liée quand la ligne montre un enregistrement : affiche la valeur du champ */
	protected void ManageWidgetOnFirstBuildAdapter(View pWidget, View pRow, String pFieldName, Row pRowCDS, int pRowCDS_Position) {
		AdapterAncestor.showField(pWidget, pRowCDS.fieldByName(pFieldName));
	}

	/** Retourne true si la sous-classe a traité elle-même la saisie dans le widget de la ligne */
	protected boolean ManageCDSOnChangeWidget(View pWidget, View pRow, String pFieldName) {
		return false;
	}

	@Override
	public void onRowsChanged() {
		if (myRefreshData) {
			notifyDataSetChanged();
		}
	}

	@Override
	public void onCurrentRowChanged() {
	}

	@Override
	public void onValueChanged(String pFieldName, String pValue) {
		if (myRefreshData) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Clic sur une vue d'une ligne : l'enregistrement de la ligne devient l'enregistrement courant du
	 * data set, puis onClick(vue, ligne) est appelée.
	 */
	public static abstract class OnClickListener implements View.OnClickListener {
		private final View _myRow;

		public OnClickListener(View pRow) {
			_myRow = pRow;
		}

		@Override
		public void onClick(View pView) {
			RowHolder lHolder = (RowHolder) _myRow.getTag();
			if (lHolder.myAdapter._myClientDataSet.moveTo(lHolder.myPosition)) {
				onClick(pView, _myRow);
			}
		}

		protected abstract void onClick(View pView, View pRow);
	}
}
