/*
 * Builds a ClientMail with the preferences' default sender and the given recipients, then turns
 * the outcome of one send into a display string. Success gives an empty string; a refused login or
 * an unreachable host gives a string resource; any other failure gives the exception text.
 */
package fr.ralrevex.android.fwk.utilitaires.mail;

import android.content.Context;

import fr.ralrevex.android.fwk.R;

import java.io.File;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

/**
 * Envoi d'un mail dans le thread appelant (ClientMail), avec un fichier joint.
 */
public class EmailSender {

	private final Context _myContext;
	private final ClientMail _myClientMail;
	private final File _myAttachedFile;

	public EmailSender(Context pContext, String[] pDestAdd, String pObject, String pMessage, File pAttachedFile) {
		_myContext = pContext;
		_myClientMail = new ClientMail(pContext, null, pObject, pMessage);
		_myClientMail.setDesAddressTab(pDestAdd);
		_myAttachedFile = pAttachedFile;
	}

	/**
	 * @return "" quand le mail est parti, sinon le texte de l'erreur
	 */
	public String sendEmail() {
		try {
			// A null file sends the HTML body alone.
			if (_myAttachedFile != null)
				_myClientMail.addAttachment(Attachment.build(_myAttachedFile));
			return _myClientMail.send() ? "" : _myContext.getString(R.string.EmailError);
		} catch (AuthenticationFailedException e) {
			return _myContext.getString(R.string.EmailErrorAuth);
		} catch (MessagingException e) {
			// Matches the text ClientMail.send puts on a MailConnectException, so the two strings
			// must stay the same.
			if (e.getMessage() != null && e.getMessage().contains("Could not connect to SMTP host"))
				return _myContext.getString(R.string.EmailCouldNotConnectSMTPHost);
			return "MessagingException : " + e.getMessage();
		}
	}
}
