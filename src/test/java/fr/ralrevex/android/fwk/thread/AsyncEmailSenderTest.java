/*
 * Sends mail through AsyncEmailSender to a GreenMail SMTP server on the loopback interface, on a
 * free port, with the default shared preferences pointed at it. The task's string result is empty
 * on success and holds a resource message on failure; success also shows an alert. The tests check
 * the received MIME message and its parts, an authentication failure after the stored password is
 * changed, and a connection failure after the server is stopped. The two static helpers are reused
 * by the crash report test.
 */
package fr.ralrevex.android.fwk.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import fr.ralrevex.android.fwk.R;

import java.io.File;
import java.net.ServerSocket;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AsyncEmailSenderTest {
	private GreenMail _myGreenMail;
	private Activity _myActivity;
	private int _myPort;

	/**
	 * Binding port 0 lets the system pick a free port; the socket is closed on return so GreenMail
	 * can bind it.
	 */
	static int freePort() throws Exception {
		try (ServerSocket lSocket = new ServerSocket(0)) {
			return lSocket.getLocalPort();
		}
	}

	/** Serveur SMTP sur 127.0.0.1, compte "boutique" / "secret" ; les préférences pointent dessus */
	static GreenMail startSmtp(Activity pActivity, int pPort, String pPwd) {
		// Listens on loopback only, over SMTP.
		GreenMail lGreenMail = new GreenMail(new ServerSetup(pPort, "127.0.0.1", "smtp"));
		lGreenMail.setUser("boutique@localhost", "boutique", "secret");
		lGreenMail.start();
		// Preference keys come from string resources; pPwd lets a caller store a password
		// different from the server account's.
		PreferenceManager.getDefaultSharedPreferences(pActivity).edit()
				.putString(pActivity.getString(R.string.pref_Email_SMTP_Key), "127.0.0.1")
				.putString(pActivity.getString(R.string.pref_Email_SMTPPort_Key), String.valueOf(pPort))
				.putString(pActivity.getString(R.string.pref_Email_User_Key), "boutique")
				.putString(pActivity.getString(R.string.pref_Email_PWD_Key), pPwd)
				.putString(pActivity.getString(R.string.pref_Email_DefaultAddress_Key), "boutique@localhost").commit();
		return lGreenMail;
	}

	@Before
	public void setUp() throws Exception {
		_myActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// A new port for each test.
		_myPort = freePort();
		_myGreenMail = startSmtp(_myActivity, _myPort, "secret");
	}

	@After
	public void tearDown() {
		_myGreenMail.stop();
	}

	private String send(File... pFiles) throws Exception {
		AsyncEmailSender lSender = new AsyncEmailSender(_myActivity, "user", null, new String[] { "client@localhost" },
				"Votre inscription", "<b>Bienvenue</b>", true, pFiles);
		// get() blocks until the background work ends; idling the main looper then runs
		// onPostExecute, which shows the result dialog.
		String lResult = lSender.execute().get();
		shadowOf(Looper.getMainLooper()).idle();
		return lResult;
	}

	@Test
	public void mailWithTwoAttachmentsArrives() throws Exception {
		File lDir = Files.createTempDirectory("mail").toFile();
		File lCsv = new File(lDir, "client.csv");
		File lTxt = new File(lDir, "note.txt");
		Files.writeString(lCsv.toPath(), "NOM;PRENOM");
		Files.writeString(lTxt.toPath(), "note");
		assertEquals("", send(lCsv, lTxt));
		assertEquals(_myActivity.getString(R.string.EmailSendSuccess), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		MimeMessage lMail = _myGreenMail.getReceivedMessages()[0];
		assertEquals("Votre inscription", lMail.getSubject());
		Multipart lParts = (Multipart) lMail.getContent();
		// Three parts: the HTML body, then one part per attachment in the order passed.
		assertEquals(3, lParts.getCount());
		assertTrue(GreenMailUtil.getBody(lParts.getBodyPart(0)).contains("<b>Bienvenue</b>"));
		assertEquals("client.csv", lParts.getBodyPart(1).getFileName());
		assertEquals("NOM;PRENOM", GreenMailUtil.getBody(lParts.getBodyPart(1)));
		assertEquals("note.txt", lParts.getBodyPart(2).getFileName());
	}

	@Test
	public void wrongPasswordGivesEmailErrorAuth() throws Exception {
		// Overwrites the stored password, so login fails and nothing is delivered.
		PreferenceManager.getDefaultSharedPreferences(_myActivity).edit()
				.putString(_myActivity.getString(R.string.pref_Email_PWD_Key), "faux").commit();
		assertEquals(_myActivity.getString(R.string.EmailErrorAuth), send());
		assertEquals(0, _myGreenMail.getReceivedMessages().length);
	}

	@Test
	public void closedPortGivesCouldNotConnect() throws Exception {
		// The server is stopped first, so nothing listens on the configured port.
		_myGreenMail.stop();
		assertEquals(_myActivity.getString(R.string.EmailCouldNotConnectSMTPHost), send());
	}
}
