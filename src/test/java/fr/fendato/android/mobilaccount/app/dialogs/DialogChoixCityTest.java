/*
 * Exercises DialogChoixCity against the app database's COMMUNE table. setUp clears the table and
 * inserts three communes, then builds a ClientDataSet with postcode and city fields and appends
 * the row the dialog writes into. open() shows the dialog and loads it, search() types a query
 * without submitting it, and tearDown releases the database helper after each test.
 */
package fr.fendato.android.mobilaccount.app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import fr.fendato.android.mobilaccount.app.R;
import fr.ralrevex.android.fwk.clientdataset.ClientDataSet;
import fr.ralrevex.android.fwk.clientdataset.FieldDef;
import fr.ralrevex.android.fwk.utilitaires.DataBaseHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogChoixCityTest {

    private FragmentActivity _myActivity;
    private ClientDataSet _myCustomer;

    @Before
    public void setUp() {
        _myActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SQLiteDatabase lDB = DataBaseHelper.getDatabase(_myActivity);
        // All rows are removed so the counts below depend only on the communes inserted here.
        lDB.delete("COMMUNE", null, null);
        addCommune(lDB, "PARIS", "75001");
        addCommune(lDB, "PARAY-VIEILLE-POSTE", "91550");
        addCommune(lDB, "LYON", "69001");
        _myCustomer = new ClientDataSet(_myActivity);
        _myCustomer.myFieldsDef.add(new FieldDef("CUSZIPCODE"));
        _myCustomer.myFieldsDef.add(new FieldDef("CUSCITY"));
        // Append gives the dialog a current row to write the chosen city and postcode into.
        _myCustomer.Append();
    }

    @After
    public void tearDown() {
        DataBaseHelper.release();
    }

    private static void addCommune(SQLiteDatabase pDB, String pName, String pCode) {
        ContentValues lValues = new ContentValues();
        lValues.put("COMNOM", pName);
        lValues.put("COMCODEPOSTAL", pCode);
        pDB.insert("COMMUNE", null, lValues);
    }

    /** Opens the dialog as MainActivity.ManageImageSearchCPVille does */
    private DialogChoixCity open(String pTitle, String pCodePostal) {
        // The dialog gets the dataset's city and postcode field names plus a title and a postcode;
        // here both are empty strings.
        DialogChoixCity lDialog = new DialogChoixCity(_myActivity, _myCustomer, "CUSCITY", "CUSZIPCODE", pTitle, pCodePostal);
        lDialog.show();
        // load() is called after show(), so the list is filled in the shown dialog.
        lDialog.load();
        ShadowLooper.idleMainLooper();
        return lDialog;
    }

    private void search(DialogChoixCity pDialog, String pText) {
        ((SearchView) pDialog.findViewById(R.id.DSelectCityCode_EdSearch)).setQuery(pText, false);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void typingNarrowsTheListAndAClickWritesTheCity() {
        DialogChoixCity lDialog = open("", "");
        ListView lList = (ListView) lDialog.findViewById(R.id.DSelectCityCode_ListOfCode);
        // The footer row is subtracted, so the count covers only the three communes.
        assertEquals(3, lList.getAdapter().getCount() - lList.getFooterViewsCount());
        search(lDialog, "PAR");
        // "PAR" keeps the two communes containing it and drops LYON.
        assertEquals(2, lList.getAdapter().getCount() - lList.getFooterViewsCount());
        // The expected order puts PARIS second, so the row at index 1 is checked.
        View lRow = lList.getChildAt(1);
        assertEquals("PARIS", ((TextView) lRow.findViewWithTag("COMNOM")).getText().toString());
        lRow.findViewWithTag("ROW_CLICK").performClick();
        // The click writes both the postcode and the name into the customer row, then closes the
        // dialog.
        assertEquals("75001", _myCustomer.fieldByName("CUSZIPCODE").asString());
        assertEquals("PARIS", _myCustomer.fieldByName("CUSCITY").asString());
        assertFalse(lDialog.isShowing());
    }

    @Test
    public void aSearchWithoutResultShowsTheMessage() {
        DialogChoixCity lDialog = open("", "");
        search(lDialog, "MARSEILLE");
        // With no match, the error text replaces the list and the dialog stays open.
        assertEquals(View.VISIBLE, lDialog.findViewById(R.id.DCPVille_TvError).getVisibility());
        assertEquals(View.GONE, lDialog.findViewById(R.id.DSelectCityCode_ListOfCode).getVisibility());
        assertTrue(lDialog.isShowing());
    }

    @Test
    public void scrollingToTheEndLoadsTheRestOfTheSearch() throws InterruptedException {
        SQLiteDatabase lDB = DataBaseHelper.getDatabase(_myActivity);
        // Adds 200 VILLE and 200 BOURG communes, 403 rows in all.
        for (int i = 100; i < 300; i++) {
            addCommune(lDB, "VILLE " + i, "10" + i);
            addCommune(lDB, "BOURG " + i, "20" + i);
        }
        DialogChoixCity lDialog = open("", "");
        search(lDialog, "VILLE");
        ListView lList = (ListView) lDialog.findViewById(R.id.DSelectCityCode_ListOfCode);
        // The search for VILLE shows a first page of 150 rows; the 1 subtracted is the footer.
        assertEquals(150, lList.getAdapter().getCount() - 1);
        // Selecting the last loaded row reaches the end of the list, which should load the next
        // page; the loop polls up to 500 times, 10 ms apart, while the count stays at 150.
        lList.setSelection(149);
        for (int i = 0; i < 500 && lList.getAdapter().getCount() - 1 == 150; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(200, lList.getAdapter().getCount() - 1); // the search's last 50, not 150 more of all communes
    }
}
