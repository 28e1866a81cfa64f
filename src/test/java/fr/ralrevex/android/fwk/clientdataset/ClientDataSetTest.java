/*
 * Drives ClientDataSet under Robolectric through the customer and city data modules. It checks the
 * INSERT, BROWSE and EDIT states, the order in which change events and lifecycle hooks fire, that
 * writes in browse mode are refused, and aborts raised from the before-post hook. It also checks
 * paged filling of the city list and field conversions. Two shared lists record what the change
 * listener heard and which hooks ran, so each test asserts on exact sequences. The database helper
 * is opened in setUp and released after each test.
 */
package fr.ralrevex.android.fwk.clientdataset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fr.fendato.android.mobilaccount.app.datamodules.DM_Customer;
import fr.fendato.android.mobilaccount.app.datamodules.DM_DialogchoixCity;
import fr.ralrevex.android.fwk.clientdataset.ClientDataSet.CDS_State;
import fr.ralrevex.android.fwk.exception.CustomError;
import fr.ralrevex.android.fwk.exception.CustomErrorForAbort;
import fr.ralrevex.android.fwk.listeners.OnClientDataSetListener;
import fr.ralrevex.android.fwk.utilitaires.DataBaseHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClientDataSetTest {

    private Activity _myActivity;
    /**
     * Filled by the listener from listen() with "rows", "current" or "FIELD=value"; tests compare
     * the whole list, so order matters.
     */
    private final List<String> _myHeard = new ArrayList<>();
    /**
     * Hook names in the order Recorder received them.
     */
    private final List<String> _myEvents = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume so it can serve as context
        // and host alert dialogs.
        _myActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // created here, before the load task that DM_Customer starts
        DataBaseHelper.getDatabase(_myActivity);
    }

    @After
    public void tearDown() {
        // Releasing the shared helper keeps one test's database from reaching the next.
        DataBaseHelper.release();
    }

    /**
     * Attaches a listener that appends to _myHeard and returns the same data set, so it can wrap a
     * constructor call inline.
     */
    private ClientDataSet listen(ClientDataSet pCDS) {
        pCDS.addOnDataSetChangeListener(new ClientDataSet.OnDataSetChangeListener() {
            public void onRowsChanged() { _myHeard.add("rows"); }
            public void onCurrentRowChanged() { _myHeard.add("current"); }
            public void onValueChanged(String pField, String pValue) { _myHeard.add(pField + "=" + pValue); }
        });
        return pCDS;
    }

    /**
     * Appends the name of each of the six before/after hooks it overrides; the other listener
     * methods keep the base behaviour.
     */
    private class Recorder extends OnClientDataSetListener {
        @Override public void onBeforePost() throws CustomError, CustomErrorForAbort { _myEvents.add("beforePost"); }
        @Override public void onAfterPost() { _myEvents.add("afterPost"); }
        @Override public void onBeforeEdit() { _myEvents.add("beforeEdit"); }
        @Override public void onAfterEdit() { _myEvents.add("afterEdit"); }
        @Override public void onBeforeCancel() { _myEvents.add("beforeCancel"); }
        @Override public void onAfterCancel() { _myEvents.add("afterCancel"); }
    }

    @Test
    public void customerRowGoesThroughAppendPostEditCancel() {
        // The listener is attached after the data module is built, so events from building it are
        // not recorded.
        ClientDataSet lCDS = listen(new DM_Customer(_myActivity).myCDS_Customer);
        lCDS.Append();
        assertEquals(CDS_State.INSERT, lCDS.getState());
        assertEquals("FRA", lCDS.fieldByName("CUSCOUNTRY").asString());
        // Append is expected to report a rows change, then a current-row change, then the default
        // CUSCOUNTRY value, in that order.
        assertEquals(Arrays.asList("rows", "current", "CUSCOUNTRY=FRA"), _myHeard);

        lCDS.fieldByName("CUSNAME").set_StringValue("Dupont");
        // Installed after Append and the CUSNAME write, so only the hooks of Post, Edit and Cancel
        // reach _myEvents.
        lCDS.setOnClientDataSetListener(new Recorder());
        assertTrue(lCDS.Post());
        assertTrue(lCDS.Edit());
        lCDS.fieldByName("CUSNAME").set_StringValue("Durand");
        // Cleared so the check below sees only what Cancel reports.
        _myHeard.clear();
        assertTrue(lCDS.Cancel());
        assertEquals(CDS_State.BROWSE, lCDS.getState());
        assertEquals("Dupont", lCDS.fieldByName("CUSNAME").asString());
        // Cancel reports just the field it restored, with no rows or current entry.
        assertEquals(Arrays.asList("CUSNAME=Dupont"), _myHeard);
        assertEquals(Arrays.asList("beforePost", "afterPost", "beforeEdit", "afterEdit", "beforeCancel", "afterCancel"), _myEvents);

        // Cancel of an appended row drops it and comes back to the row before
        lCDS.Append();
        // A row count of 1 afterwards shows the appended row was removed rather than posted.
        lCDS.Cancel();
        assertEquals(1, lCDS.getRowCount());
        assertEquals("Dupont", lCDS.fieldByName("CUSNAME").asString());
    }

    @Test
    public void writeInBrowseIsRefused() {
        // No listener here: the refusal must surface as an alert dialog.
        ClientDataSet lCDS = new DM_Customer(_myActivity).myCDS_Customer;
        lCDS.Append();
        lCDS.Post();
        // The state is BROWSE after Post, so this write is expected to be dropped and the field to
        // stay empty.
        lCDS.fieldByName("CUSNAME").set_StringValue("Dupont");
        assertEquals("", lCDS.fieldByName("CUSNAME").asString());
        assertEquals("Impossible de modifier un ClientDataSet en mode Browse", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void beforePostStopsThePost() {
        ClientDataSet lCDS = new DM_Customer(_myActivity).myCDS_Customer;
        lCDS.Append();
        // CustomErrorForAbort makes Post return false with no message and keeps the row in INSERT.
        lCDS.setOnClientDataSetListener(new OnClientDataSetListener() {
            @Override public void onBeforePost() throws CustomErrorForAbort { throw new CustomErrorForAbort("stop"); }
        });
        assertFalse(lCDS.Post());
        assertEquals(CDS_State.INSERT, lCDS.getState());
        // A CustomError carries text, which is expected in an alert, as checked below.
        lCDS.setOnClientDataSetListener(new OnClientDataSetListener() {
            @Override public void onBeforePost() throws CustomError { throw new CustomError("Nom obligatoire"); }
        });
        lCDS.nextRow(); // leaving the row posts it: refused, so the row stays current
        // isAfterLast still false shows the cursor did not move off the refused row.
        assertFalse(lCDS.isAfterLast);
        assertEquals(CDS_State.INSERT, lCDS.getState());
        assertEquals("Nom obligatoire", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void cityListFillsLazilyThenPages() {
        DM_DialogchoixCity lDM = new DM_DialogchoixCity(_myActivity);
        // An empty filter loads the first LIMIT rows before the listener is attached.
        lDM.activateCDSCPVille("");
        ClientDataSet lCDS = listen(lDM.myCDS_CorresCPVille);
        assertEquals(DM_DialogchoixCity.LIMIT, lCDS.size());
        assertEquals("Ablon-sur-Seine", lCDS.fieldByName("COMNOM").asString());

        lDM.activateMoreCDSCPVille();
        // Each activateMoreCDSCPVille call appends a page: LIMIT rows, then 300, then 312 after
        // the second call.
        assertEquals(300, lCDS.size());
        assertTrue(_myHeard.isEmpty()); // lazyFillMore(sql, false) leaves the refresh to the caller
        // Reads the 151st commune straight from SQLite with the same ordering, so the row at index
        // 150 is checked against the database and not against a fixed name.
        String l151st = DatabaseUtils.stringForQuery(lDM.getDB(), "SELECT COMNOM FROM COMMUNE ORDER BY COMNOM, COMCODEPOSTAL LIMIT 1 OFFSET 150", null);
        assertEquals(l151st, lCDS.get(150).fieldByName("COMNOM").asString());
        lDM.activateMoreCDSCPVille();
        assertEquals(312, lCDS.size());

        int lCount = 0;
        // first() then nextRow() until isAfterLast; once past the last row there is no current
        // row.
        for (lCDS.first(); !lCDS.isAfterLast; lCDS.nextRow()) {
            lCount++;
        }
        assertEquals(312, lCount);
        assertNull(lCDS.getCurrentRow());

        // A filter with an apostrophe and a non-ASCII letter narrows the list to one commune;
        // unlike paging, this refill fires a rows event.
        lDM.activateCDSCPVille("L'Haÿ");
        assertEquals(1, lCDS.getRowCount());
        assertEquals("94240", lCDS.fieldByName("COMCODEPOSTAL").asString());
        assertTrue(_myHeard.contains("rows"));
    }

    @Test
    public void fieldsReadBackWhatTheyHold() {
        // A bare data set with field definitions built by hand, without a data module.
        ClientDataSet lCDS = new ClientDataSet(_myActivity);
        FieldDef lActive = new FieldDef("ACTIF");
        // The text that stands for true in ACTIF, so that set_BoolValue(true) can be read back by
        // asBool.
        lActive._myDefaultTrue = "1";
        lCDS.myFieldsDef.add(lActive);
        lCDS.myFieldsDef.add(new FieldDef("NB"));
        lCDS.Append();
        // A null value must read as 0 through both asInteger and asFloat.
        lCDS.fieldByName("NB").set_StringValue(null);
        assertEquals(0, lCDS.fieldByName("NB").asInteger());
        assertEquals(0f, lCDS.fieldByName("NB").asFloat(), 0f);
        lCDS.fieldByName("ACTIF").set_BoolValue(true);
        assertTrue(lCDS.fieldByName("ACTIF").asBool());
    }
}
