package fr.ralrevex.android.fwk.utilitaires;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Base of the background tasks: doInBackground returns "" when all went well, otherwise an error
 * text, which onPostExecute receives. With PROGRESS_ON a progress dialog (with the given title)
 * stays on screen while the task runs; the texts published by publishProgress become its message.
 */
public class AsyncTaskAncestor extends AsyncTask<Object, String, String> {

	public enum DisplayProgresStatus {
		PROGRESS_ON, PROGRESS_OFF
	}

	protected Context _myContext;
	protected DisplayProgresStatus _myDisplayMode;
	/** String id of the dialog title, 0 for none */
	protected int _myProgressTitle;
	protected ProgressDialog _myProgressDialog;

	public AsyncTaskAncestor(Context pContext, DisplayProgresStatus pDisplayMode) {
		this(pContext, pDisplayMode, 0);
	}

	public AsyncTaskAncestor(Context pContext, DisplayProgresStatus pDisplayMode, int pProgressTitle) {
		_myContext = pContext;
		_myDisplayMode = pDisplayMode;
		_myProgressTitle = pProgressTitle;
	}

	/** The dialog shown while the task runs (ThreadExec shows a horizontal bar). */
	protected ProgressDialog createProgressDialog() {
		ProgressDialog lDialog = new ProgressDialog(_myContext);
		lDialog.setIndeterminate(true);
		return lDialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (_myDisplayMode == DisplayProgresStatus.PROGRESS_ON) {
			_myProgressDialog = createProgressDialog();
			if (_myProgressTitle != 0) {
				_myProgressDialog.setTitle(_myProgressTitle);
			}
			_myProgressDialog.setCancelable(false);
			_myProgressDialog.show();
		}
	}

	@Override
	protected String doInBackground(Object... pParams) {
		return "";
	}

	@Override
	protected void onProgressUpdate(String... pValues) {
		super.onProgressUpdate(pValues);
		if (_myProgressDialog != null && pValues.length > 0 && pValues[0] != null && !pValues[0].isEmpty()) {
			_myProgressDialog.setMessage(pValues[0]);
		}
	}

	@Override
	protected void onPostExecute(String pResult) {
		super.onPostExecute(pResult);
		dismissProgressDialog();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		dismissProgressDialog();
	}

	private void dismissProgressDialog() {
		if (_myProgressDialog != null) {
			if (_myProgressDialog.isShowing()) {
				_myProgressDialog.dismiss();
			}
			_myProgressDialog = null;
		}
	}
}
