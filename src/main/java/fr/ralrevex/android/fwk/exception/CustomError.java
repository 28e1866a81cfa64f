package fr.ralrevex.android.fwk.exception;

/**
 * Error raised by a data set event (see OnClientDataSetListener): the message is shown to the user
 * under the title Title_CustomError and the operation is abandoned.
 */
public class CustomError extends Exception {

	private static final long serialVersionUID = 3510384373401297458L;

	public CustomError(String pMessage) {
		super(pMessage);
	}
}
