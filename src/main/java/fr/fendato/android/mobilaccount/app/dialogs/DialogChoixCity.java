/*
 * Lets the user pick a postal code and city from a searchable list that loads in batches, and
 * writes the choice into two named fields of a caller-supplied ClientDataSet. Search text goes
 * through the adapter's listener to activateCDSCPVille, which refills myCDS_CorresCPVille. After
 * each adapter refresh, onAfterNotify shows a message when nothing matched, auto-selects and
 * closes when exactly one row matched, and shows the list otherwise. Load-more requests run
 * LoadDataCity to append the next batch in the background. The dataset is cleared when the dialog
 * leaves the window.
 */
package fr.fendato.android.mobilaccount.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import fr.ralrevex.android.fwk.adapters.AdapterAncestor;
import fr.ralrevex.android.fwk.adapters.ListAdapterAncestorSearch_Base;
import fr.ralrevex.android.fwk.adapters.ListAdapterAncestor_ClientDataSet;
import fr.ralrevex.android.fwk.clientdataset.ClientDataSet;
import fr.ralrevex.android.fwk.graphique.ListViewProgressLoad;
import fr.fendato.android.mobilaccount.app.R;
import fr.fendato.android.mobilaccount.app.datamodules.DM_DialogchoixCity;

public class DialogChoixCity extends Dialog implements View.OnClickListener ,AdapterAncestor.onAfterNotifyDataSetChanged{
	
	/**
	 * Zero makes each search text change run its query without waiting.
	 */
	private static final int DELAY_ACTION_SEARCH = 0;
	/**
	 * Static, so the last auto-selected code and city are shared by every instance of this dialog.
	 */
	private static String _myStrCode = "";
	private static String _myStrCity = "";
	private DM_DialogchoixCity _myDM_DialogchoixCity;

	private TextView _myTvMessage;


	ClientDataSet _myOriginalCDS;
	String _myfieldsCityName;
	String _myfieldsCPCityName;

	final ListViewProgressLoad _myListOfCode;	

	private ListAdapterAncestorSearch_Base _myAdapter;

	

	public DialogChoixCity(Context context, final ClientDataSet pOriginalCDS, final String fieldsCityName, final String fieldsCPCityName,String pTitle,String pCodepostal) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		

		setContentView(R.layout.dialog_choix_city);
		_myOriginalCDS = pOriginalCDS;
		_myfieldsCityName = fieldsCityName;
		_myfieldsCPCityName = fieldsCPCityName;
		_myDM_DialogchoixCity = new DM_DialogchoixCity(context);


		final TextView lTvSelectedCityTitle= (TextView) findViewById(R.id.DSelectCityCode_TvTitleCityCode);
		SearchView lSearchView = (SearchView) findViewById(R.id.DSelectCityCode_EdSearch);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		_myListOfCode = (ListViewProgressLoad) findViewById(R.id.DSelectCityCode_ListOfCode);
		_myTvMessage = (TextView) findViewById(R.id.DCPVille_TvError);
		ImageButton lBtnClose = (ImageButton) findViewById(R.id.DSelectCityCode_BtnCLose);
		

		// Starts from an unfiltered query before the adapter is built on the resulting dataset.
		_myDM_DialogchoixCity.activateCDSCPVille("");
		// ROW_CLICK tags a row button with no matching dataset field; it gets its click handler in
		// ManageWidgetOnCreateRow below.
		String[] lListTagNotInCDS = {"ROW_CLICK"};

		_myAdapter = new ListAdapterAncestorSearch_Base(getContext(), R.layout.rowlv_dialog_selected_city , _myDM_DialogchoixCity.myCDS_CorresCPVille,lListTagNotInCDS,lSearchView){

			@Override
			protected void ManageWidgetOnCreateRow(View pWidget, View pRow, String pFieldName) {
				super.ManageWidgetOnCreateRow(pWidget, pRow, pFieldName);


				if (pFieldName.equals("ROW_CLICK"))
				{
					Button lBtnRowClick = (Button)pWidget;
					lBtnRowClick.getBackground().setAlpha(100);
					lBtnRowClick.setOnClickListener(new ListAdapterAncestor_ClientDataSet.OnClickListener(pRow)
					{
						@Override
						protected void onClick(View pView, View pRow)
						{
							// The row's code and city are read back from the views tagged with the
							// dataset field names, then written into the caller's dataset after
							// Edit() is called on it.
							TextView lTvCode = (TextView) pRow.findViewWithTag("COMCODEPOSTAL");
							TextView lTvCity = (TextView) pRow.findViewWithTag("COMNOM");
							pOriginalCDS.Edit();
							pOriginalCDS.fieldByName(fieldsCPCityName).set_StringValue(lTvCode.getText().toString());
							pOriginalCDS.fieldByName(fieldsCityName).set_StringValue(lTvCity.getText().toString());

							DialogChoixCity.this.dismiss();

						}
					});
				}


			}

		
		};

		
		_myAdapter.setSearchActionDelay(DELAY_ACTION_SEARCH);
		_myAdapter.setOnSearchBaseListener(new ListAdapterAncestorSearch_Base.onSearchBaseListener() {

			
			@Override
			public void onTextChanged(CharSequence pNewText) {
				_myDM_DialogchoixCity.activateCDSCPVille(pNewText.toString());
			}


		});

		_myAdapter.setOnAfterNotifyDataSetChanged(this);
		_myListOfCode.setLoadOffset(50);
		// Each load-more request starts a new LoadDataCity task that appends rows off the UI
		// thread.
		_myListOfCode.setOnLoadMoreListener(new ListViewProgressLoad.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				new LoadDataCity().execute();			
			}

		});


		_myListOfCode.setAdapter(_myAdapter);
		
		// Only a five-character postal code becomes the initial query, otherwise the title does:
		// "75001" is searched directly, while "7500" falls back to the title.
		if (!pCodepostal.equals("") && pCodepostal.length()==5)
		{
			lSearchView.setQuery(pCodepostal, false);
		}
		else
		{
			lSearchView.setQuery(pTitle, false);
		}
		// Clearing focus keeps the keyboard from opening over the results, matching the hidden
		// soft-input mode set above.
		lSearchView.clearFocus();
		lBtnClose.setOnClickListener(this);
		if (!pTitle.equals(""))
			lTvSelectedCityTitle.setText(pTitle);
		else
			lTvSelectedCityTitle.setText("");
	}

	public void load()
	{
		_myDM_DialogchoixCity.activateCDSCPVille("");
		
		
		
	}
	
	@Override
	public void onAfterNotify() {
		if(_myDM_DialogchoixCity.myCDS_CorresCPVille.isEmpty()){
			_myListOfCode.setVisibility(View.GONE);
			_myTvMessage.setVisibility(View.VISIBLE);
		}else{
			// A single match is taken as the answer: it is copied into the caller's dataset and
			// the dialog closes with no user selection, with the message view shown in place of
			// the list.
			if (_myDM_DialogchoixCity.myCDS_CorresCPVille.getRowCount()==1)
			{
				
				_myListOfCode.setVisibility(View.GONE);
				_myTvMessage.setVisibility(View.VISIBLE);
				
				_myStrCode = _myDM_DialogchoixCity.myCDS_CorresCPVille.get(0).fieldByName("COMCODEPOSTAL").asString();
				_myStrCity = _myDM_DialogchoixCity.myCDS_CorresCPVille.get(0).fieldByName("COMNOM").asString();
				
				_myOriginalCDS.Edit();
				_myOriginalCDS.fieldByName(_myfieldsCPCityName).set_StringValue(_myStrCode);
				_myOriginalCDS.fieldByName(_myfieldsCityName).set_StringValue(_myStrCity);
				
				dismiss();
			}
			else
			{
				_myListOfCode.setVisibility(View.VISIBLE);
				_myTvMessage.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Empties the shared result dataset so no rows remain after the dialog is dismissed.
		_myDM_DialogchoixCity.myCDS_CorresCPVille.clear();
	}
	
	@Override
	public void onClick(View v) {
		dismiss();		
	}


	/*****************************************************************
	 * 			         AsyncTask : Chargement des villes											*
	 *****************************************************************/
	private class LoadDataCity extends AsyncTask<Void, Void, Integer>
	{

		@Override
		protected Integer doInBackground(Void... params) {
			// Counts rows before and after activateMoreCDSCPVille, so the result is the number of
			// newly appended rows.
			int lCount = _myDM_DialogchoixCity.myCDS_CorresCPVille.size();
			_myDM_DialogchoixCity.activateMoreCDSCPVille();
			return (_myDM_DialogchoixCity.myCDS_CorresCPVille.size() - lCount);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(result>0){
				_myAdapter.notifyDataSetChanged();
			}

			// A batch smaller than DM_DialogchoixCity.LIMIT marks the list as all loaded; for
			// example, 0 new rows with a positive limit ends loading.
			if(result<DM_DialogchoixCity.LIMIT){
			_myListOfCode.setIsAllLoaded(true);
			}
			// Called in every case, so the list's loading state ends even when nothing was added.
			_myListOfCode.onLoadMoreComplete();
		}

	}

}
