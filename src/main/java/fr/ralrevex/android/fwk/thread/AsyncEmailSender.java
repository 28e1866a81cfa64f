package fr.ralrevex.android.fwk.thread;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import fr.ralrevex.android.fwk.R;
import fr.ralrevex.android.fwk.utilitaires.DialogUtils;
import fr.ralrevex.android.fwk.utilitaires.LogLGI;
import fr.ralrevex.android.fwk.utilitaires.Utils;
import fr.ralrevex.android.fwk.utilitaires.mail.Attachment;
import fr.ralrevex.android.fwk.utilitaires.mail.ClientMail;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;

/************************************************************************************************
 * Gestion d'envoi d'un mail
 ************************************************************************************************/
public class AsyncEmailSender extends AsyncTask<String, String, String> {
	/** Dialog de verification */
	private Dialog _myEmailDialog = null;

	/** Contains dialog parameters to system send Mail */
	private String _myUser = null;
	private Resources _myRes = null;
	private String _mySourceAdd = null;
	private String[] _myDestAdd = null;
	private String _myObjet = null;
	private String _myMessage = null;
	private boolean _myIsDisplayDialog = false;
	private ProgressDialog _myDialog = null;
	private Context _myContext = null;
	private Attachment[] _myAttachments = null;
	/**
	 * Stays false unless lClient.send() returns true in doInBackground. onPostExecute needs it
	 * true to report success.
	 */
	private boolean testSend = false;

	public AsyncEmailSender(Context pContext, String pUser, Dialog pEmailDialog, String[] pDestAdd, String pObject, String pMessage, boolean pIsDisplayDialog) {
		// Memorisation du Context
		_myContext = pContext;
		_myUser = pUser;
		_myDestAdd = pDestAdd;
		_myObjet = pObject;
		_myMessage = pMessage;

		// Initialise les objets locaux
		_myRes = _myContext.getResources();
		_myEmailDialog = pEmailDialog;
		_myIsDisplayDialog = pIsDisplayDialog;
	}

	/**
	 * Constructeur
	 * 
	 * @param pContext
	 * @param pUser
	 * @param pEmailDialog
	 * @param pDestAdd
	 * @param pObject
	 * @param pMessage
	 * @param pIsDisplayDialog
	 */
	public AsyncEmailSender(Context pContext, String pUser, Dialog pEmailDialog, String[] pDestAdd, String pObject, String pMessage, boolean pIsDisplayDialog,
			Attachment... pAttachment) {
		// Reuses the base constructor, then keeps the attachment array as passed.
		this(pContext, pUser, pEmailDialog, pDestAdd, pObject, pMessage, pIsDisplayDialog);

		_myAttachments = pAttachment;
	}

	/**
	 * Constructeur
	 * 
	 * @param pContext
	 * @param pUser
	 * @param pEmailDialog
	 * @param pDestAdd
	 * @param pObject
	 * @param pMessage
	 * @param pAttachedFile
	 *            : fichier à attacher au mail
	 * @param pIsDisplayDialog
	 */
	public AsyncEmailSender(Context pContext, String pUser, Dialog pEmailDialog, String[] pDestAdd, String pObject, String pMessage, File pAttachedFile,
			boolean pIsDisplayDialog) {
		// The File comes before pIsDisplayDialog here, unlike the File... overload. The parameter
		// order is what picks the constructor. The single file is wrapped into a one-element
		// attachment array.
		this(pContext, pUser, pEmailDialog, pDestAdd, pObject, pMessage, pIsDisplayDialog, Attachment.build(pAttachedFile));
	}

	/**
	 * Constructeur
	 * 
	 * @param pContext
	 * @param pUser
	 * @param pEmailDialog
	 * @param pDestAdd
	 * @param pObject
	 * @param pMessage
	 * @param pIsDisplayDialog
	 * @param pAttachedFile
	 */
	public AsyncEmailSender(Context pContext, String pUser, Dialog pEmailDialog, String[] pDestAdd, String pObject, String pMessage, boolean pIsDisplayDialog,
			File... pAttachedFile) {
		this(pContext, pUser, pEmailDialog, pDestAdd, pObject, pMessage, pIsDisplayDialog);

		// The array has one slot per given file. A file that does not exist leaves its slot null,
		// and doInBackground skips null slots.
		_myAttachments = new Attachment[pAttachedFile.length];

		for (int i = 0; i < pAttachedFile.length; i++) {
			if (pAttachedFile[i].exists()) {
				_myAttachments[i] = Attachment.build(pAttachedFile[i]);
			}
		}
	}

	/**
	 * @return the testSend
	 */
	public boolean isTestSend() {
		return testSend;
	}

	// can use UI thread here
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		_myDialog = new ProgressDialog(_myContext);
		_myDialog.setTitle(R.string.EmailSendTitle);
		_myDialog.setMessage(_myRes.getString(R.string.EmailSendRunning));
		_myDialog.show();
		// The progress dialog cannot be cancelled while the mail is being sent.
		_myDialog.setCancelable(false);
	}

	// automatically done on worker thread (separate from UI thread)
	@Override
	protected String doInBackground(final String... aurl) {
		Writer lresult = new StringWriter();
		PrintWriter lprintWriter = new PrintWriter(lresult);
		ClientMail lClient = new ClientMail(_myContext, _mySourceAdd, _myObjet, _myMessage);

		lClient.setDesAddressTab(_myDestAdd);

		if (_myAttachments != null) {
			for (Attachment lAttachment : _myAttachments) {
				if (lAttachment != null) {
					try {
						// A failing attachment stops the mail: it is not sent without it.
						lClient.addAttachment(lAttachment);
					} catch (MessagingException e) {
						e.printStackTrace();
						return "MessagingException : " + Utils.getExceptionMessage(e);
					}
				}
			}
		}

		// Result contract: an empty string means no error message was produced, otherwise it is
		// the text shown to the user. The subclasses are caught before MessagingException, which
		// they extend.
		try {
			testSend = lClient.send();
		} catch (AuthenticationFailedException e) {
			LogLGI.InsertLog(_myContext, "ThreadEmailSender", "ERROR", Utils.getStackTrace(e), _myUser);
			return _myRes.getString(R.string.EmailErrorAuth);
		} catch (SendFailedException e) {
			// With a null message this branch falls through and the method returns "". testSend is
			// still false, so onPostExecute shows the error dialog with an empty text.
			if (e.getMessage() != null) {
				LogLGI.InsertLog(_myContext, "ThreadEmailSender", "ERROR", Utils.getStackTrace(e), _myUser);
				if (e.getMessage().contains("Authentication Required")) {
					return _myRes.getString(R.string.EmailAuthenRequired);
				} else {
					return "SendFailedException : " + Utils.getExceptionMessage(e);
				}
			}
		} catch (MessagingException e) {
			if (e.getMessage() != null) {
				Utils.Loge("ErrorMail", Utils.getStackTrace(e));
				LogLGI.InsertLog(_myContext, "ThreadEmailSender", "ERROR", Utils.getStackTrace(e), _myUser);
				if (e.getMessage().contains("Could not connect to SMTP host")) {
					return _myRes.getString(R.string.EmailCouldNotConnectSMTPHost);
				} else {
					return "MessagingException : " + Utils.getExceptionMessage(e);
				}
			}
		} catch (Exception e) {
			// Unlike the mail exceptions, this case is not logged.
			return "Exception : " + e.getMessage();
		} finally {
			lprintWriter.close();
		}

		return "";
	}

	// can use UI thread here
	@Override
	protected void onProgressUpdate(String... progress) {
		// progress[0] must be an integer string, or parseInt throws.
		_myDialog.setProgress(Integer.parseInt(progress[0]));
	}

	// can use UI thread here
	@Override
	protected void onPostExecute(String pRetour) {
		// Efface l'attente de sauvegarde
		if (_myDialog.isShowing()) {
			_myDialog.dismiss();
		}

		// Si la valeur de retour est vide, alors tout est OK
		if (_myIsDisplayDialog) {
			// Success needs both a true send() result and no error text.
			if (testSend && pRetour.equals("")) {
				DialogUtils.showDialog(_myContext, R.string.EmailSendTitle, R.string.EmailSendSuccess);
			} else {
				DialogUtils.showDialog(_myContext, _myRes.getString(R.string.diag_msg_error_Mail), pRetour);
			}
		}
	}
}
