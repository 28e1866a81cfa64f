package fr.ralrevex.android.fwk.utilitaires.mail;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fr.ralrevex.android.fwk.R;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import com.sun.mail.util.MailConnectException;

/**
 * Client SMTP (JavaMail) : envoie un message HTML avec ses pièces jointes. Le serveur, le port,
 * l'utilisateur, le mot de passe, l'authentification, SSL/TLS et l'expéditeur par défaut viennent
 * des préférences pref_Email_*.
 */
public class ClientMail {

	private final String _mySmtpHost;
	private final String _mySmtpPort;
	private final String _myUser;
	private final String _myPwd;
	private final boolean _myIsAuth;
	private final boolean _myIsSSL;
	private final boolean _myIsTLS;

	private final String _mySourceAdd;
	private final String _mySubject;
	private final String _myMessage;
	private String[] _myDesAddressTab = new String[0];
	private final Multipart _myMultipart = new MimeMultipart();

	/**
	 * @param pSourceAdd expéditeur ; vide ou null : l'adresse par défaut des préférences, sinon l'utilisateur
	 */
	public ClientMail(Context pContext, String pSourceAdd, String pSubject, String pMessage) {
		SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
		_mySmtpHost = lPrefs.getString(pContext.getString(R.string.pref_Email_SMTP_Key), "localhost");
		_mySmtpPort = lPrefs.getString(pContext.getString(R.string.pref_Email_SMTPPort_Key), "25");
		_myUser = lPrefs.getString(pContext.getString(R.string.pref_Email_User_Key), "");
		_myPwd = lPrefs.getString(pContext.getString(R.string.pref_Email_PWD_Key), "");
		_myIsAuth = lPrefs.getBoolean(pContext.getString(R.string.pref_Email_RequiredAuth_Key), true);
		_myIsSSL = lPrefs.getBoolean(pContext.getString(R.string.pref_Email_SSL_Key), false);
		_myIsTLS = lPrefs.getBoolean(pContext.getString(R.string.pref_Email_TLS_Key), false);

		String lSourceAdd = pSourceAdd;
		if (lSourceAdd == null || lSourceAdd.isEmpty())
			lSourceAdd = lPrefs.getString(pContext.getString(R.string.pref_Email_DefaultAddress_Key), "");
		if (lSourceAdd.isEmpty())
			lSourceAdd = _myUser;
		_mySourceAdd = lSourceAdd;
		_mySubject = pSubject;
		_myMessage = pMessage;
	}

	public void setDesAddressTab(String[] pDesAddressTab) {
		_myDesAddressTab = pDesAddressTab;
	}

	public void addAttachment(Attachment pAttachment) throws MessagingException {
		MimeBodyPart lPart = new MimeBodyPart();
		lPart.setDataHandler(new DataHandler(pAttachment.getDataSource()));
		lPart.setFileName(pAttachment.getDataSource().getName());
		_myMultipart.addBodyPart(lPart);
	}

	/**
	 * Envoie le mail.
	 * @return true quand le serveur a accepté le mail
	 * @throws MessagingException AuthenticationFailedException sur un login refusé, "Could not
	 *         connect to SMTP host" quand le serveur est injoignable
	 */
	public boolean send() throws MessagingException {
		Properties lProps = new Properties();
		lProps.put("mail.smtp.host", _mySmtpHost);
		lProps.put("mail.smtp.port", _mySmtpPort);
		lProps.put("mail.smtp.auth", String.valueOf(_myIsAuth));
		lProps.put("mail.smtp.ssl.enable", String.valueOf(_myIsSSL));
		lProps.put("mail.smtp.starttls.enable", String.valueOf(_myIsTLS));
		Session lSession = Session.getInstance(lProps);

		MimeMessage lMsg = new MimeMessage(lSession);
		lMsg.setFrom(new InternetAddress(_mySourceAdd));
		InternetAddress[] lDest = new InternetAddress[_myDesAddressTab.length];
		for (int i = 0; i < _myDesAddressTab.length; i++)
			lDest[i] = new InternetAddress(_myDesAddressTab[i]);
		lMsg.setRecipients(Message.RecipientType.TO, lDest);
		lMsg.setSubject(_mySubject, "UTF-8");
		lMsg.setSentDate(new Date());

		MimeBodyPart lBody = new MimeBodyPart();
		lBody.setContent(_myMessage, "text/html; charset=UTF-8");
		_myMultipart.addBodyPart(lBody, 0);
		lMsg.setContent(_myMultipart);

		try {
			if (_myIsAuth)
				Transport.send(lMsg, _myUser, _myPwd);
			else
				Transport.send(lMsg);
		} catch (MailConnectException e) {
			// JavaMail 1.6 words it "Couldn't connect to host": the callers look for this text
			throw new MessagingException("Could not connect to SMTP host: " + _mySmtpHost + ", port: " + _mySmtpPort, e);
		}
		return true;
	}
}
