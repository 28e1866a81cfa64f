/*
 * Builds and shows one-button AlertDialogs from string or resource-id titles and messages, and
 * holds a helper that doubles single quotes in ContentValues. Each overload resolves its resource
 * ids through the context and delegates, so every plain dialog ends in one of the two String-based
 * showDialog builders at the bottom; the exception variant only adds the alert icon.
 */
package fr.ralrevex.android.fwk.utilitaires;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;

import fr.ralrevex.android.fwk.R;

import java.util.Map;

public class DialogUtils {
	/**
	 * Argument order differs from showDialog: title and message come first, the context last.
	 */
	public static void ShowMessage(String Title, String message, Context pContext){
		showDialog(pContext, Title, message);        	
    }


	/**
	 * Affiche une exception à l'écran
	 * </br></br>
	 * @param Title
	 * Titre à afficher
	 * @param message
	 * Message à afficher
	 * @param pContext
	 * Context actuel
	 */
	public static void ShowException(String Title, String message, Context pContext){
		showExceptionDialog(pContext, Title, message);        	
    }

	
	public static void showExceptionDialog(Context pContext, String pTitle, String pMessage) {
		new AlertDialog.Builder(pContext)
			.setTitle(pTitle)
			.setMessage(pMessage)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(android.R.string.ok, null).show();        

	}
    
    /**
     * Both ids are resolved with getString, which throws if either resource is absent.
     */
    public static void ShowMessage(Context pContext, int pTitle, int pMessage){
    	ShowMessage(pContext.getString(pTitle), pContext.getString(pMessage), pContext);
    }
    
    /**
     * Doubles each single quote in every String value in place, e.g. l'eau becomes l''eau;
     * non-String values are left as they are. A second call on the same values doubles them again,
     * giving l''''eau.
     */
    public static void ReplaceQuoted(ContentValues pValues){
    	for(Map.Entry<String, Object> lEntry : pValues.valueSet()){
    		String lKey = lEntry.getKey();
    		Object lValue = lEntry.getValue();
    		if(lValue instanceof String){
    			pValues.put(lKey, pValues.getAsString(lKey).replace("'", "''"));
    		}
    	}
    }

	/**
	 * Uses the Information title resource as the default title.
	 */
	public static void showDialog(Context pContext, int pMsgResid) {
		showDialog(pContext, R.string.lab_title_Information, pMsgResid);
	}

	public static void showDialog(Context pContext, int pTitleResid, int pMsgResid) {
		showDialog(pContext, pContext.getString(pTitleResid), pContext.getString(pMsgResid));
	}	

	public static void showDialog(Context pContext, int pTitleResid, int pMsgResid, final DialogInterface.OnClickListener pOnClickListener) {
		showDialog(pContext, pContext.getString(pTitleResid), pContext.getString(pMsgResid), pOnClickListener);
	}

	public static void showDialog(Context pContext, int pTitleResid, String pMessage, final DialogInterface.OnClickListener pOnClickListener) {
		showDialog(pContext, pContext.getString(pTitleResid), pMessage, pOnClickListener);
	}

	public static void showDialog(Context pContext, int pTitleResid, String pMessage) {
		showDialog(pContext, pContext.getString(pTitleResid), pMessage);
	}

	public static void showDialog(Context pContext, String pMessage) {
		showDialog(pContext, pContext.getString(R.string.lab_title_Information), pMessage);
	}

	/**
	 * A null listener on the OK button means pressing it only dismisses the dialog.
	 */
	public static void showDialog(Context pContext, String pTitle, String pMessage) {
		new AlertDialog.Builder(pContext)
			.setTitle(pTitle)
			.setMessage(pMessage)
			.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * pOnClickListener runs when OK is pressed, then the dialog is dismissed.
	 */
	public static void showDialog(Context pContext, String pTitle, String pMessage, final DialogInterface.OnClickListener pOnClickListener) {
		new AlertDialog.Builder(pContext)
		.setTitle(pTitle)
		.setMessage(pMessage)
		.setPositiveButton(android.R.string.ok, pOnClickListener).show();
	}
}
