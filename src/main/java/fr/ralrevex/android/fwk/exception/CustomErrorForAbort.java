package fr.ralrevex.android.fwk.exception;

/**
 * Thrown by onBeforePost to abandon the post silently: nothing is shown, the data set stays in
 * edit.
 */
public class CustomErrorForAbort extends Exception {

	private static final long serialVersionUID = 6160216693322380905L;

	public CustomErrorForAbort(String pMessage) {
		super(pMessage);
	}
}
