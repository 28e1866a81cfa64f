/*
 * Checks that DialogChangePassword refuses two different entries: the dialog is shown on a bare
 * Activity, the new and confirm fields are filled, validate is clicked and the main looper idled.
 * The test then expects no stored password, the dialog still open and the error toast.
 */
package fr.fendato.android.mobilaccount.app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import fr.fendato.android.mobilaccount.app.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogChangePasswordTest {

    /**
     * The dialog is shown before its fields are looked up, so its content view exists when
     * findViewById runs.
     */
    private DialogChangePassword showDialog(Activity pActivity, String pNew, String pConfirm) {
        DialogChangePassword lDialog = new DialogChangePassword(pActivity);
        lDialog.show();
        ((EditText) lDialog.findViewById(R.id.Et_Password_New)).setText(pNew);
        ((EditText) lDialog.findViewById(R.id.Et_Password_Confirm)).setText(pConfirm);
        lDialog.findViewById(R.id.Btn_ValidateAuth).performClick();
        ShadowLooper.idleMainLooper();
        return lDialog;
    }

    @Test
    public void differentPasswordsKeepTheDialogOpenAndStoreNothing() {
        Activity lActivity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogChangePassword lDialog = showDialog(lActivity, "secret42", "secret43");
        SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(lActivity);
        // The stored password key is still missing, so the default null comes back and nothing was
        // written.
        assertNull(lPrefs.getString(lActivity.getString(R.string.pref_Pwd_key), null));
        assertTrue(lDialog.isShowing());
        assertEquals(lActivity.getString(R.string.toast_mp_error), ShadowToast.getTextOfLatestToast());
    }
}
