/*
 * Robolectric tests of the settings screen, reached the way a user reaches it. open() starts
 * MainActivity from the launcher intent, waits for its progress dialog, then types the default
 * password into the settings dialog. Helpers find preferences by their string resource key, call
 * their listeners directly and idle the main looper so posted work runs. awaitMessage polls the
 * latest alert for tasks that end on another thread. Each test checks an effect seen from outside:
 * stored preferences, shown dialogs, started intents or commands recorded by the test FTP server.
 */
package fr.fendato.android.mobilaccount.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Set;

import fr.fendato.android.mobilaccount.app.dialogs.DialogChangePassword;
import fr.fendato.android.mobilaccount.app.dialogs.DialogFildsChoices;
import fr.ralrevex.android.fwk.dialogs.Dialog_LocalImageChooser;
import fr.ralrevex.android.fwk.utilitaires.ftp.FtpTestServer;
import fr.ralrevex.android.fwk.utilitaires.DataBaseHelper;

@RunWith(RobolectricTestRunner.class)
public class Act_PreferencesTest {
    /**
     * Replaced on each successful openFromMain; a refused password returns before assignment and
     * leaves the previous controller in place.
     */
    private ActivityController<Act_Preferences> _myController;
    /**
     * Set only by open(), so open() must run before any direct openFromMain call.
     */
    private MainActivity _myMain;

    /** Opens the settings as the app does: launcher intent, MainActivity's settings button, the password. */
    private Act_Preferences open() throws Exception {
        Application lApp = RuntimeEnvironment.getApplication();
        Intent lIntent = lApp.getPackageManager().getLaunchIntentForPackage(lApp.getPackageName());
        _myMain = Robolectric.buildActivity(MainActivity.class, lIntent).setup().get();
        // Waits at most 600 rounds of 20 ms, about 12 s, while the latest dialog is a showing
        // ProgressDialog, idling the looper each round; on timeout it goes on without failing.
        for (int i = 0; i < 600 && ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return openFromMain(lApp.getString(R.string.pref_Pwd_DefaultValue));
    }

    private Act_Preferences openFromMain(String pPassword) {
        // The settings button shows a password dialog, which is filled and validated here.
        _myMain.findViewById(R.id.iv_Settings).performClick();
        Dialog lDialog = ShadowDialog.getLatestDialog();
        ((EditText) lDialog.findViewById(R.id.Et_Password)).setText(pPassword);
        lDialog.findViewById(R.id.Btn_ValidateAuth).performClick();
        // A refused password starts no activity, so null comes back and callers can assert the
        // refusal.
        Intent lIntent = shadowOf(_myMain).getNextStartedActivity();
        if (lIntent == null) return null;
        _myController = Robolectric.buildActivity(Act_Preferences.class, lIntent).setup();
        return _myController.get();
    }

    private static Preference pref(Act_Preferences pActivity, int pKey) { return pActivity.findPreference(pActivity.getString(pKey)); }

    private static void click(Act_Preferences pActivity, int pKey) {
        Preference lPref = pref(pActivity, pKey);
        // Calls the listener directly instead of a UI click, so a preference without a click
        // listener throws NullPointerException here.
        lPref.getOnPreferenceClickListener().onPreferenceClick(lPref);
        ShadowLooper.idleMainLooper();
    }

    private static SharedPreferences prefs(Act_Preferences pActivity) { return PreferenceManager.getDefaultSharedPreferences(pActivity); }

    /** Runs the main looper until an alert shows a message holding pText (background tasks end on it). */
    private static String awaitMessage(String pText) throws InterruptedException {
        CharSequence lMessage = null;
        // Polls 300 times at 50 ms, about 15 s; the AssertionError reports the last message seen,
        // which helps when a different error ended the task.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();
            lMessage = lDialog == null ? null : shadowOf(lDialog).getMessage();
            // Uses contains, not equals, so extra text around the resource string still matches.
            if (lMessage != null && lMessage.toString().contains(pText)) return lMessage.toString();
            Thread.sleep(50);
        }
        throw new AssertionError("no message " + pText + ", last: " + lMessage);
    }

    @Test
    public void testFtpSendsTheFileWithTheTypedSettings() throws Exception {
        FtpTestServer lServer = new FtpTestServer();
        try {
            Act_Preferences lActivity = open();
            ((EditTextPreference) pref(lActivity, R.string.pref_FTP_Server_Key)).setText("127.0.0.1");
            ((EditTextPreference) pref(lActivity, R.string.pref_FTP_Login_Key)).setText(FtpTestServer.USER);
            ((EditTextPreference) pref(lActivity, R.string.pref_FTP_Pwd_Key)).setText("wrong");
            ((EditTextPreference) pref(lActivity, R.string.pref_FTP_Port_Key)).setText(String.valueOf(lServer.myPort));
            // First run with the wrong password typed above: the task must end on the FTP send
            // error, and the server's myCommands must stay empty.
            click(lActivity, R.string.pref_FTP_Test_Key);
            awaitMessage(lActivity.getString(R.string.Synchronize_ErrorSendFileThroughFtp));
            assertTrue(lServer.myCommands.isEmpty());

            ((EditTextPreference) pref(lActivity, R.string.pref_FTP_Pwd_Key)).setText(FtpTestServer.PWD);
            // After the right password, the first recorded command must be a STOR of TestFtp.txt
            // in a TabFendato folder, with any folder prefix allowed by the regex.
            click(lActivity, R.string.pref_FTP_Test_Key);
            awaitMessage(lActivity.getString(R.string.msg_SuccesSendData));
            // The command itself is the assertion message, so a failure shows what was sent.
            assertTrue(lServer.myCommands.get(0), lServer.myCommands.get(0).matches("STOR .*/TabFendato/TestFtp.txt"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server's port in use.
            lServer.stop();
        }
    }

    @Test
    public void proxySwitchShowsOrRemovesTheSixProxySettings() throws Exception {
        // The six proxy preferences, which must be absent from the screen while the proxy box is
        // off.
        int[] lKeys = {R.string.pref_FTP_TypeConnectorProxy_Key, R.string.pref_FTP_ProxyAuto_Key, R.string.pref_FTP_ProxyServer_Key,
                R.string.pref_FTP_ProxyLogin_Key, R.string.pref_FTP_ProxyPwd_Key, R.string.pref_FTP_ProxyPort_Key};
        Act_Preferences lActivity = open();
        for (int lKey : lKeys) assertNull(pref(lActivity, lKey));
        CheckBoxPreference lProxy = (CheckBoxPreference) pref(lActivity, R.string.pref_FTP_Proxy_Key);
        // Calling the listener does not change the box, so the listener must return true and
        // setChecked then stores the value, as the UI would after acceptance.
        assertTrue(lProxy.getOnPreferenceChangeListener().onPreferenceChange(lProxy, true));
        lProxy.setChecked(true);
        for (int lKey : lKeys) assertNotNull(pref(lActivity, lKey));
        // The screen is destroyed and reopened to check that the checked state persists and a
        // fresh screen shows all six.
        _myController.pause().stop().destroy();

        lActivity = open();
        for (int lKey : lKeys) assertNotNull(pref(lActivity, lKey));
        lProxy = (CheckBoxPreference) pref(lActivity, R.string.pref_FTP_Proxy_Key);
        // Removal is asserted right after the listener call, with no setChecked, so the listener
        // itself must remove them.
        lProxy.getOnPreferenceChangeListener().onPreferenceChange(lProxy, false);
        for (int lKey : lKeys) assertNull(pref(lActivity, lKey));
    }

    @Test
    public void shopIdTakesSixLettersOrDigitsAtMost() throws Exception {
        Act_Preferences lActivity = open();
        EditText lEdit = ((EditTextPreference) pref(lActivity, R.string.pref_ID_Shop)).getEditText();
        // Eight characters set at once are cut to the first six: "AB12cd34" gives "AB12cd", with
        // lowercase kept.
        lEdit.setText("AB12cd34");
        assertEquals("AB12cd", lEdit.getText().toString());
        lEdit.setText("AB");
        // The appended "-1" is refused as a whole, not just its dash, leaving "AB".
        lEdit.append("-1");
        assertEquals("AB", lEdit.getText().toString());
    }

    @Test
    public void newPasswordIsTheOneAuthenticationAccepts() throws Exception {
        Act_Preferences lActivity = open();
        click(lActivity, R.string.pref_Pwd_key);
        Dialog lDialog = ShadowDialog.getLatestDialog();
        assertTrue(lDialog instanceof DialogChangePassword);
        ((EditText) lDialog.findViewById(R.id.Et_Password_New)).setText("new123");
        ((EditText) lDialog.findViewById(R.id.Et_Password_Confirm)).setText("new123");
        lDialog.findViewById(R.id.Btn_ValidateAuth).performClick();
        _myController.pause().stop().destroy();
        // MainActivity is reused: the old default password must now start nothing, and "new123"
        // must open the settings.
        assertNull(openFromMain(lActivity.getString(R.string.pref_Pwd_DefaultValue)));
        assertNotNull(openFromMain("new123"));
    }

    /**
     * The assertTrue on mkdirs requires DCIM not to exist yet, so chooseImage can run only once
     * per test.
     */
    private Act_Preferences chooseImage(int pKey, int pGrant) throws Exception {
        File lDir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        assertTrue(lDir.mkdirs());
        assertTrue(new File(lDir, "logo.png").createNewFile());
        assertTrue(new File(lDir, "notes.txt").createNewFile());
        Act_Preferences lActivity = open();
        click(lActivity, pKey);
        // Grants the requested permissions to the application only for PERMISSION_GRANTED, then
        // reports the same result for every one of them to the activity.
        String[] lAsked = shadowOf(lActivity).getLastRequestedPermission().requestedPermissions;
        if (pGrant == PackageManager.PERMISSION_GRANTED) shadowOf(lActivity.getApplication()).grantPermissions(lAsked);
        int[] lResults = new int[lAsked.length];
        java.util.Arrays.fill(lResults, pGrant);
        lActivity.onRequestPermissionsResult(1234, lAsked, lResults);
        ShadowLooper.idleMainLooper();
        return lActivity;
    }

    @Test
    public void logoIsChosenAmongTheDeviceImagesOnceStorageIsAllowed() throws Exception {
        Act_Preferences lActivity = chooseImage(R.string.pref_Key_Logo, PackageManager.PERMISSION_GRANTED);
        Dialog lDialog = ShadowDialog.getLatestDialog();
        assertTrue(lDialog instanceof Dialog_LocalImageChooser);
        ListView lList = (ListView) lDialog.findViewById(R.id.lv_files);
        // Of logo.png and notes.txt, only the image is listed.
        assertEquals(1, lList.getAdapter().getCount());
        lList.performItemClick(null, 0, 0);
        String lPath = new File(Environment.getExternalStorageDirectory(), "DCIM/logo.png").getAbsolutePath();
        assertEquals(lPath, prefs(lActivity).getString(lActivity.getString(R.string.pref_Key_Logo), null));
        // The summary is the pref_logo_made text, a space and the absolute path.
        assertEquals(lActivity.getString(R.string.pref_logo_made) + " " + lPath, pref(lActivity, R.string.pref_Key_Logo).getSummary().toString());
        assertFalse(lDialog.isShowing());
    }

    @Test
    public void refusedStoragePermissionsOpenNoPicker() throws Exception {
        Act_Preferences lActivity = chooseImage(R.string.pref_Key_backImage, PackageManager.PERMISSION_DENIED);
        // With permissions refused, no picker opens and an alert shows UncompletePermissions
        // instead.
        assertFalse(ShadowDialog.getLatestDialog() instanceof Dialog_LocalImageChooser);
        assertEquals(lActivity.getString(R.string.UncompletePermissions), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void fieldsChoicesAreStoredOnValidation() throws Exception {
        Act_Preferences lActivity = open();
        click(lActivity, R.string.pref_Key_Form_fields);
        Dialog lDialog = ShadowDialog.getLatestDialog();
        assertTrue(lDialog instanceof DialogFildsChoices);
        ListView lList = (ListView) lDialog.findViewById(R.id.lv_filds);
        // Ten fields are listed; row 0's visible box is disabled, and row 8 is the one whose
        // checks must make CUSPHONE visible.
        assertEquals(10, lList.getAdapter().getCount());
        View lName = lList.getAdapter().getView(0, null, lList);
        assertFalse(lName.findViewById(R.id.cb_visible).isEnabled());
        View lPhone = lList.getAdapter().getView(8, null, lList);
        ((CheckBox) lPhone.findViewById(R.id.cb_visible)).setChecked(true);
        ((CheckBox) lPhone.findViewById(R.id.cb_forced)).setChecked(true);
        lDialog.findViewById(R.id.BtnValidate).performClick();
        Set<String> lVisible = prefs(lActivity).getStringSet(lActivity.getString(R.string.pref_Visible_FieldsKey), null);
        Set<String> lForced = prefs(lActivity).getStringSet(lActivity.getString(R.string.pref_Forced_FieldsKey), null);
        assertTrue(lVisible.contains("CUSPHONE") && lVisible.contains("CUSNAME") && !lVisible.contains("CUSPORTABLEPHONE"));
        // The forced set must hold exactly 3 entries after validation.
        assertEquals(3, lForced.size());
        assertFalse(lDialog.isShowing());
        // Back must start MainActivity, whose rebuilt form shows CUSPHONE and its STAR_CUSPHONE
        // tag and hides CUSPORTABLEPHONE.
        lActivity.onBackPressed();
        MainActivity lMain = Robolectric.buildActivity(MainActivity.class, shadowOf(lActivity).getNextStartedActivity()).setup().get();
        View lForm = lMain.findViewById(R.id.sv_corres);
        assertEquals(View.VISIBLE, lForm.findViewWithTag("CUSPHONE").getVisibility());
        assertEquals(View.VISIBLE, lForm.findViewWithTag("STAR_CUSPHONE").getVisibility());
        assertEquals(View.GONE, lForm.findViewWithTag("CUSPORTABLEPHONE").getVisibility());
    }

    @Test
    public void resetDatabaseRecreatesItAfterConfirmation() throws Exception {
        Act_Preferences lActivity = open();
        // The row gives the reset something visible to remove from CUSTOMER.
        DataBaseHelper.getDatabase(lActivity).execSQL("INSERT INTO CUSTOMER (CUSNAME) VALUES ('Dupont')");
        click(lActivity, R.string.pref_Key_Reset_DB);
        // The reset runs only after confirmation, so the alert's positive button is pressed, then
        // its end is awaited on msg_Db_Deleted_Ok.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitMessage(lActivity.getString(R.string.msg_Db_Deleted_Ok));
        SQLiteDatabase lDb = DataBaseHelper.getDatabase(lActivity);
        try (Cursor lCursor = lDb.rawQuery("SELECT COUNT(*) FROM CUSTOMER", null)) { lCursor.moveToFirst(); assertEquals(0, lCursor.getInt(0)); }
        // COUNTRY must be non-empty again, so the recreated database is refilled there while
        // CUSTOMER is emptied.
        try (Cursor lCursor = lDb.rawQuery("SELECT COUNT(*) FROM COUNTRY", null)) { lCursor.moveToFirst(); assertTrue(lCursor.getInt(0) > 0); }
    }

    @Test
    public void updatesOpenTheUpdatesPage() throws Exception {
        Act_Preferences lActivity = open();
        click(lActivity, R.string.pref_Key_maj);
        Intent lIntent = shadowOf(lActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, lIntent.getAction());
        // Only the "http" prefix is checked, so an https address also passes; the address itself
        // is not asserted.
        assertTrue(lIntent.getData().toString().startsWith("http"));
    }

    @Test
    public void kioskModeIsOffWhileOpenAndBackReturnsToMainActivity() throws Exception {
        Act_Preferences lActivity = open();
        // The default true makes a missing key fail, so the open screen must have written false.
        assertFalse(prefs(lActivity).getBoolean("pref_kiosk_mode", true));
        lActivity.onBackPressed();
        assertTrue(lActivity.isFinishing());
        // Back finishes the settings and explicitly starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(lActivity).getNextStartedActivity().getComponent().getClassName());
        _myController.pause().stop().destroy();
        // Here the default is false, so the key must have been written back as true once the
        // screen is destroyed.
        assertTrue(prefs(lActivity).getBoolean("pref_kiosk_mode", false));
    }
}
