/*
 * Exercises FtpUtils.sendFtpTestFileThroughFTP against FtpTestServer under Robolectric. setUp
 * starts a fresh server and stores the tablet key, host, login, password and port in the default
 * preferences, from which Utilitaires.getFtpParams builds the parameters passed to the send. The
 * test then switches on an HTTP proxy in the same preferences and checks that the upload and the
 * delete both reached the server through it. tearDown stops the server after each test.
 */
package fr.ralrevex.android.fwk.utilitaires.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import fr.fendato.android.mobilaccount.app.R;
import fr.fendato.android.mobilaccount.app.singleton.ContextMA;
import fr.fendato.android.mobilaccount.app.utilitaitres.Utilitaires;

/** The settings' "test FTP" (the file goes and is deleted) through an HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FtpUtilsTest {

    /**
     * The remote path, relative to the server's home, includes the tablet key T01 set in setUp.
     */
    private static final String TEST_FILE = "/send/MobilAccount/T01/TestFtp.txt";
    private FtpTestServer _myServer;
    private Application _myContext;

    @Before
    public void setUp() throws Exception {
        _myServer = new FtpTestServer();
        _myContext = RuntimeEnvironment.getApplication();
        // The port is stored as text, like the other settings.
        PreferenceManager.getDefaultSharedPreferences(_myContext).edit()
                .putString(_myContext.getString(R.string.pref_Tablet_Key), "T01")
                .putString(_myContext.getString(R.string.pref_FTP_Server_Key), "127.0.0.1")
                .putString(_myContext.getString(R.string.pref_FTP_Login_Key), FtpTestServer.USER)
                .putString(_myContext.getString(R.string.pref_FTP_Pwd_Key), FtpTestServer.PWD)
                .putString(_myContext.getString(R.string.pref_FTP_Port_Key), String.valueOf(_myServer.myPort)).commit();
    }

    @After
    public void tearDown() throws Exception {
        _myServer.stop();
    }

    private void sendTestFile() throws Exception {
        String lLocalPath = ContextMA.getInstance(_myContext).getLocalPath_Export(_myContext);
        assertTrue(FtpUtils.sendFtpTestFileThroughFTP(_myContext, lLocalPath, "TestFtp.txt",
                Utilitaires.getFtpParams(_myContext)));
        // Exactly one successful STOR and then one successful DELE, both of the same path.
        assertEquals(Arrays.asList("STOR " + TEST_FILE, "DELE " + TEST_FILE), _myServer.myCommands);
        // The remote folders stay in place after the file is deleted.
        assertTrue(new File(_myServer.myHome, "send/MobilAccount/T01").isDirectory());
        assertFalse(new File(_myServer.myHome, TEST_FILE).exists());
    }

    @Test
    public void testFileGoesThroughTheHttpProxy() throws Exception {
        // The proxy is only started in this test; stop closes it.
        int lProxyPort = _myServer.startHttpProxy();
        SharedPreferences.Editor lEditor = PreferenceManager.getDefaultSharedPreferences(_myContext).edit();
        // Written after setUp's settings and before the send reads them.
        lEditor.putBoolean(_myContext.getString(R.string.pref_FTP_Proxy_Key), true)
                .putString(_myContext.getString(R.string.pref_FTP_TypeConnectorProxy_Key),
                        _myContext.getString(R.string.connectorHTTP_value))
                .putString(_myContext.getString(R.string.pref_FTP_ProxyServer_Key), "127.0.0.1")
                .putString(_myContext.getString(R.string.pref_FTP_ProxyPort_Key), String.valueOf(lProxyPort)).commit();
        sendTestFile();
        // the control connection, then one data connection for the upload at least
        assertEquals("127.0.0.1:" + _myServer.myPort, _myServer.myProxyTargets.get(0));
        assertTrue(_myServer.myProxyTargets.size() >= 2);
    }
}
