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
    private ActivityController<Act_Preferences> _myController;
    private MainActivity _myMain;

    /** Opens the settings as the app does: launcher intent, MainActivity's settings button, the password. */
    private Act_Preferences open() throws Exception {
        Application lApp = RuntimeEnvironment.getApplication();
        Intent lIntent = lApp.getPackageManager().getLaunchIntentForPackage(lApp.getPackageName());
        _myMain = Robolectric.buildActivity(MainActivity.class, lIntent).setup().get();
        for (int i = 0; i < 600 && ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return openFromMain(lApp.getString(R.string.pref_Pwd_DefaultValue));
    }

    private Act_Preferences openFromMain(String pPassword) {
        _myMain.findViewById(R.id.iv_Settings).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.Et_Password)).setText(pPassword);
        d.findViewById(R.id.Btn_ValidateAuth).performClick();
        Intent lIntent = shadowOf(_myMain).getNextStartedActivity();
        if (lIntent == null) return null;
        _myController = Robolectric.buildActivity(Act_Preferences.class, lIntent).setup();
        return _myController.get();
    }

    private static Preference pref(Act_Preferences a, int pKey) { return a.findPreference(a.getString(pKey)); }

    private static void click(Act_Preferences a, int pKey) {
        Preference p = pref(a, pKey);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        ShadowLooper.idleMainLooper();
    }

    private static SharedPreferences prefs(Act_Preferences a) { return PreferenceManager.getDefaultSharedPreferences(a); }

    /** Runs the main looper until an alert shows a message holding pText (background tasks end on it). */
    private static String awaitMessage(String pText) throws InterruptedException {
        CharSequence m = null;
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            m = d == null ? null : shadowOf(d).getMessage();
            if (m != null && m.toString().contains(pText)) return m.toString();
            Thread.sleep(50);
        }
        throw new AssertionError("no message " + pText + ", last: " + m);
    }

    @Test
    public void ftpSettingsAreKeptAndTestFtpSendsTheFile() throws Exception {
        FtpTestServer lServer = new FtpTestServer();
        try {
            int lPort = lServer.myPort;
            Act_Preferences a = open();
            ((EditTextPreference) pref(a, R.string.pref_FTP_Server_Key)).setText("127.0.0.1");
            ((EditTextPreference) pref(a, R.string.pref_FTP_Login_Key)).setText(FtpTestServer.USER);
            ((EditTextPreference) pref(a, R.string.pref_FTP_Pwd_Key)).setText("wrong");
            ((EditTextPreference) pref(a, R.string.pref_FTP_Port_Key)).setText(String.valueOf(lPort));
            ((EditTextPreference) pref(a, R.string.pref_ID_Shop)).setText("MAG01");
            _myController.pause().stop().destroy();

            a = open();
            assertEquals(String.valueOf(lPort), ((EditTextPreference) pref(a, R.string.pref_FTP_Port_Key)).getText());
            assertEquals("MAG01", prefs(a).getString(a.getString(R.string.pref_ID_Shop), null));
            click(a, R.string.pref_FTP_Test_Key);
            awaitMessage(a.getString(R.string.Synchronize_ErrorSendFileThroughFtp));
            assertTrue(lServer.myCommands.isEmpty());

            ((EditTextPreference) pref(a, R.string.pref_FTP_Pwd_Key)).setText(FtpTestServer.PWD);
            click(a, R.string.pref_FTP_Test_Key);
            awaitMessage(a.getString(R.string.msg_SuccesSendData));
            assertTrue(lServer.myCommands.get(0), lServer.myCommands.get(0).matches("STOR .*/TabFendato/TestFtp.txt"));
        } finally {
            lServer.stop();
        }
    }

    @Test
    public void proxySwitchShowsOrRemovesTheSixProxySettings() throws Exception {
        int[] lKeys = {R.string.pref_FTP_TypeConnectorProxy_Key, R.string.pref_FTP_ProxyAuto_Key, R.string.pref_FTP_ProxyServer_Key,
                R.string.pref_FTP_ProxyLogin_Key, R.string.pref_FTP_ProxyPwd_Key, R.string.pref_FTP_ProxyPort_Key};
        Act_Preferences a = open();
        for (int k : lKeys) assertNull(pref(a, k));
        CheckBoxPreference lProxy = (CheckBoxPreference) pref(a, R.string.pref_FTP_Proxy_Key);
        assertTrue(lProxy.getOnPreferenceChangeListener().onPreferenceChange(lProxy, true));
        lProxy.setChecked(true);
        for (int k : lKeys) assertNotNull(pref(a, k));
        _myController.pause().stop().destroy();

        a = open();
        for (int k : lKeys) assertNotNull(pref(a, k));
        lProxy = (CheckBoxPreference) pref(a, R.string.pref_FTP_Proxy_Key);
        lProxy.getOnPreferenceChangeListener().onPreferenceChange(lProxy, false);
        for (int k : lKeys) assertNull(pref(a, k));
    }

    @Test
    public void shopIdTakesSixLettersOrDigitsAtMost() throws Exception {
        Act_Preferences a = open();
        EditText lEdit = ((EditTextPreference) pref(a, R.string.pref_ID_Shop)).getEditText();
        lEdit.setText("AB12cd34");
        assertEquals("AB12cd", lEdit.getText().toString());
        lEdit.setText("AB");
        lEdit.append("-1");
        assertEquals("AB", lEdit.getText().toString());
    }

    @Test
    public void newPasswordIsTheOneAuthenticationAccepts() throws Exception {
        Act_Preferences a = open();
        click(a, R.string.pref_Pwd_key);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof DialogChangePassword);
        ((EditText) d.findViewById(R.id.Et_Password_New)).setText("new123");
        ((EditText) d.findViewById(R.id.Et_Password_Confirm)).setText("new123");
        d.findViewById(R.id.Btn_ValidateAuth).performClick();
        _myController.pause().stop().destroy();
        assertNull(openFromMain(a.getString(R.string.pref_Pwd_DefaultValue)));
        assertNotNull(openFromMain("new123"));
    }

    private Act_Preferences chooseImage(int pKey, int pGrant) throws Exception {
        File lDir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        assertTrue(lDir.mkdirs());
        assertTrue(new File(lDir, "logo.png").createNewFile());
        assertTrue(new File(lDir, "notes.txt").createNewFile());
        Act_Preferences a = open();
        click(a, pKey);
        String[] lAsked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        if (pGrant == PackageManager.PERMISSION_GRANTED) shadowOf(a.getApplication()).grantPermissions(lAsked);
        int[] lResults = new int[lAsked.length];
        java.util.Arrays.fill(lResults, pGrant);
        a.onRequestPermissionsResult(1234, lAsked, lResults);
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void logoIsChosenAmongTheDeviceImagesOnceStorageIsAllowed() throws Exception {
        Act_Preferences a = chooseImage(R.string.pref_Key_Logo, PackageManager.PERMISSION_GRANTED);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof Dialog_LocalImageChooser);
        ListView lList = (ListView) d.findViewById(R.id.lv_files);
        assertEquals(1, lList.getAdapter().getCount());
        lList.performItemClick(null, 0, 0);
        String lPath = new File(Environment.getExternalStorageDirectory(), "DCIM/logo.png").getAbsolutePath();
        assertEquals(lPath, prefs(a).getString(a.getString(R.string.pref_Key_Logo), null));
        assertEquals(a.getString(R.string.pref_logo_made) + " " + lPath, pref(a, R.string.pref_Key_Logo).getSummary().toString());
        assertFalse(d.isShowing());
    }

    @Test
    public void refusedStoragePermissionsOpenNoPicker() throws Exception {
        Act_Preferences a = chooseImage(R.string.pref_Key_backImage, PackageManager.PERMISSION_DENIED);
        assertFalse(ShadowDialog.getLatestDialog() instanceof Dialog_LocalImageChooser);
        assertEquals(a.getString(R.string.UncompletePermissions), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void fieldsChoicesAreStoredOnValidation() throws Exception {
        Act_Preferences a = open();
        click(a, R.string.pref_Key_Form_fields);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof DialogFildsChoices);
        ListView lList = (ListView) d.findViewById(R.id.lv_filds);
        assertEquals(10, lList.getAdapter().getCount());
        View lName = lList.getAdapter().getView(0, null, lList);
        assertFalse(lName.findViewById(R.id.cb_visible).isEnabled());
        View lPhone = lList.getAdapter().getView(8, null, lList);
        ((CheckBox) lPhone.findViewById(R.id.cb_visible)).setChecked(true);
        ((CheckBox) lPhone.findViewById(R.id.cb_forced)).setChecked(true);
        d.findViewById(R.id.BtnValidate).performClick();
        Set<String> lVisible = prefs(a).getStringSet(a.getString(R.string.pref_Visible_FieldsKey), null);
        Set<String> lForced = prefs(a).getStringSet(a.getString(R.string.pref_Forced_FieldsKey), null);
        assertTrue(lVisible.contains("CUSPHONE") && lVisible.contains("CUSNAME") && !lVisible.contains("CUSPORTABLEPHONE"));
        assertEquals(3, lForced.size());
        assertFalse(d.isShowing());
        a.onBackPressed();
        MainActivity lMain = Robolectric.buildActivity(MainActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        View lForm = lMain.findViewById(R.id.sv_corres);
        assertEquals(View.VISIBLE, lForm.findViewWithTag("CUSPHONE").getVisibility());
        assertEquals(View.VISIBLE, lForm.findViewWithTag("STAR_CUSPHONE").getVisibility());
        assertEquals(View.GONE, lForm.findViewWithTag("CUSPORTABLEPHONE").getVisibility());
    }

    @Test
    public void resetDatabaseRecreatesItAfterConfirmation() throws Exception {
        Act_Preferences a = open();
        DataBaseHelper.getDatabase(a).execSQL("INSERT INTO CUSTOMER (CUSNAME) VALUES ('Dupont')");
        click(a, R.string.pref_Key_Reset_DB);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitMessage(a.getString(R.string.msg_Db_Deleted_Ok));
        SQLiteDatabase lDb = DataBaseHelper.getDatabase(a);
        try (Cursor c = lDb.rawQuery("SELECT COUNT(*) FROM CUSTOMER", null)) { c.moveToFirst(); assertEquals(0, c.getInt(0)); }
        try (Cursor c = lDb.rawQuery("SELECT COUNT(*) FROM COUNTRY", null)) { c.moveToFirst(); assertTrue(c.getInt(0) > 0); }
    }

    @Test
    public void updatesOpenTheUpdatesPage() throws Exception {
        Act_Preferences a = open();
        click(a, R.string.pref_Key_maj);
        Intent lIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, lIntent.getAction());
        assertTrue(lIntent.getData().toString().startsWith("http"));
    }

    @Test
    public void kioskModeIsOffWhileOpenAndBackReturnsToMainActivity() throws Exception {
        Act_Preferences a = open();
        assertFalse(prefs(a).getBoolean("pref_kiosk_mode", true));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        _myController.pause().stop().destroy();
        assertTrue(prefs(a).getBoolean("pref_kiosk_mode", false));
    }
}
