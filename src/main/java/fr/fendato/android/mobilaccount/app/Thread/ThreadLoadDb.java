/*
 * Opens the application database through the framework helper on a background task, then returns
 * the base task's result.
 */
package fr.fendato.android.mobilaccount.app.Thread;

import android.content.Context;

import fr.ralrevex.android.fwk.utilitaires.AsyncTaskAncestor;
import fr.ralrevex.android.fwk.utilitaires.DataBaseHelper;

public class ThreadLoadDb extends AsyncTaskAncestor {

    public ThreadLoadDb(Context pContext, DisplayProgresStatus pDisplayMode) {
        super(pContext, pDisplayMode);
    }

    public ThreadLoadDb(Context pContext, DisplayProgresStatus pDisplayMode, int msg) {
        super(pContext, pDisplayMode, msg);
    }

    @Override
    protected String doInBackground(Object... params) {

        // Called for its side effect of opening or creating the database off the UI thread; the
        // returned handle is not kept.
        DataBaseHelper.getDatabase(_myContext);
        return super.doInBackground();
    }
}
