/*
 * Checks DirectPrint, which sends a file's bytes to a host and port, against a local ServerSocket
 * under Robolectric. The print helper starts the task with a listener that stores the outcome in
 * the one-element array: empty text for success, the message for an error. The task's get()
 * returns the same text. The toast on success and the dialog on failure only show once the main
 * looper has been idled.
 */
package fr.ralrevex.android.fwk.utilitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import fr.ralrevex.android.fwk.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DirectPrintTest {

    /**
     * One-element array so the anonymous listener can write to it; null means neither callback has
     * run.
     */
    private final String[] _myResult = new String[1];

    private DirectPrint print(Activity pActivity, int pPort, File pFile) throws Exception {
        DirectPrint lPrint = new DirectPrint(pActivity, "127.0.0.1", pPort);
        lPrint.setOnResultListener(new DirectPrint.OnResultListener() {
            @Override
            public void onSuccess() {
                _myResult[0] = "";
            }

            @Override
            public void onError(String pMessage) {
                _myResult[0] = pMessage;
            }
        });
        // The send runs off the calling thread, so the test can accept the connection while the
        // task runs.
        lPrint.execute(pFile);
        return lPrint;
    }

    @Test
    public void sendsTheFileBytesToThePrinter() throws Exception {
        Activity lActivity = Robolectric.buildActivity(Activity.class).setup().get();
        File lFile = new File(lActivity.getCacheDir(), "ticket.zpl");
        org.apache.commons.io.FileUtils.writeStringToFile(lFile, "^XA^FDTicket 42^FS^XZ", StandardCharsets.UTF_8);
        // Port 0 picks a free port; a backlog of 1 is enough for the single connection.
        try (ServerSocket lPrinter = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            DirectPrint lPrint = print(lActivity, lPrinter.getLocalPort(), lFile);
            try (Socket lClient = lPrinter.accept()) {
                // Reading to end of stream only returns once DirectPrint closes its socket, so the
                // whole file must have been sent.
                assertEquals("^XA^FDTicket 42^FS^XZ", IOUtils.toString(lClient.getInputStream(), StandardCharsets.UTF_8));
            }
            // get() waits for the background work, and an empty string means success.
            assertEquals("", lPrint.get());
        }
        // Runs the pending main-thread work, where the listener and the toast fire.
        ShadowLooper.idleMainLooper();
        assertEquals("", _myResult[0]);
        assertEquals(lActivity.getString(R.string.direct_print_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportsTheErrorWhenNoPrinterAnswers() throws Exception {
        Activity lActivity = Robolectric.buildActivity(Activity.class).setup().get();
        File lFile = new File(lActivity.getCacheDir(), "ticket.zpl");
        org.apache.commons.io.FileUtils.writeStringToFile(lFile, "x", StandardCharsets.UTF_8);
        int lClosedPort;
        // Binding a socket and then closing it leaves a port that nothing listens on, so the
        // connection is refused.
        try (ServerSocket lFree = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            lClosedPort = lFree.getLocalPort();
        }
        String lError = print(lActivity, lClosedPort, lFile).get();
        ShadowLooper.idleMainLooper();
        // The error text is not empty, and the same text is passed to onError and shown in the
        // dialog.
        assertTrue(lError.length() > 0);
        assertEquals(lError, _myResult[0]);
        AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(lDialog.isShowing());
        assertEquals(lError, Shadows.shadowOf(lDialog).getMessage().toString());
    }
}
