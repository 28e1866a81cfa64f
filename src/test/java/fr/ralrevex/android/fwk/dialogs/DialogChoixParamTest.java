/*
 * Shows the COUNTRY parameter dialogs inside a support FragmentActivity and drives them as a user
 * would. Each step types in the search view, lets the main looper run so the filtered list is
 * rebuilt, then clicks a row or the validate button. DialogChoixParam hands back one row as a map;
 * Dialog_ChoixParamMultiple hands back every ticked row. Both reach fields of the test through
 * their listeners. Both dialogs search PARCODEPARAM by equality and PARDESIGNATION by containment,
 * as set in setUp.
 */
package fr.ralrevex.android.fwk.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import fr.ralrevex.android.fwk.R;
import fr.ralrevex.android.fwk.adapters.ListAdapterAncestorSearch_ClientDataSet.SearchType;
import fr.ralrevex.android.fwk.utilitaires.DataBaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The country dialog as MainActivity opens it, and the multiple choice dialog, on COUNTRY. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogChoixParamTest {

    private FragmentActivity _myActivity;
    /**
     * Column name to match mode, passed to both dialogs as their search columns.
     */
    private final HashMap<String, SearchType> _myFields = new HashMap<String, SearchType>();
    /**
     * Set by the single-row listener.
     */
    private Map<String, String> _mySelected;
    /**
     * Set by the multiple dialog's validate listener.
     */
    private List<HashMap> _myValidated;

    @Before
    public void setUp() {
        _myActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        _myFields.put("PARCODEPARAM", SearchType.EQUAL);
        _myFields.put("PARDESIGNATION", SearchType.CONTAIN);
    }

    @After
    public void tearDown() {
        DataBaseHelper.release();
    }

    private void show(DialogFragment pDialog) {
        // show() commits the fragment transaction later; idling the main looper runs it so
        // getView() is no longer null.
        pDialog.show(_myActivity.getSupportFragmentManager(), "test");
        ShadowLooper.idleMainLooper();
    }

    /** Types pText in the search box and clicks the first row left */
    private void pick(DialogFragment pDialog, String pText) {
        ((SearchView) pDialog.getView().findViewById(R.id.DSelectParamCode_EdSearch)).setQuery(pText, false);
        // Idle so the filter from the query reaches the list adapter before it is read.
        ShadowLooper.idleMainLooper();
        ListView lList = (ListView) pDialog.getView().findViewById(R.id.DSelectParamCode_ListOfCode);
        // Each search text must leave exactly one row, so the click below targets a known row.
        assertEquals(1, lList.getAdapter().getCount());
        // Clicks the view tagged ROW_CLICK inside the first visible row.
        lList.getChildAt(0).findViewWithTag("ROW_CLICK").performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theCountryDialogReturnsTheChosenCodeAndName() {
        DialogChoixParam lDialog = DialogChoixParam.newInstance(_myActivity, true, "COUNTRY", _myFields, "PARDESIGNATION", R.layout.rowlv_dialog_selected_repcode, "Pays", null, false);
        lDialog.setOnSelectParamListener(new DialogChoixParam.OnSelectParamListener() {
            @Override
            public void onSelect(Map<String, String> pValues) {
                _mySelected = pValues;
            }
        });
        lDialog.show(_myActivity);
        ShadowLooper.idleMainLooper();
        // With these arguments the BtnAucun button is expected to be GONE.
        assertEquals(View.GONE, lDialog.getView().findViewById(R.id.DSelectParamCode_BtnAucun).getVisibility());
        // "ital" must find Italie by containment in PARDESIGNATION despite the different case.
        pick(lDialog, "ital");
        assertEquals("ITA", _mySelected.get("PARCODEPARAM"));
        assertEquals("Italie", _mySelected.get("PARDESIGNATION"));
        // A null getDialog() shows the dialog dismissed itself after the pick.
        assertNull(lDialog.getDialog());
    }

    private Dialog_ChoixParamMultiple showMultiple() {
        // Starts with an empty list of previously selected rows.
        Dialog_ChoixParamMultiple lDialog = Dialog_ChoixParamMultiple.newInstance(_myActivity, "COUNTRY", _myFields, new ArrayList<HashMap>(), "Pays");
        lDialog.setOnValidateSearchColmuns(new Dialog_ChoixParamMultiple.OnValidateSelectedColumns() {
            @Override
            public void onSelectedValidated(ArrayList<HashMap> pSelectedFields) {
                _myValidated = pSelectedFields;
            }
        });
        show(lDialog);
        return lDialog;
    }

    @Test
    public void theMultipleDialogReturnsTheTickedRows() {
        Dialog_ChoixParamMultiple lDialog = showMultiple();
        pick(lDialog, "ital");
        // The second search hides the first pick from the list, yet that row must stay ticked.
        pick(lDialog, "esp");
        lDialog.getView().findViewById(R.id.DSelectParamCode_BtnValidate).performClick();
        assertEquals(2, _myValidated.size());
        // The validated list puts Espagne first and the ITA row second, not the order of the
        // clicks.
        assertEquals("Espagne", _myValidated.get(0).get("PARDESIGNATION"));
        assertEquals("ITA", _myValidated.get(1).get("PARCODEPARAM"));
        assertNull(lDialog.getDialog());
    }

    @Test
    public void checkAllTicksEveryRow() {
        Dialog_ChoixParamMultiple lDialog = showMultiple();
        // Check-all must tick every row; validating must then return as many maps as the adapter
        // holds, and at least one.
        lDialog.getView().findViewById(R.id.cb_checkuncheck_all).performClick();
        ShadowLooper.idleMainLooper();
        ListView lList = (ListView) lDialog.getView().findViewById(R.id.DSelectParamCode_ListOfCode);
        assertTrue(((android.widget.CheckBox) lList.getChildAt(0).findViewWithTag("MYFIELD_ISCHECKED")).isChecked());
        lDialog.getView().findViewById(R.id.DSelectParamCode_BtnValidate).performClick();
        assertEquals(lList.getAdapter().getCount(), _myValidated.size());
        assertFalse(_myValidated.isEmpty());
    }
}
