package fr.ralrevex.android.fwk.utilitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fr.ralrevex.android.fwk.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AsyncTaskAncestorTest {

    @Test
    public void progressDialogStaysWhileRunningAndTheResultReachesOnPostExecute() throws Exception {
        Activity lActivity = Robolectric.buildActivity(Activity.class).setup().get();
        final CountDownLatch lRelease = new CountDownLatch(1);
        final String[] lResult = new String[1];
        AsyncTaskAncestor lTask = new AsyncTaskAncestor(lActivity, AsyncTaskAncestor.DisplayProgresStatus.PROGRESS_ON, R.string.LogsDb_CreationDb) {
            @Override
            protected String doInBackground(Object... pParams) {
                try {
                    lRelease.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return "interrompu";
                }
                return "fini";
            }

            @Override
            protected void onPostExecute(String pResult) {
                super.onPostExecute(pResult);
                lResult[0] = pResult;
            }
        };
        lTask.execute();
        ProgressDialog lDialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(lDialog.isShowing());
        assertEquals(lActivity.getString(R.string.LogsDb_CreationDb), shadowOf(lDialog).getTitle().toString());

        lRelease.countDown();
        lTask.get(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals("fini", lResult[0]);
        assertFalse(lDialog.isShowing());
    }
}
