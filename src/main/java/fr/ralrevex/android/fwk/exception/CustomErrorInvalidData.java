package fr.ralrevex.android.fwk.exception;

/**
 * Error on invalid data (a value or a column that does not fit): the message is shown to the user
 * under the title Title_CustomErrorInvalidData.
 */
public class CustomErrorInvalidData extends Exception {

	private static final long serialVersionUID = -2120405812930431962L;

	public CustomErrorInvalidData(String pMessage) {
		super(pMessage);
	}
}
