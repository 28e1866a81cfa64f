/*
 * Exercises a maintenance screen built on Act_ManageData: a login form guarded by a password that
 * changes daily, then buttons that delete the SQLite database or export it or the logs over FTP.
 * ManageData keeps the export task each button starts, so the test can block on its result. An
 * in-process FtpTestServer receives the uploads, and the tests inspect the tablet folder under its
 * home directory, the zip entries, and the local cache and export folders left behind. The
 * database helper and ContextLGI's flag-file switch are reset after each test because both are
 * shared across tests.
 */
package fr.ralrevex.android.fwk.utilitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import fr.ralrevex.android.fwk.R;
import fr.ralrevex.android.fwk.singleton.ContextLGI;
import fr.ralrevex.android.fwk.thread.ThreadExec;
import fr.ralrevex.android.fwk.thread.ThreadExportDataBase;
import fr.ralrevex.android.fwk.thread.ThreadExportLogs;
import fr.ralrevex.android.fwk.utilitaires.ftp.FtpTestServer;
import fr.ralrevex.android.fwk.utilitaires.ftp.FtpUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Act_ManageDataTest {

    /** The maintenance screen of an application, as it would be written on top of Act_ManageData. */
    public static class ManageData extends Act_ManageData {
        /**
         * The last export started, so export() can block on it with get().
         */
        ThreadExec myExport;

        @Override
        public void showExportLogs(Context pActivity) {
            try {
                // Overrides start the export tasks the buttons trigger; any exception is only
                // printed.
                myExport = new ThreadExportLogs(pActivity, FtpUtils.IsConnexionInfoValid(pActivity, true), true);
                myExport.execute();
            } catch (Exception e) {
                Utils.printStackTrace(e);
            }
        }

        @Override
        public void showExportDataBase(Context pActivity) {
            try {
                myExport = new ThreadExportDataBase(pActivity, FtpUtils.IsConnexionInfoValid(pActivity, true),
                        getString(R.string.Auth_Login_ManageData), getString(R.string.File_InProgress_Export));
                myExport.execute();
            } catch (Exception e) {
                Utils.printStackTrace(e);
            }
        }
    }

    private FtpTestServer _myServer;

    /**
     * Runs before each test and again from tearDown.
     */
    @Before
    public void releaseDataBase() {
        DataBaseHelper.release(); // the helper is a singleton, each test has its own files
    }

    @After
    public void tearDown() throws Exception {
        releaseDataBase();
        // One test turns the flag-file switch on; resetting it keeps it off for the others.
        ContextLGI.getInstance().myManageFlagFile = false;
        // Only the export tests start a server.
        if (_myServer != null) {
            _myServer.stop();
        }
    }

    private int startServer() throws Exception {
        // The server chooses its own port, read back through myPort.
        _myServer = new FtpTestServer();
        return _myServer.myPort;
    }

    private ManageData login(String pLogin, String pPwd) {
        ManageData lActivity = Robolectric.buildActivity(ManageData.class).setup().get();
        ((EditText) lActivity.findViewById(R.id.edLogin)).setText(pLogin);
        ((EditText) lActivity.findViewById(R.id.edPwd)).setText(pPwd);
        lActivity.findViewById(R.id.AManageData_BtnValidate).performClick();
        return lActivity;
    }

    private ManageData loginOfTheDay(int pPort) {
        Context lApp = RuntimeEnvironment.getApplication();
        // T01 is the tablet id that names the upload folder; the FTP preferences point at loopback
        // and the given port.
        PreferenceManager.getDefaultSharedPreferences(lApp).edit()
                .putString(lApp.getString(R.string.pref_Tablet_Key), "T01")
                .putString(lApp.getString(R.string.pref_FTP_Server_Key), "127.0.0.1")
                .putString(lApp.getString(R.string.pref_FTP_Login_Key), FtpTestServer.USER)
                .putString(lApp.getString(R.string.pref_FTP_Pwd_Key), FtpTestServer.PWD)
                .putString(lApp.getString(R.string.pref_FTP_Port_Key), String.valueOf(pPort)).commit();
        // External storage is reported as mounted before the screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Calendar lToday = Calendar.getInstance();
        // The password is "mobil" plus DAY_OF_MONTH + MONTH + 1, with MONTH zero-based: day 14 of
        // month index 2 gives 14 + 2 + 1 = 17, so "mobil17".
        return login(lApp.getString(R.string.Auth_Login_ManageData),
                "mobil" + (lToday.get(Calendar.DAY_OF_MONTH) + lToday.get(Calendar.MONTH) + 1));
    }

    /**
     * Searches the whole window for views showing the given text and returns the first match; it
     * throws if none is found.
     */
    private static View button(ManageData pActivity, int pText) {
        ArrayList<View> lFound = new ArrayList<>();
        pActivity.getWindow().getDecorView().findViewsWithText(lFound, pActivity.getString(pText), View.FIND_VIEWS_WITH_TEXT);
        return lFound.get(0);
    }

    /**
     * The click starts the task, get() waits for its result, and idling then runs its main-thread
     * completion.
     */
    private String export(ManageData pActivity, int pButton) throws Exception {
        button(pActivity, pButton).performClick();
        String lResult = pActivity.myExport.get();
        ShadowLooper.idleMainLooper();
        return lResult;
    }

    private File tabletFolder(Context pContext) {
        // Server home, then Ftp_type_send, Ftp_Rep_App and the tablet id joined with no separator
        // added here.
        return new File(_myServer.myHome, pContext.getString(R.string.Ftp_type_send) + pContext.getString(R.string.Ftp_Rep_App) + "T01");
    }

    private static List<String> entries(File pZip) throws Exception {
        List<String> lNames = new ArrayList<>();
        try (ZipFile lZip = new ZipFile(pZip)) {
            lZip.stream().forEach(e -> lNames.add(e.getName()));
        }
        return lNames;
    }

    @Test
    public void passwordOfTheDayShowsTheButtons() throws Exception {
        // Port 21 is never contacted; this test only checks what login reveals.
        ManageData lActivity = loginOfTheDay(21);
        assertEquals(View.GONE, lActivity.findViewById(R.id.layout_authentication).getVisibility());
        assertTrue(button(lActivity, R.string.title_Act_ManageData_SendDB).isShown());
        assertTrue(button(lActivity, R.string.title_Act_ManageData_DeleteDB).isShown());
    }

    @Test
    public void wrongPasswordIsRefusedAndClearsBothFields() {
        // "mobil0" can never be the day's password, because the sum is at least 1 + 0 + 1 = 2.
        ManageData lActivity = login(RuntimeEnvironment.getApplication().getString(R.string.Auth_Login_ManageData), "mobil0");
        assertEquals(lActivity.getString(R.string.msg_auth_erreur), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) lActivity.findViewById(R.id.edLogin)).getText().toString());
        assertEquals("", ((EditText) lActivity.findViewById(R.id.edPwd)).getText().toString());
        assertEquals(View.VISIBLE, lActivity.findViewById(R.id.layout_authentication).getVisibility());
    }

    @Test
    public void deleteDatabaseAsksThenDeletesAndLogsIt() throws Exception {
        ManageData lActivity = loginOfTheDay(21);
        // Opens the database so its file exists before deletion.
        DataBaseHelper.getDatabase(lActivity);
        File lDb = lActivity.getDatabasePath(DataBaseHelper.DB_NAME);
        assertTrue(lDb.exists());
        button(lActivity, R.string.title_Act_ManageData_DeleteDB).performClick();
        AlertDialog lAsk = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lActivity.getString(R.string.msg_Db_confirm_Delete), Shadows.shadowOf(lAsk).getMessage().toString());
        // Confirms through the positive button, then idles so the deletion and the result dialog
        // happen.
        lAsk.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(lDb.exists());
        assertEquals(lActivity.getString(R.string.msg_Db_Deleted_Ok),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        File lLog = LogLGI.getDBLogFile(lActivity.getString(R.string.LogsDb_FileName), ContextLGI.getInstance().getLocalPath_Export(lActivity));
        // The deletion is logged in the database log file, read as windows-1252, as a quoted login
        // and a quoted action separated by semicolons.
        assertTrue(org.apache.commons.io.FileUtils.readFileToString(lLog, "windows-1252")
                .contains("\"" + lActivity.getString(R.string.Auth_Login_ManageData) + "\";\"" + lActivity.getString(R.string.LogsDb_DeleteDb) + "\";"));
    }

    @Test
    public void databaseGoesToTheTabletFolderAndLeavesNoLocalFile() throws Exception {
        ManageData lActivity = loginOfTheDay(startServer());
        DataBaseHelper.getDatabase(lActivity);
        // With the switch on, the export must also leave a flag file named after the tablet beside
        // the tablet folder.
        ContextLGI.getInstance().myManageFlagFile = true;
        assertEquals("", export(lActivity, R.string.title_Act_ManageData_SendDB));
        assertTrue(new File(tabletFolder(lActivity).getParentFile(), "T01" + lActivity.getString(R.string.extension_file_Flag)).isFile());

        File lFolder = tabletFolder(lActivity);
        String lVersionFile = lActivity.getString(R.string.lab_fichier_version);
        // The zip holds the database and then the version file, in that order.
        assertEquals(Arrays.asList("SqliteDataBase", lVersionFile), entries(new File(lFolder, "SqliteDataBase.zip")));
        // The zip is the only file left in the tablet folder.
        assertEquals(Collections.singletonList("SqliteDataBase.zip"), Arrays.asList(lFolder.list()));
        // Neither the cached zip nor the local version file may remain.
        assertFalse(new File(ContextLGI.getInstance().getCachePath_Export(lActivity) + "SqliteDataBase.zip").exists());
        assertFalse(new File(ContextLGI.getInstance().getLocalPath_Export(lActivity) + lVersionFile).exists());
    }

    @Test
    public void logsGoToTheTabletFolderAndLeaveNoLocalFile() throws Exception {
        ManageData lActivity = loginOfTheDay(startServer());
        // Writes one log line so the database log file exists before the export.
        LogLGI.InsertLog(lActivity, "test", "", "une ligne de log", "");
        String lExport = ContextLGI.getInstance().getLocalPath_Export(lActivity);
        File lDbLog = LogLGI.getDBLogFile(lActivity.getString(R.string.LogsDb_FileName), lExport);
        assertTrue(lDbLog.isFile());
        assertEquals("", export(lActivity, R.string.title_Act_ManageData_SendLogs));

        String lZipName = lActivity.getString(R.string.Export_LogsFileName) + ".zip";
        List<String> lEntries = entries(new File(tabletFolder(lActivity), lZipName));
        // The first entry is a LOG_ CSV file named with eight digits, an underscore and six
        // digits.
        assertTrue(lEntries.get(0), lEntries.get(0).matches("LOG_\\d{8}_\\d{6}\\.csv"));
        assertTrue(lEntries.contains(lDbLog.getName()));
        assertEquals(Collections.singletonList(lZipName), Arrays.asList(tabletFolder(lActivity).list()));
        String lCache = ContextLGI.getInstance().getCachePath_Export(lActivity);
        assertFalse(new File(lCache + lEntries.get(0)).exists());
        assertFalse(new File(lCache + lZipName).exists());
        // The database log file is also removed after a successful export.
        assertFalse(lDbLog.exists());
    }

    @Test
    public void unreachableServerReturnsTheErrorText() throws Exception {
        int lClosedPort;
        // Binding port 0 on loopback and closing it at once yields a port with nothing listening.
        try (java.net.ServerSocket lFree = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            lClosedPort = lFree.getLocalPort();
        }
        ManageData lActivity = loginOfTheDay(lClosedPort);
        String lResult = export(lActivity, R.string.title_Act_ManageData_SendDB);
        // The error text starts with two resource strings joined by a space.
        assertTrue(lResult, lResult.startsWith(lActivity.getString(R.string.Synchronize_Error) + " "
                + lActivity.getString(R.string.Synchronize_ErrorSendFileThroughFtp)));
        // After a failed upload the zip stays in the cache.
        assertTrue(new File(ContextLGI.getInstance().getCachePath_Export(lActivity) + "SqliteDataBase.zip").exists());
    }
}
