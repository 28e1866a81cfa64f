/*
 * Dialog fragment that lets the user tick any number of rows of one table and hands back the
 * ticked rows. Each newInstance overload ends in the nine-argument one, which stores the table,
 * field map, row layout, title, filter and the caller's selection list in fields. onViewCreated
 * loads the filtered data set through DM_Dialog_ChoixParamMultiple and takes the code field as the
 * entry whose SearchType is EQUAL. It ticks rows whose code is already selected and binds a
 * searchable list adapter. Row clicks and the check-all box keep three things in step: the
 * MYFIELD_ISCHECKED field, the _mySelectedCodeSet list and the title text. The validate button
 * refills the caller's list from the ticked rows and passes it to the OnValidateSelectedColumns
 * listener.
 */
package fr.ralrevex.android.fwk.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import fr.ralrevex.android.fwk.R;
import fr.ralrevex.android.fwk.adapters.ListAdapterAncestorSearch_ClientDataSet;
import fr.ralrevex.android.fwk.adapters.ListAdapterAncestorSearch_ClientDataSet.SearchType;
import fr.ralrevex.android.fwk.adapters.ListAdapterAncestor_ClientDataSet;
import fr.ralrevex.android.fwk.clientdataset.ClientDataSet;
import fr.ralrevex.android.fwk.clientdataset.Row;
import fr.ralrevex.android.fwk.datamodules.DM_Dialog_ChoixParamMultiple;
import fr.ralrevex.android.fwk.fragments.DialogFragmentFWK;
import fr.ralrevex.android.fwk.singleton.ContextLGI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// ----------------------------------------------------------------------------------------------------------
/** Dialogue de sélection multiple de paramètres
 */
// ----------------------------------------------------------------------------------------------------------
public class Dialog_ChoixParamMultiple extends DialogFragmentFWK implements View.OnClickListener {

	/* Définition des variables */
	private DM_Dialog_ChoixParamMultiple _myDM_ChoixParam;
	/**
	 * Row layout given to the list adapter; overloads without a layout argument use
	 * rowlv_dialog_selected_repcodes_multiples.
	 */
	private int _myLayout;
	private String _myTitle;
	private CheckBox _myCbAllCheckUncheck;
	private TextView _myTvSelectedParamTitle;

	/* Champs de la table et type de recherche associé */
	private HashMap<String, SearchType> _myFieldsNames;

	/**
	 * Built in onViewCreated; checkOrUncheckAllElements uses it, so that method only runs after
	 * the view exists.
	 */
	ListAdapterAncestorSearch_ClientDataSet _myListAdapter;

	/* Nom de la table concernée par la sélection */
	private String _myTableName;

	/* Filtre sur le CDS */
	private String _myFilter;

	/* Lors d'un clic sur les boutons du Dialog */
	private OnValidateSelectedColumns _myOnValidateListener;
	private OnSelectParamListener _mySelectParamListener;

	/* Liste des enregistrements sélectionnés */
	private String _myCodeFieldName = "";
	/**
	 * The very list the caller passed in; validation clears and refills it in place, so the caller
	 * also sees the result through its own reference.
	 */
	private ArrayList<HashMap> _mySelectedFieldsList;

	/**
	 * Codes of ticked rows as strings, in the order they were ticked; it is an ArrayList, so only
	 * the check-all path guards against duplicates.
	 */
	private ArrayList<String> _mySelectedCodeSet;
	/**
	 * Appended to _myTitle: empty when nothing is selected, otherwise " : " and the codes joined
	 * by commas, e.g. codes 12 and 15 give " : 12,15".
	 */
	private String _mySelectedCodesInTitle = "";

	/* Utilisation du layout de "Aucun" ou pas */
	private boolean _myIsAucunButtonVisible;

	/**
	 * Shorthand: shown as a dialog, default row layout, no filter, "Aucun" flag true.
	 */
	public static Dialog_ChoixParamMultiple newInstance(Context pContext, String pTableName, HashMap<String, SearchType> pFieldsNames, ArrayList<HashMap> pSelectedFieldsList, String pTitle) {
		return newInstance(pContext, true, pTableName, pFieldsNames, pSelectedFieldsList, R.layout.rowlv_dialog_selected_repcodes_multiples, pTitle);
	}

	/**
	 * Same defaults as above, but the caller chooses whether it is shown as a dialog.
	 */
	public static Dialog_ChoixParamMultiple newInstance(Context pContext, boolean pIsShowAsDialog, String pTableName, HashMap<String, SearchType> pFieldsNames, ArrayList<HashMap> pSelectedFieldsList, String pTitle) {
		return newInstance(pContext, pIsShowAsDialog, pTableName, pFieldsNames, pSelectedFieldsList, R.layout.rowlv_dialog_selected_repcodes_multiples, pTitle);
	}

	public static Dialog_ChoixParamMultiple newInstance(Context pContext, String pTableName, HashMap<String, SearchType> pFieldsNames, ArrayList<HashMap> pSelectedFieldsList, int pLayout, String pTitle) {
		return newInstance(pContext, true, pTableName, pFieldsNames, pSelectedFieldsList, pLayout, pTitle, null, true);
	}

	public static Dialog_ChoixParamMultiple newInstance(Context pContext, String pTableName, HashMap<String, SearchType> pFieldsNames, ArrayList<HashMap> pSelectedFieldsList, int pLayout, String pTitle, boolean pIsAucunButtonVisible) {
		return newInstance(pContext, true, pTableName, pFieldsNames, pSelectedFieldsList, pLayout, pTitle, null, pIsAucunButtonVisible);
	}

	public static Dialog_ChoixParamMultiple newInstance(Context pContext, boolean pIsShowAsDialog, String pTableName, HashMap<String, SearchType> pFieldsNames, ArrayList<HashMap> pSelectedFieldsList, int pLayout, String pTitle) {
		return newInstance(pContext, pIsShowAsDialog, pTableName, pFieldsNames, pSelectedFieldsList, pLayout, pTitle, null, true);
	}

	public static Dialog_ChoixParamMultiple newInstance(Context pContext, String pTableName, HashMap<String, SearchType> pFieldsNames, ArrayList<HashMap> pSelectedFieldsList, int pLayout, String pTitle, String pFilter) {
		return newInstance(pContext, true, pTableName, pFieldsNames, pSelectedFieldsList, pLayout, pTitle, pFilter, true);
	}

	/**
	 * The generic newInstance of the base class creates the fragment, and the values are then set
	 * straight on its fields. onViewCreated reads them, so pFieldsNames and pSelectedFieldsList
	 * must not be null.
	 */
	public static Dialog_ChoixParamMultiple newInstance(Context pContext, boolean pIsShowAsDialog, String pTableName, HashMap<String, SearchType> pFieldsNames, ArrayList<HashMap> pSelectedFieldsList, int pLayout, String pTitle, String pFilter, boolean pIsAucunButtonVisible) {
		Dialog_ChoixParamMultiple lDialog = newInstance(pContext, Dialog_ChoixParamMultiple.class, pIsShowAsDialog);

		// On définit tous les paramètres du dialogue
		lDialog._myTableName = pTableName;
		lDialog._myFieldsNames = pFieldsNames;
		lDialog._myLayout = pLayout;
		lDialog._myTitle = pTitle;
		lDialog._myFilter = pFilter;
		lDialog._myIsAucunButtonVisible = pIsAucunButtonVisible;
		lDialog._mySelectedFieldsList = pSelectedFieldsList;

		return lDialog;
	}

	// ----------------------------------------------------------------------------------------------------------
	/** Retourne true si ce fragment doit afficher le menu contextuel */
	// ----------------------------------------------------------------------------------------------------------
	@Override
	protected boolean hasMenu() {
		return false;
	}

	// ----------------------------------------------------------------------------------------------------------
	/** Retourne les dimensions cibles du dialogue
	 @return Si <code>null</code>, les dimensions seront calculées à partir de la vue */
	// ----------------------------------------------------------------------------------------------------------
	@Override
	protected int[] getFixedSize() {
		return null;
	}

	// ----------------------------------------------------------------------------------------------------------
	/** Génération du contenu du dialogue */
	// ----------------------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On charge le dialogue à partir du layout
       return inflater.inflate(R.layout.dialog_choix_param_multiples, container, false);
	}

	// ----------------------------------------------------------------------------------------------------------
	/** On cache la bar de titre */
	// ----------------------------------------------------------------------------------------------------------
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog lDialog = super.onCreateDialog(savedInstanceState);
		// requestWindowFeature must come before any content is added to the window, so it is done
		// here on the freshly created dialog.
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A touch outside the dialog dismisses it like the close button: no listener is called and
		// the caller's list is left unchanged.
		lDialog.setCanceledOnTouchOutside(true);

		return lDialog;
	}

	// ----------------------------------------------------------------------------------------------------------
	/** Binding classique */
	// ----------------------------------------------------------------------------------------------------------
	@Override
	public void onViewCreated(View pView, Bundle savedInstanceState) {
		super.onViewCreated(pView, savedInstanceState);

		_myTvSelectedParamTitle = (TextView) findViewById(R.id.DSelectParamCode_TvTitleParamCode);

		// Sélectionne/Déselectionne tous les items
		_myCbAllCheckUncheck = (CheckBox) findViewById(R.id.cb_checkuncheck_all);
		// An OnClickListener fires only on user clicks, so the setChecked calls elsewhere in this
		// class do not start the check-all loop.
		_myCbAllCheckUncheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkOrUncheckAllElements(_myCbAllCheckUncheck.isChecked());
			}
		});

		/* Construction du CDS et de la ListView */
		_myDM_ChoixParam = new DM_Dialog_ChoixParamMultiple(_myContext, _myTableName, _myFieldsNames);

		// On récupère les données de la bdd filtrée
		_myDM_ChoixParam.activateCDS(_myFilter);

		// On récupére l'id/code dans le SearchType
		for (Map.Entry<String, SearchType> lEntry : _myFieldsNames.entrySet()) {
			// If several fields map to EQUAL, the last one in HashMap iteration order wins, and
			// that order is unspecified.
			if (SearchType.EQUAL == lEntry.getValue()) {
				_myCodeFieldName = lEntry.getKey();
			}
		}

		// On coche les items qui sont sélectionnés
		_mySelectedCodeSet = new ArrayList<String>();
		// The " : " prefix is added only before the first code, while the suffix is still empty; a
		// comma follows every code except the last.
		for (int i = 0; i < _mySelectedFieldsList.size(); i++) {
			if (_mySelectedCodesInTitle.equals("")) {
				_mySelectedCodesInTitle += " : ";
			}

			// Each map in the caller's list must hold the code field, otherwise get returns null
			// and toString throws.
			_mySelectedCodeSet.add(_mySelectedFieldsList.get(i).get(_myCodeFieldName).toString());
			_mySelectedCodesInTitle += _mySelectedFieldsList.get(i).get(_myCodeFieldName).toString();

			if (i < _mySelectedFieldsList.size() - 1) {
				_mySelectedCodesInTitle += ",";
			}
		}

		// On affiche les codes sélectionnés dans le titre
		_myTvSelectedParamTitle.setText(_myTitle + _mySelectedCodesInTitle);

		// On coche les lignes correspodantes aux codes sélectionnés
		if (_myDM_ChoixParam.myClientDataSet != null && _myDM_ChoixParam.myClientDataSet.getRowCount() > 0) {
			// The cursor walks from the first row until isAfterLast; each row whose code is in the
			// selection gets MYFIELD_ISCHECKED set.
			_myDM_ChoixParam.myClientDataSet.first();
			while (!_myDM_ChoixParam.myClientDataSet.isAfterLast) {
				if (_mySelectedCodeSet.contains(_myDM_ChoixParam.myClientDataSet.fieldByName(_myCodeFieldName).asString())) {
					// Edit is requested only from BROWSE, so a data set already being edited is
					// not switched again.
					if (_myDM_ChoixParam.myClientDataSet.getState() == ClientDataSet.CDS_State.BROWSE) {
						_myDM_ChoixParam.myClientDataSet.Edit();
					}

					// The row click handler finds the row's check box by this same name, used as
					// its view tag.
					_myDM_ChoixParam.myClientDataSet.fieldByName("MYFIELD_ISCHECKED").set_BoolValue(true);
				}

				_myDM_ChoixParam.myClientDataSet.nextRow();
			}
		}

		// On définit si la cb checkedall doit être cochée ou pas
		_myCbAllCheckUncheck.setChecked(_mySelectedCodeSet.size() == _myDM_ChoixParam.myClientDataSet.getRowCount() ? true : false);

		/* Paramétrage de la liste */
		_myListAdapter = new ListAdapterAncestorSearch_ClientDataSet(_myContext, _myLayout, _myDM_ChoixParam.myClientDataSet, new String[] { "ROW_CLICK" }, (SearchView) findViewById(R.id.DSelectParamCode_EdSearch), _myFieldsNames) {
			@Override
			protected void ManageWidgetOnCreateRow(View pWidget, View pRow, String pFieldName) {
				super.ManageWidgetOnCreateRow(pWidget, pRow, pFieldName);

				/* Sur sélection d'une ligne dans la liste, ajout/suppression du code dans la liste de sélection */
				if ("ROW_CLICK".equals(pFieldName)) {
					// Drawable alpha runs from 0 to 255, so 100 leaves the row background about
					// 40% opaque.
					pWidget.getBackground().setAlpha(100);

					// This listener type also carries the row view, which the handler needs to
					// find the row's check box.
					pWidget.setOnClickListener(new ListAdapterAncestor_ClientDataSet.OnClickListener(pRow) {

						@Override
						public void onClick(View v, View pRow) {
							if (_myClientDataSet.getState() == ClientDataSet.CDS_State.BROWSE) {
								_myClientDataSet.Edit();
							}

							// The field is toggled first, and the check box is then set from the
							// field, so the two always agree after a click.
							_myClientDataSet.fieldByName("MYFIELD_ISCHECKED").set_BoolValue(!_myClientDataSet.fieldByName("MYFIELD_ISCHECKED").asBool());

							CheckBox lCheckBox = (CheckBox)pRow.findViewWithTag("MYFIELD_ISCHECKED");
							lCheckBox.setChecked(_myClientDataSet.fieldByName("MYFIELD_ISCHECKED").asBool());

							// The selection follows the check box; remove(Object) drops only the
							// first matching code.
							if (lCheckBox.isChecked()) {
								_mySelectedCodeSet.add(_myClientDataSet.fieldByName(_myCodeFieldName).asString());
							}
							else {
								_mySelectedCodeSet.remove(_myClientDataSet.fieldByName(_myCodeFieldName).asString());
							}

							// Compares counts only: with 3 rows and 3 codes selected the check-all
							// box is ticked.
							_myCbAllCheckUncheck.setChecked(_mySelectedCodeSet.size() == _myDM_ChoixParam.myClientDataSet.getRowCount() ? true : false);

							// The suffix is rebuilt from scratch in selection order, e.g. codes A
							// then C give " : A,C".
							if (_mySelectedCodeSet.size() > 0) {
								_mySelectedCodesInTitle = " : ";
								for (Iterator<String> iIterator = _mySelectedCodeSet.iterator(); iIterator.hasNext();) {
									_mySelectedCodesInTitle += iIterator.next().toString();

									if (iIterator.hasNext()) {
										_mySelectedCodesInTitle += ",";
									}
								}
							}
							else {
								_mySelectedCodesInTitle = "";
							}

							_myTvSelectedParamTitle.setText(_myTitle + _mySelectedCodesInTitle);
						}
					});
				}
			}

			@Override
			protected void ManageWidgetOnFirstBuildAdapter(View pWidget, View pRow, String pFieldName, Row pRowCDS,
					int pRowCDS_Position) {
				super.ManageWidgetOnFirstBuildAdapter(pWidget, pRow, pFieldName, pRowCDS, pRowCDS_Position);
			}

			@Override
			protected boolean ManageCDSOnChangeWidget(View pWidget, View pRow, String pFieldName) {
				// CheckBox widgets return true without calling super; every other widget goes
				// through the base handling.
				if (pWidget instanceof CheckBox) {
					return true;
				}

				return super.ManageCDSOnChangeWidget(pWidget, pRow, pFieldName);
			}
		}
		;
		// Colours the list with the application-wide theme held by ContextLGI.
		_myListAdapter.setTheme(ContextLGI.getInstance().myAppTheme);
		_myListAdapter.setOnSearchActionListener(new ListAdapterAncestorSearch_ClientDataSet.OnSearchActionListener() {

			/* ------------------------------------------------------------------------------------------------- */
			/* Appelée à chaque modification du EditText de recherche */
			/* ------------------------------------------------------------------------------------------------- */
			@Override
			public void onSearchAction(String pTextSearch) {
			}
		});

		ListView lListOfCode = (ListView) findViewById(R.id.DSelectParamCode_ListOfCode);
		lListOfCode.setAdapter(_myListAdapter);

		// On redéfinit le focus par défaut
		manageLoseFocus();

	}

	// ----------------------------------------------------------------------------------------------------------
	/** Coche/Decoche tous les items selon la valeur pChecked.
	 * @param pChecked true si le champ est coché, false sinon */
	// ----------------------------------------------------------------------------------------------------------
	private void checkOrUncheckAllElements(boolean pChecked) {
		// Nothing happens with a null or empty data set, even though the check-all box has already
		// changed state from the user's click.
		if (_myDM_ChoixParam.myClientDataSet != null && _myDM_ChoixParam.myClientDataSet.getRowCount() > 0) {

			// Set to false for the whole loop and back to true only after the single
			// notifyDataSetChanged below.
			_myListAdapter.myRefreshData = false;

			_myDM_ChoixParam.myClientDataSet.first();
			while (!_myDM_ChoixParam.myClientDataSet.isAfterLast) {

				if (_myDM_ChoixParam.myClientDataSet.getState() == ClientDataSet.CDS_State.BROWSE) {
					_myDM_ChoixParam.myClientDataSet.Edit();
				}

				_myDM_ChoixParam.myClientDataSet.fieldByName("MYFIELD_ISCHECKED").set_BoolValue(pChecked);

				// On ajoute la sélection, sans doublon
				if (pChecked) {
					String lCode = _myDM_ChoixParam.myClientDataSet.fieldByName(_myCodeFieldName).asString();
					// This contains check keeps each code once, so rows that were already ticked
					// are not added again.
					if (!_mySelectedCodeSet.contains(lCode)) {
						_mySelectedCodeSet.add(lCode);
					}
				}

				_myDM_ChoixParam.myClientDataSet.nextRow();
			}

			// Reset first; it is rebuilt only when ticking, so unticking leaves just _myTitle in
			// the view.
			_mySelectedCodesInTitle = "";
			if (pChecked) {

				if (_mySelectedCodeSet.size() > 0) {
					_mySelectedCodesInTitle = " : ";
					for (Iterator<String> iIterator = _mySelectedCodeSet.iterator(); iIterator.hasNext();) {
						_mySelectedCodesInTitle += iIterator.next().toString();

						if (iIterator.hasNext()) {
							_mySelectedCodesInTitle += ",";
						}
					}
					}
			}
			else {
				// Unticking everything empties the selection without touching it row by row.
				_mySelectedCodeSet.clear();
			}

			_myTvSelectedParamTitle.setText(_myTitle + _mySelectedCodesInTitle);
			// One notify after the loop redraws every row at once, instead of one update per
			// edited row.
			_myListAdapter.notifyDataSetChanged();

			_myListAdapter.myRefreshData = true;

		}

	}

	// ----------------------------------------------------------------------------------------------------------
	/** Fixe le focus sur le LinearLayout ll_LoseFocus.*/
	// ----------------------------------------------------------------------------------------------------------
	private void manageLoseFocus() {
		// Making the layout focusable in touch mode lets requestFocus succeed; otherwise the
		// request is refused in touch mode.
		View lLoseFocusView = findViewById(R.id.ll_LoseFocus);
		lLoseFocusView.setFocusableInTouchMode(true);
		lLoseFocusView.requestFocus();
	}

	// ----------------------------------------------------------------------------------------------------------
	/** Actions à réaliser lors des clics sur les boutons du Dialog */
	// ----------------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View pView) {

		int lId = pView.getId();
		// Closing leaves the caller's list exactly as it was passed in.
		if (lId == R.id.DSelectParamCode_BtnCLose) {
			dismiss();
		} else if (lId == R.id.DSelectParamCode_BtnValidate) {
			// The list is rebuilt only when a validate listener is set; without one, validation
			// just dismisses.
			if (_myOnValidateListener != null) {

				// On ajoute dans la liste tous les codes du cds en cours qui sont cochés
				_myDM_ChoixParam.myClientDataSet.first();

				// On reset la liste
				_mySelectedFieldsList.clear();

				// Every row of the data set is visited from the first one, and only rows whose
				// MYFIELD_ISCHECKED is true are kept.
				while (!_myDM_ChoixParam.myClientDataSet.isAfterLast) {

					if (_myDM_ChoixParam.myClientDataSet.fieldByName("MYFIELD_ISCHECKED").asBool()) {
						// Each kept row becomes a new map from each key of _myFieldsNames to its
						// string value. These are the same keys used to read codes when the dialog
						// opens, so the result can be passed back in as a selection.
						HashMap<String, String> lValues = new HashMap<String, String>();
						for (Map.Entry<String, SearchType> lEntry : _myFieldsNames.entrySet()) {
							String lKey = lEntry.getKey();
							String lValue = _myDM_ChoixParam.myClientDataSet.fieldByName(lKey).asString();

							lValues.put(lKey, lValue);
						}

						_mySelectedFieldsList.add(lValues);
					}

					_myDM_ChoixParam.myClientDataSet.nextRow();
				}
			}

			if (_myOnValidateListener != null) {
				_myOnValidateListener.onSelectedValidated(_mySelectedFieldsList);
			}

			// Reached whether or not a listener is set.
			dismiss();
		}
	}

	// ----------------------------------------------------------------------------------------------------------
	/** Listener appelé sur sélection d'un code <br>
	 *  Il peut être définit par le fragment parent selon les actions à réaliser
	 *  lors de la sélection.<br>
	 *   <br>
	 */
	// ----------------------------------------------------------------------------------------------------------
	public interface OnSelectParamListener {
		public void onSelect(Map<String, String> pSelectedValues);
	}

	public void setOnSelectParamListener(OnSelectParamListener pListener) {
		this._mySelectParamListener = pListener;
	}

	// ----------------------------------------------------------------------------------------------------------
	/** Listener appelé sur validation des paramètres sélectionnés <br>
	 *  Il peut être définit par le fragment parent selon les actions à réaliser
	 *  lors de la sélection.<br>
	 *   <br>
	 */
	// ----------------------------------------------------------------------------------------------------------
	public interface OnValidateSelectedColumns {
		/**
		 * Receives the same list object that was given to newInstance, cleared and refilled with
		 * the ticked rows.
		 */
		public void onSelectedValidated(ArrayList<HashMap> pSelectedFields);
	}

	/**
	 * Must be set before the validate button is pressed, otherwise the caller's list is not
	 * rebuilt.
	 */
	public void setOnValidateSearchColmuns(OnValidateSelectedColumns pListener) {
		this._myOnValidateListener = pListener;
	}

}
