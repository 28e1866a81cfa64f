/*
 * Drives the app's main registration form end to end under Robolectric. Each test launches the
 * launcher activity through the package manager and waits for the startup progress dialog to
 * close. It then acts only through real views, key events and broadcasts, and checks what is
 * visible, the shared preferences, the services and activities started, and the files uploaded to
 * an in-process FTP test server. Per-test state is a temporary folder, the application's default
 * preferences and an optional FTP server that tearDown stops.
 */
package fr.fendato.android.mobilaccount.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import fr.fendato.android.mobilaccount.app.application.AppContext;
import fr.fendato.android.mobilaccount.app.dialogs.DialogAuthentication;
import fr.fendato.android.mobilaccount.app.dialogs.DialogChoixCity;
import fr.fendato.android.mobilaccount.app.services.KioskService;
import fr.fendato.android.mobilaccount.app.utilitaitres.Utilitaires;
import fr.ralrevex.android.fwk.utilitaires.Utils;
import fr.ralrevex.android.fwk.utilitaires.ftp.FtpTestServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Gives each test its own folder, used here for the logo image; JUnit deletes it after the
     * test.
     */
    @Rule
    public TemporaryFolder _myFolder = new TemporaryFolder();
    /**
     * Set only by startFtpServer, so it stays null in tests that never start a server.
     */
    private FtpTestServer _myServer;
    private final Application _myApp = RuntimeEnvironment.getApplication();
    /**
     * Tests preset settings here with commit() before calling launch, so the values are already
     * stored when the activity reads them during creation.
     */
    private final SharedPreferences _myPrefs = PreferenceManager.getDefaultSharedPreferences(_myApp);

    @After
    public void tearDown() throws Exception {
        // Only tests that started a server have one to stop.
        if (_myServer != null)
            _myServer.stop();
    }

    /** Opens the app as the launcher does (the manifest's MAIN/LAUNCHER activity) and waits for the database load. */
    private MainActivity launch() throws Exception {
        Intent lIntent = _myApp.getPackageManager().getLaunchIntentForPackage(_myApp.getPackageName());
        // The component's class name is resolved at run time, so the test opens whatever activity
        // the manifest marks as launcher; the cast to MainActivity fails if that is another class.
        Class<? extends Activity> lClass = Class.forName(lIntent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so the form and its
        // database load are under way on return.
        MainActivity lActivity = (MainActivity) Robolectric.buildActivity(lClass, lIntent).setup().get();
        // Holds once the latest dialog is not a ProgressDialog or is no longer showing; with no
        // dialog at all, null is not a ProgressDialog, so it also holds at once.
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
        return lActivity;
    }

    /**
     * Polls for up to 30 seconds, running pending main-looper tasks and sleeping 20 ms between
     * checks, so results posted back from background threads get delivered; an exception from the
     * condition propagates unchanged.
     */
    private static void waitUntil(Callable<Boolean> pCondition) throws Exception {
        long lEnd = System.currentTimeMillis() + 30000;
        while (!pCondition.call()) {
            // Checked before idling, so a condition already true returns without running the
            // looper, and an expired deadline fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < lEnd);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static View field(Activity pActivity, String pTag) {
        // Form fields are looked up by tag inside the sv_corres container, so the tags in
        // Utilitaires.FILDS_TAGS must match the layout; a tag with no view gives null.
        return pActivity.findViewById(R.id.sv_corres).findViewWithTag(pTag);
    }

    private static String text(Activity pActivity, int pId) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) pActivity.findViewById(pId)).getText().toString();
    }

    /** Types into a field as a user does: focus, then text; leaving the field hands it to the customer row. */
    private static void type(Activity pActivity, String pTag, String pText) {
        EditText lEdit = (EditText) field(pActivity, pTag);
        lEdit.requestFocus();
        lEdit.setText(pText);
        // Idling lets listeners fired by the focus and text change run, such as the postcode
        // search, before the caller's next step.
        ShadowLooper.idleMainLooper();
    }

    private static int color(Drawable pDrawable) {
        // Reads a shape's solid colour; any drawable that is not a GradientDrawable throws
        // ClassCastException.
        return ((GradientDrawable) pDrawable).getColor().getDefaultColor();
    }

    private int startFtpServer() throws Exception {
        // The server chooses its own port, exposed as myPort, and serves files from myHome.
        _myServer = new FtpTestServer();
        return _myServer.myPort;
    }

    private void pointFtpAt(int pPort) {
        // Stores host, port as a decimal string, user and password under the app's FTP preference
        // keys; commit() makes them readable before the activity or export runs.
        _myPrefs.edit().putString(_myApp.getString(R.string.pref_FTP_Server_Key), "127.0.0.1")
                .putString(_myApp.getString(R.string.pref_FTP_Port_Key), String.valueOf(pPort))
                .putString(_myApp.getString(R.string.pref_FTP_Login_Key), FtpTestServer.USER)
                .putString(_myApp.getString(R.string.pref_FTP_Pwd_Key), FtpTestServer.PWD).commit();
    }

    private static File findZip(File pFolder) {
        // Depth-first walk returning the first .zip met in listing order; pFolder must be an
        // existing directory, since listFiles() returns null otherwise.
        for (File lFile : pFolder.listFiles()) {
            File lZip = lFile.isDirectory() ? findZip(lFile) : lFile.getName().endsWith(".zip") ? lFile : null;
            if (lZip != null)
                return lZip;
        }
        return null;
    }

    @Test
    public void formOpensFullScreenWithPreferredFieldsAndChosenLogo() throws Exception {
        File lLogo = new File(_myFolder.getRoot(), "logo.png");
        // Writes a 30 by 20 PNG; the width 30 later tells the loaded logo apart from any other
        // bitmap.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", lLogo);
        _myPrefs.edit().putString(_myApp.getString(R.string.pref_Key_Logo), lLogo.getPath()).commit();
        MainActivity lActivity = launch();

        // Full screen is read from the decor view's system UI flags, and landscape from the
        // requested orientation.
        assertTrue((lActivity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, lActivity.getRequestedOrientation());
        // The first service started on launch must be KioskService.
        assertEquals(KioskService.class.getName(), shadowOf(_myApp).getNextStartedService().getComponent().getClassName());
        HashSet<String> lVisible = new HashSet<>(Arrays.asList(Utilitaires.DEFAULT_FILDS_TAGS_VISIBLE));
        for (String lField : Utilitaires.FILDS_TAGS) {
            // Each field is visible exactly when it is in the default visible list.
            assertEquals(lField, lVisible.contains(lField), field(lActivity, lField).getVisibility() == View.VISIBLE);
            // The STAR_ marker is expected only on CUSNAME; CUSCOUNTRY is not checked for a
            // marker.
            if (!lField.equals("CUSCOUNTRY"))
                assertEquals(lField, lField.equals("CUSNAME"), field(lActivity, "STAR_" + lField).getVisibility() == View.VISIBLE);
        }
        // With no country chosen, the form starts on the code FRA and its label from lb_france.
        assertEquals("FRA", text(lActivity, R.id.Et_CustomerPays));
        assertEquals(lActivity.getString(R.string.lb_france), text(lActivity, R.id.tv_CustomerPaysLibele));
        // Both logo views load the file asynchronously, so each one is polled until it holds a
        // bitmap 30 pixels wide.
        for (int lId : new int[] { R.id.ImageLogo, R.id.img_sent_logo }) {
            final fr.ralrevex.android.fwk.graphique.ImageViewLoader lLoader = lActivity.findViewById(lId);
            waitUntil(() -> lLoader.getImageView().getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) lLoader.getImageView().getDrawable()).getBitmap().getWidth() == 30);
        }
        Drawable lBack = ((fr.ralrevex.android.fwk.graphique.ImageViewLoader) lActivity.findViewById(R.id.ImageMain)).getImageView().getDrawable();
        // The main picture stays the ic_inscription resource whatever logo is set.
        assertEquals(R.drawable.ic_inscription, shadowOf(lBack).getCreatedFromResId());
    }

    @Test
    public void searchesFillTheFormAndResetBlanksIt() throws Exception {
        MainActivity lActivity = launch();
        // The search button opens a code dialog whose title is the country label followed by the
        // current name and code, here "France (FRA)".
        lActivity.findViewById(R.id.Iv_CustomerSearchPays).performClick();
        ShadowLooper.idleMainLooper();
        Dialog lDialog = ShadowDialog.getLatestDialog();
        assertEquals(lActivity.getString(R.string.lb_pays) + ": France (FRA)", ((TextView) lDialog.findViewById(R.id.DSelectParamCode_TvTitleParamCode)).getText().toString());
        ListView lList = lDialog.findViewById(R.id.DSelectParamCode_ListOfCode);
        // The row is built straight from the adapter, so no layout pass of the ListView is needed;
        // its tagged views give the code and name the click should write.
        View lRow = lList.getAdapter().getView(0, null, lList);
        String lCode = ((TextView) lRow.findViewWithTag("PARCODEPARAM")).getText().toString();
        String lName = ((TextView) lRow.findViewWithTag("PARDESIGNATION")).getText().toString();
        // A click on the ROW_CLICK view writes that row's code and name back into the form.
        lRow.findViewWithTag("ROW_CLICK").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(lCode, text(lActivity, R.id.Et_CustomerPays));
        assertEquals(lName, text(lActivity, R.id.tv_CustomerPaysLibele));
        lActivity.findViewById(R.id.Iv_CustomerSearchPays).performClick(); // its title names the country now on the form
        ShadowLooper.idleMainLooper();
        lDialog = ShadowDialog.getLatestDialog();
        assertEquals(lActivity.getString(R.string.lb_pays) + ": " + lName + " (" + lCode + ")", ((TextView) lDialog.findViewById(R.id.DSelectParamCode_TvTitleParamCode)).getText().toString());
        lDialog.dismiss();
        ShadowLooper.idleMainLooper();

        type(lActivity, "CUSNAME", "DUPONT");
        type(lActivity, "CUSZIPCODE", "75001"); // five characters: the city search opens by itself
        // A single commune matches this postcode, so the city is written without a choice.
        waitUntil(() -> "Paris 1er Arrondissement".equals(text(lActivity, R.id.Et_CustomerVille)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogChoixCity);
        // The city dialog was created but is no longer showing after one match.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        lActivity.findViewById(R.id.Iv_CustomerSearchCity).performClick(); // searches the form's postcode again
        // The dialog shows during the search and closes again once the looper runs, because the
        // match is still single.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Reset empties city and name but puts the default country back.
        lActivity.findViewById(R.id.btn_Reset).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", text(lActivity, R.id.Et_CustomerVille));
        assertEquals("", ((EditText) field(lActivity, "CUSNAME")).getText().toString());
        assertEquals("FRA", text(lActivity, R.id.Et_CustomerPays));
        assertEquals(lActivity.getString(R.string.lb_france), text(lActivity, R.id.tv_CustomerPaysLibele));

        type(lActivity, "CUSZIPCODE", "94480"); // the next customer's own postcode is searched
        // The new postcode, not the one from before the reset, is the one searched.
        waitUntil(() -> "Ablon-sur-Seine".equals(text(lActivity, R.id.Et_CustomerVille)));
        lActivity.findViewById(R.id.btn_Reset).performClick();
        // Three matches keep the list open instead of choosing, so the city field stays empty.
        type(lActivity, "CUSZIPCODE", "13013"); // three communes: the list shows them
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.DSelectCityCode_ListOfCode)).getAdapter().getCount() == 3 + 1); // and the footer
        assertEquals("", text(lActivity, R.id.Et_CustomerVille));
    }

    @Test
    public void validateExportsTheCustomerThenShowsABlankForm() throws Exception {
        pointFtpAt(startFtpServer());
        MainActivity lActivity = launch();
        type(lActivity, "CUSNAME", "DUPONT");
        type(lActivity, "CUSFIRSTNAME", "Jean");
        lActivity.findViewById(R.id.btn_Validate).performClick();
        // A successful export hides the form and shows the sent-data panel.
        waitUntil(() -> lActivity.findViewById(R.id.ll_messageSentData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lActivity.findViewById(R.id.ll_form).getVisibility());
        // The upload lands somewhere under the server's home folder, so the zip is searched for
        // recursively.
        File lZip = findZip(_myServer.myHome);
        assertNotNull(lZip);
        try (ZipInputStream lIn = new ZipInputStream(new FileInputStream(lZip))) {
            // The archive's first entry is a CSV holding the typed name, first name and default
            // country.
            assertTrue(lIn.getNextEntry().getName().endsWith(".csv"));
            String lCsv = new String(lIn.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(lCsv, lCsv.contains("DUPONT") && lCsv.contains("Jean") && lCsv.contains("FRA"));
        }
        // The form then comes back by itself, blank, with the country reset to FRA.
        waitUntil(() -> lActivity.findViewById(R.id.ll_form).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lActivity.findViewById(R.id.ll_messageSentData).getVisibility());
        assertEquals("", ((EditText) field(lActivity, "CUSNAME")).getText().toString());
        assertEquals("FRA", text(lActivity, R.id.Et_CustomerPays));
    }

    @Test
    public void exportErrorShowsItsTextAndKeepsTheForm() throws Exception {
        // Port 0 lets the system choose a free local port; closing the socket right after leaves
        // it with no listener, so the FTP connection is refused.
        ServerSocket lSocket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int lPort = lSocket.getLocalPort();
        lSocket.close(); // nothing listens there any more
        pointFtpAt(lPort);
        MainActivity lActivity = launch();
        type(lActivity, "CUSNAME", "DUPONT");
        lActivity.findViewById(R.id.btn_Validate).performClick();
        // Waits until the latest alert dialog is no longer the progress dialog, meaning the export
        // has ended.
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The error dialog's title is msg_ErrorSendData and its message starts with
        // diag_msg_error_export.
        assertEquals(lActivity.getString(R.string.msg_ErrorSendData), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(lActivity.getString(R.string.diag_msg_error_export)));
        // On error the form stays visible with the typed name kept.
        assertEquals(View.VISIBLE, lActivity.findViewById(R.id.ll_form).getVisibility());
        assertEquals("DUPONT", ((EditText) field(lActivity, "CUSNAME")).getText().toString());
    }

    @Test
    public void onlyEmptyRequiredVisibleFieldsBlockValidation() throws Exception {
        // CUSPHONE is required but hidden; CUSFIRSTNAME visible but not required; CUSNAME both.
        _myPrefs.edit().putStringSet(_myApp.getString(R.string.pref_Forced_FieldsKey), new HashSet<>(Arrays.asList("CUSNAME", "CUSCOUNTRY", "CUSPHONE"))).commit();
        MainActivity lActivity = launch();
        // The error colour comes from the same drawable resource the form uses, so the check does
        // not depend on its value.
        int lError = color(lActivity.getDrawable(R.drawable.edit_background_error));
        // With CUSNAME empty, validation shows the required-fields hint and marks only CUSNAME;
        // CUSCOUNTRY already holds FRA.
        lActivity.findViewById(R.id.btn_Validate).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, lActivity.findViewById(R.id.tv_forcedFields).getVisibility());
        assertEquals(lError, color(field(lActivity, "CUSNAME").getBackground()));
        for (String lField : new String[] { "CUSFIRSTNAME", "CUSPHONE", "CUSCOUNTRY" })
            assertTrue(lField, lError != color(field(lActivity, lField).getBackground()));
        // No progress dialog is showing, so validation stopped before any export.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

        type(lActivity, "CUSNAME", "DUPONT");
        lActivity.findViewById(R.id.btn_Validate).performClick(); // goes on to the export
        ShadowLooper.idleMainLooper();
        // Once the required field is filled, the hint disappears and the field loses its error
        // background.
        assertEquals(View.GONE, lActivity.findViewById(R.id.tv_forcedFields).getVisibility());
        assertTrue(lError != color(field(lActivity, "CUSNAME").getBackground()));
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)); // no FTP settings: export error
    }

    /**
     * Opens the password dialog with the given button, enters the password and validates; the
     * dialog is returned so the caller can check whether it stayed open, which it does for a
     * refused password.
     */
    private DialogAuthentication authenticate(MainActivity pActivity, int pButton, String pPassword) {
        pActivity.findViewById(pButton).performClick();
        // Fails with ClassCastException if the button opened any other dialog.
        DialogAuthentication lDialog = (DialogAuthentication) ShadowDialog.getLatestDialog();
        ((EditText) lDialog.findViewById(R.id.Et_Password)).setText(pPassword);
        lDialog.findViewById(R.id.Btn_ValidateAuth).performClick();
        ShadowLooper.idleMainLooper();
        return lDialog;
    }

    @Test
    public void exitAndSettingsNeedThePassword() throws Exception {
        MainActivity lActivity = launch();
        // The default password comes from resources because these tests set no password
        // preference.
        String lDefault = lActivity.getString(R.string.pref_Pwd_DefaultValue);
        // A wrong password keeps the dialog open, shows toast_mp_error and does not close the
        // activity.
        assertTrue(authenticate(lActivity, R.id.iv_Colose, "wrong").isShowing());
        assertEquals(lActivity.getString(R.string.toast_mp_error), ShadowToast.getTextOfLatestToast());
        assertFalse(lActivity.isFinishing());

        assertTrue(authenticate(lActivity, R.id.iv_Settings, Utils.getDevPassword()).isShowing()); // no built-in password
        authenticate(lActivity, R.id.iv_Settings, lDefault);
        // The right password on the settings button starts Act_Preferences.
        assertEquals(Act_Preferences.class.getName(), shadowOf(lActivity).getNextStartedActivity().getComponent().getClassName());

        authenticate(lActivity, R.id.iv_Colose, lDefault);
        // The right password on the close button finishes the activity and switches kiosk mode
        // off.
        assertTrue(lActivity.isFinishing());
        assertFalse(Utilitaires.isKioskModeActive(lActivity));
    }

    @Test
    public void kioskBlocksKeysAndBackAndClosesSystemDialogs() throws Exception {
        MainActivity lActivity = launch();
        // Volume keys are consumed: dispatchKeyEvent returns true for both.
        assertTrue(lActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(lActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // Back is ignored while kiosk mode is on.
        lActivity.onBackPressed();
        assertFalse(lActivity.isFinishing());
        lActivity.onWindowFocusChanged(false);
        // Losing window focus sends ACTION_CLOSE_SYSTEM_DIALOGS, checked on the most recent
        // broadcast.
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, shadowOf(_myApp).getBroadcastIntents().get(shadowOf(_myApp).getBroadcastIntents().size() - 1).getAction());
        // The kiosk preference is read again on each back press, so turning it off lets back
        // finish the activity.
        _myPrefs.edit().putBoolean(Utilitaires.PREF_KIOSK_MODE, false).commit();
        lActivity.onBackPressed();
        assertTrue(lActivity.isFinishing());
    }

    @Test
    public void kioskServiceBringsTheFormBackWhileKioskModeIsOn() throws Exception {
        launch();
        Intent lStarted = shadowOf(_myApp).getNextStartedService();
        // The service intent recorded at launch is used to create and start the service directly
        // (flags 0, start id 1).
        Robolectric.buildService(KioskService.class, lStarted).create().startCommand(0, 1);
        ActivityManager.RunningAppProcessInfo lProcess = new ActivityManager.RunningAppProcessInfo(_myApp.getPackageName(), android.os.Process.myPid(), null);
        lProcess.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // Fakes the process list so the app's own process is reported in the foreground.
        shadowOf((ActivityManager) _myApp.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(lProcess));
        // Activities started by launch are cleared, so later checks see only what the service
        // starts.
        shadowOf(_myApp).clearNextStartedActivities();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the app is in front: nothing to do
        assertEquals(null, shadowOf(_myApp).getNextStartedActivity());
        lProcess.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED; // another app took the front
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent lBack = shadowOf(_myApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), lBack.getComponent().getClassName());
        // The restart carries FLAG_ACTIVITY_NEW_TASK, since it is started from outside an
        // activity.
        assertTrue((lBack.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        _myPrefs.edit().putBoolean(Utilitaires.PREF_KIOSK_MODE, false).commit();
        // With kiosk mode off, two more seconds of service checks start nothing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(_myApp).getNextStartedActivity());
    }

    @Test
    public void screenOffWakesTheScreenWhileKioskModeIsOn() throws Exception {
        launch();
        // Screen off while kiosk mode is on takes the application's wake lock once.
        _myApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // The cast needs the test application to be AppContext, as declared by the app.
        assertEquals(((AppContext) _myApp).getWakeLock(), ShadowPowerManager.getLatestWakeLock());
        assertEquals(1, shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld());
        _myPrefs.edit().putBoolean(Utilitaires.PREF_KIOSK_MODE, false).commit();
        _myApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // With kiosk mode off, a second screen-off leaves the hold count at 1.
        assertEquals(1, shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld());
    }
}
