/*
 * Runs ThreadExportClient against an in-process FTP server and checks the result string it returns
 * and what stays in the local export cache folder. setUp starts the server, empties that folder
 * and stores tablet and shop identifiers; each test then calls export, which writes the FTP
 * settings, fills one customer row and waits for the task's result. tearDown stops the server.
 */
package fr.fendato.android.mobilaccount.app.Thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import fr.fendato.android.mobilaccount.app.R;
import fr.fendato.android.mobilaccount.app.datamodules.DM_Customer;
import fr.fendato.android.mobilaccount.app.singleton.ContextMA;
import fr.ralrevex.android.fwk.utilitaires.ftp.FtpTestServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThreadExportClientTest {

    private FtpTestServer _myServer;
    private Activity _myActivity;
    private File _myLocalFolder;

    @Before
    public void setUp() throws Exception {
        _myServer = new FtpTestServer();
        _myActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The export cache folder comes from the ContextMA singleton; it is emptied so later file
        // counts show only this test's export.
        _myLocalFolder = new File(ContextMA.getInstance(_myActivity).getCachePath_Export(_myActivity));
        clearLocalFolder();
        PreferenceManager.getDefaultSharedPreferences(_myActivity).edit()
                .putString(_myActivity.getString(R.string.pref_Tablet_Key), "T01")
                .putString(_myActivity.getString(R.string.pref_ID_Shop), "SHOP1").commit();
    }

    @After
    public void tearDown() throws Exception {
        _myServer.stop();
    }

    private void clearLocalFolder() {
        // Deletes only the folder's direct children.
        for (File lFile : _myLocalFolder.listFiles())
            lFile.delete();
    }

    /** Fills a customer as the form does (DM_Customer's dataset, Append, fields) and runs the export. */
    private String export(String pLogin, String pPwd, int pPort) throws Exception {
        // Host, login, password and port are rewritten on each call, so every test picks its own
        // FTP settings.
        PreferenceManager.getDefaultSharedPreferences(_myActivity).edit()
                .putString(_myActivity.getString(R.string.pref_FTP_Server_Key), "127.0.0.1")
                .putString(_myActivity.getString(R.string.pref_FTP_Login_Key), pLogin)
                .putString(_myActivity.getString(R.string.pref_FTP_Pwd_Key), pPwd)
                .putString(_myActivity.getString(R.string.pref_FTP_Port_Key), String.valueOf(pPort)).commit();
        DM_Customer lDm = new DM_Customer(_myActivity);
        // Append makes a new current row, which the field setters then fill.
        lDm.myCDS_Customer.Append();
        lDm.myCDS_Customer.fieldByName("CUSNAME").set_StringValue("DUPONT");
        lDm.myCDS_Customer.fieldByName("CUSEMAIL").set_StringValue("jean.dupont@example.fr");
        ThreadExportClient lTask = new ThreadExportClient(_myActivity, lDm.myCDS_Customer);
        lTask.execute();
        // get() blocks the test thread until the task's result string is ready; idling afterwards
        // runs whatever the task posted back to the main thread.
        String lResult = lTask.get();
        ShadowLooper.idleMainLooper();
        return lResult;
    }

    @Test
    public void wrongPasswordGivesTheErrorAndKeepsTheLocalFiles() throws Exception {
        // The expected message joins three resource strings with " : ", followed by the server's
        // reply.
        String lExpected = _myActivity.getString(R.string.diag_msg_error_export) + " : "
                + _myActivity.getString(R.string.Synchronize_ErrorSendFileThroughFtp) + " : "
                + _myActivity.getString(R.string.msg_ErrorFTPConnect) + " : ";
        String lResult = export(FtpTestServer.USER, "wrong", _myServer.myPort);
        // 530 is the FTP reply for a refused login.
        assertTrue(lResult, lResult.startsWith(lExpected + "530"));
        // After the failed upload, the two files written locally stay in the cache folder.
        assertEquals(2, _myLocalFolder.listFiles().length);
        // listFiles() returning null shows the upload folder was never created on the server.
        assertEquals(null, new File(_myServer.myHome, "send/Clients").listFiles());
    }

    @Test
    public void incompleteFtpSettingsGiveTheParamError() throws Exception {
        // An empty login gives exactly the parameter error, with nothing after it.
        assertEquals(_myActivity.getString(R.string.diag_msg_error_export) + " : "
                + _myActivity.getString(R.string.msg_error_param_FTP), export("", FtpTestServer.PWD, _myServer.myPort));
        // No local file is written, so the settings are checked before any export file is made.
        assertEquals(0, _myLocalFolder.listFiles().length);
    }
}
