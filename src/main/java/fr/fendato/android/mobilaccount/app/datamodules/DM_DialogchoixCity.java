/*
 * Searches the COMMUNE table by town name or postal code for a choice dialog, loading results in
 * pages of LIMIT rows. The first call sets the filter and loads the first page; later calls append
 * the next page using the same filter.
 */
package fr.fendato.android.mobilaccount.app.datamodules;

import android.content.Context;

import fr.ralrevex.android.fwk.clientdataset.ClientDataSet;
import fr.ralrevex.android.fwk.clientdataset.FieldDef;
import fr.ralrevex.android.fwk.datamodules.DM_Base;

public class DM_DialogchoixCity extends DM_Base {
    public ClientDataSet myCDS_CorresCPVille;
	/**
	 * Page size for each load, used both for the first page and for every following page.
	 */
	public static final int LIMIT = 150;
	/**
	 * Remembers the last filter so the next-page query matches the first one.
	 */
	private String _myFilter = "";

	
    public DM_DialogchoixCity(Context pContext) {
		super(pContext);

	}

	private void createCDSCPVille() {
        myCDS_CorresCPVille = new ClientDataSet(myContext);
        String tabName = "COMMUNE";
        myCDS_CorresCPVille.mySqlTable = tabName;
        myCDS_CorresCPVille.myFieldsDef.add(new FieldDef("COMNOM",
                FieldDef.DataTypeField.dtfString));
        myCDS_CorresCPVille.myFieldsDef.add(new FieldDef("COMCODEPOSTAL",
                FieldDef.DataTypeField.dtfString));
    }
    
    
	
	  /**
	   * Creates the dataset on first use; an empty string removes the filter. Otherwise rows match
	   * when the name contains the text or the postal code equals it exactly, with single quotes
	   * doubled, so "l'ile" is searched as "l''ile".
	   */
	  public void activateCDSCPVille(String pDesc) {
	  
	        String lFilter = "";
	        if(myCDS_CorresCPVille == null){
	            createCDSCPVille();
	        }
	        
	        if (!pDesc.equals("")){
	        	lFilter = " WHERE ( COMNOM LIKE '%" + pDesc.replaceAll("'", "''")  + "%' OR  COMCODEPOSTAL = '" + pDesc.replaceAll("'", "''") + "')";
	        }
	        
	        _myFilter = lFilter;
	        String lQuery = "SELECT COMNOM, COMCODEPOSTAL FROM COMMUNE " + lFilter + 
				       " ORDER BY COMNOM, COMCODEPOSTAL  LIMIT " + LIMIT;
	        myCDS_CorresCPVille.lazyFill(lQuery);
	    }

    /**
     * Uses the rows already loaded as the offset, so with 150 rows loaded it runs "LIMIT 150,150"
     * and fetches rows 151 to 300; activateCDSCPVille must run first to create the dataset.
     */
    public void activateMoreCDSCPVille() {
        String vQuery = "SELECT COMNOM, COMCODEPOSTAL FROM COMMUNE " + _myFilter + " ORDER BY COMNOM, COMCODEPOSTAL LIMIT " + myCDS_CorresCPVille.size() + "," + LIMIT;
        myCDS_CorresCPVille.lazyFillMore(vQuery, false);
    }

}
