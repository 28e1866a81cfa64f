package fr.ralrevex.android.fwk.thread;

import android.app.ProgressDialog;
import android.content.Context;

import fr.ralrevex.android.fwk.utilitaires.AsyncTaskAncestor;

/**
 * A long job run in the background under a horizontal progress bar. onExecute returns "" when it
 * succeeded, otherwise the error text. Progress is published either as (text, step), the bar
 * showing step out of getNbreOperations() (or step as a percentage when getNbreOperations() is 0),
 * or as ("", "", "", percent) for the progress of a transfer within the current step.
 */
public abstract class ThreadExec extends AsyncTaskAncestor {

	public ThreadExec(Context pContext) {
		super(pContext, DisplayProgresStatus.PROGRESS_ON);
	}

	/** The job; returns "" on success, otherwise the error text. */
	protected abstract String onExecute(Object... pParams);

	/** Number of steps the job publishes; 0 when it publishes percentages. */
	public abstract int getNbreOperations();

	@Override
	protected ProgressDialog createProgressDialog() {
		ProgressDialog lDialog = new ProgressDialog(_myContext);
		lDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		lDialog.setMax(100);
		return lDialog;
	}

	@Override
	protected String doInBackground(Object... pParams) {
		return onExecute(pParams);
	}

	@Override
	protected void onProgressUpdate(String... pValues) {
		super.onProgressUpdate(pValues);
		if (_myProgressDialog == null) {
			return;
		}
		try {
			if (pValues.length >= 4) {
				_myProgressDialog.setSecondaryProgress((int) Float.parseFloat(pValues[3]));
			} else if (pValues.length >= 2) {
				int lStep = Integer.parseInt(pValues[1]);
				int lNbOperations = getNbreOperations();
				_myProgressDialog.setProgress(lNbOperations > 0 ? lStep * 100 / lNbOperations : lStep);
				_myProgressDialog.setSecondaryProgress(0);
			}
		} catch (NumberFormatException e) {
			fr.ralrevex.android.fwk.utilitaires.Utils.printStackTrace(e);
		}
	}
}
