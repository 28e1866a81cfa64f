/*
 * Runs ThreadSendCrashReportMail against the GreenMail server from AsyncEmailSenderTest, after
 * placing a small file under the logs zip name in the cache export folder. A successful run must
 * deliver a mail to the support address with that file as its second part, and must delete the
 * file. With mail sending switched off in the preferences, the result must hold the network
 * message, nothing may be sent and the file must stay.
 */
package fr.ralrevex.android.fwk.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.icegreen.greenmail.util.GreenMail;

import fr.ralrevex.android.fwk.R;
import fr.ralrevex.android.fwk.singleton.ContextLGI;

import java.io.File;
import java.nio.file.Files;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThreadSendCrashReportMailTest {
	private GreenMail _myGreenMail;
	private Activity _myActivity;
	private File _myZip;

	@Before
	public void setUp() throws Exception {
		_myActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Same helpers as the email sender test, with the password matching the server account.
		_myGreenMail = AsyncEmailSenderTest.startSmtp(_myActivity, AsyncEmailSenderTest.freePort(), "secret");
		// le zip des logs que ThreadExportLogs laisse dans le dossier d'export du cache
		_myZip = new File(ContextLGI.getInstance().getCachePath_Export(_myActivity), _myActivity.getString(R.string.Export_LogsFileName) + ".zip");
		// The content is never read; only the file's name and its presence are checked.
		Files.write(_myZip.toPath(), new byte[] { 'P', 'K', 3, 4 });
	}

	@After
	public void tearDown() {
		_myGreenMail.stop();
	}

	@Test
	public void crashReportArrivesWithTheZipAndTheZipIsGone() throws Exception {
		// An empty result means success; the zip is expected to be deleted once sent.
		assertEquals("", new ThreadSendCrashReportMail(_myActivity).execute().get());
		assertFalse(_myZip.exists());
		MimeMessage lMail = _myGreenMail.getReceivedMessages()[0];
		// The recipient is the CrashReport_SupportMail string resource.
		assertEquals(_myActivity.getString(R.string.CrashReport_SupportMail), lMail.getAllRecipients()[0].toString());
		Multipart lParts = (Multipart) lMail.getContent();
		assertEquals(_myZip.getName(), lParts.getBodyPart(1).getFileName());
	}

	@Test
	public void mailSwitchedOffGivesTheNetworkMessage() throws Exception {
		// Switching off mail access must stop the task before any connection.
		PreferenceManager.getDefaultSharedPreferences(_myActivity).edit()
				.putBoolean(_myActivity.getString(R.string.pref_NetWork_MailSendAcces_Key), false).commit();
		String lResult = new ThreadSendCrashReportMail(_myActivity).execute().get();
		// Passing the result as the assert message shows the returned text on failure.
		assertTrue(lResult, lResult.contains(_myActivity.getString(R.string.pref_NetWork_SendMail_False)));
		assertEquals(0, _myGreenMail.getReceivedMessages().length);
		assertTrue(_myZip.exists());
	}
}
