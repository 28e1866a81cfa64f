/*
 * Holds the customer dataset, whose fields are the tags in Utilitaires.FILDS_TAGS, all stored as
 * strings against the CUSTOMER table. It also looks up the label for a code in a parameter table.
 */
package fr.fendato.android.mobilaccount.app.datamodules;

import android.content.Context;
import android.database.Cursor;

import fr.ralrevex.android.fwk.clientdataset.ClientDataSet;
import fr.ralrevex.android.fwk.clientdataset.FieldDef;
import fr.ralrevex.android.fwk.datamodules.DM_Base;
import fr.ralrevex.android.fwk.exception.CustomError;
import fr.ralrevex.android.fwk.exception.CustomErrorInvalidData;
import fr.ralrevex.android.fwk.listeners.OnClientDataSetListener;
import fr.ralrevex.android.fwk.utilitaires.AsyncTaskAncestor;
import fr.fendato.android.mobilaccount.app.R;
import fr.fendato.android.mobilaccount.app.Thread.ThreadLoadDb;
import fr.fendato.android.mobilaccount.app.utilitaitres.Utilitaires;

public class DM_Customer extends DM_Base {
	public ClientDataSet myCDS_Customer;
	
	public DM_Customer(Context pContext)
	{
		super(pContext);

        // The database load runs asynchronously, so the dataset below is built without waiting for
        // it to finish.
        new ThreadLoadDb(pContext, AsyncTaskAncestor.DisplayProgresStatus.PROGRESS_ON, R.string.main_init).execute();

		 createCDS_Customer();

	}
	
	public void createCDS_Customer() {
		
		myCDS_Customer = new ClientDataSet(myContext);
		String tabName = "CUSTOMER";
        myCDS_Customer.mySqlTable = tabName;
		// One string field is added per tag, in the order the tags are listed.
		for (String field : Utilitaires.FILDS_TAGS)
			myCDS_Customer.myFieldsDef.add(new FieldDef(field,
                    FieldDef.DataTypeField.dtfString));


		// Each newly inserted customer gets "FRA" as its default country.
		myCDS_Customer.setOnClientDataSetListener(new OnClientDataSetListener() {
			@Override
			public void onAfterInsert() throws CustomError, CustomErrorInvalidData {
				super.onAfterInsert();
				myCDS_Customer.fieldByName("CUSCOUNTRY").set_StringValue("FRA");
			}
		});



	}
    /**
     * Returns the designation of the first row whose PARCODEPARAM equals the code, or "" when no
     * row matches; the table name is concatenated into the query while the code is bound as a
     * parameter.
     */
    public String getCritereLabel(String ptablName, String pCode) {
        String MY_QUERY = "SELECT PARCODEPARAM, PARDESIGNATION FROM "+ptablName+"" +
                " WHERE PARCODEPARAM = ?";


        Cursor lCursor = getDB().rawQuery(MY_QUERY, new String[]{String.valueOf(pCode)});
        String lLabel = "";
        if (lCursor.getCount()>0) {
            lCursor.moveToFirst();
            lLabel = lCursor.getString(1);
        }
        lCursor.close();
        return lLabel;
    }


}
