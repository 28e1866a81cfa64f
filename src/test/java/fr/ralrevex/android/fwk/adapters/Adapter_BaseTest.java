package fr.ralrevex.android.fwk.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.ralrevex.android.fwk.clientdataset.ClientDataSet;
import fr.ralrevex.android.fwk.clientdataset.FieldDef;
import fr.ralrevex.android.fwk.utilitaires.ViewUtils;

/** The customer form binding as MainActivity sets it up (EditText changes left to focus loss). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Adapter_BaseTest {

    @Test
    public void theFormFollowsTheRowAndAnEditTextWritesWhenItLosesFocus() {
        Activity lActivity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout lForm = new LinearLayout(lActivity);
        EditText lCity = new EditText(lActivity);
        lCity.setTag("CUSCITY");
        lForm.addView(lCity);
        lActivity.setContentView(lForm);
        ClientDataSet lCDS = new ClientDataSet(lActivity);
        lCDS.myFieldsDef.add(new FieldDef("CUSCITY"));
        new Adapter_Base(lActivity, lCDS, lForm) {
            @Override
            protected boolean ManageCDSOnChangeWidget(View pWidget, String pFieldName) {
                return pWidget instanceof EditText || super.ManageCDSOnChangeWidget(pWidget, pFieldName);
            }
        }.connect();
        lCDS.Append();

        lCity.requestFocus();
        lCity.setText("Lyon");
        assertEquals("", lCDS.fieldByName("CUSCITY").asString());
        ViewUtils.clearFocus(lForm);
        assertEquals("Lyon", lCDS.fieldByName("CUSCITY").asString());

        lCDS.fieldByName("CUSCITY").set_StringValue("Paris");
        assertEquals("Paris", lCity.getText().toString());
        lCDS.Cancel();
        lCDS.Append();
        assertEquals("", lCity.getText().toString());
    }
}
