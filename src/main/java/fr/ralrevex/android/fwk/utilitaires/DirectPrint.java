/*
 * Sends files to a network printer by writing their raw bytes to a socket on a background task,
 * then reports the outcome on the UI through an optional listener and a toast or dialog. The empty
 * string returned by doInBackground is the success signal that onPostExecute checks.
 */
package fr.ralrevex.android.fwk.utilitaires;

import android.content.Context;
import android.widget.Toast;

import fr.ralrevex.android.fwk.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class DirectPrint extends AsyncTaskAncestor {

	public interface OnResultListener {

		void onSuccess();

		void onError(String message);
	}
	
	private OnResultListener _myListener;
	
	private String _myHost;
	private int _myPort;

	public DirectPrint(Context pContext, String pHost, int pPort) {
		super(pContext, DisplayProgresStatus.PROGRESS_ON, R.string.direct_print_progress_message);
		
		_myHost = pHost;
		_myPort = pPort;
	}
	
	public void setOnResultListener(OnResultListener pListener) {
		this._myListener = pListener;
	}

	@Override
	protected final String doInBackground(Object... pParams) {
		String lResult = "";		
		// Non-File parameters are skipped; each File opens its own connection to host and port, so
		// three files give three connections, and a call with no files yields success.
		for(Object aParam : pParams) {
			if(aParam instanceof File){
				File lFile = (File)aParam;
				Socket lSocket = null;
				OutputStream lOutput = null;
				try {
					lSocket = new Socket(_myHost, _myPort); 
					lOutput = lSocket.getOutputStream();
					org.apache.commons.io.FileUtils.copyFile(lFile, lOutput);
					lOutput.flush();
				} catch(IOException e) {
					// Stop at the first failing file and report its error
					lResult = e.getMessage();
					// Files already sent stay sent; the remaining ones are not tried.
					return lResult;
				} finally {					
					try {
						if(lOutput != null) {
							lOutput.close();
						}
						if(lSocket != null) {
							lSocket.close();
						}
					} catch (IOException e) {}
				}
			}
		}
	
		return lResult;
	}
	@Override
    protected final void onPostExecute(String result){
		super.onPostExecute(result);
		// The listener is called first, then the toast or error dialog is shown whether or not a
		// listener is set.
		if ("".equals(result)) {
			if (_myListener != null) {
				_myListener.onSuccess();
			}
			Toast.makeText(_myContext, _myContext.getString(R.string.direct_print_success), Toast.LENGTH_LONG).show();
		} else {
			if (_myListener != null) {
				_myListener.onError(result);
			}
			DialogUtils.ShowMessage(_myContext.getString(R.string.direct_print_error), result, _myContext);
		}
	}
	
}
