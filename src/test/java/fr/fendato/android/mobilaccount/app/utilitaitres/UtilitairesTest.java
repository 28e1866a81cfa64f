/*
 * Checks Utilitaires.getRealPathFromURI with a content provider whose rows have a display name but
 * no data column: for such a URI the method should return the URI's own path.
 */
package fr.fendato.android.mobilaccount.app.utilitaitres;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitairesTest {

    /** A document provider whose rows have a name but no data column. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri pUri, String[] pColumns, String pWhere, String[] pArgs, String pOrder) {
            // Every query returns the same single row with only a DISPLAY_NAME column, whatever
            // projection or filter is asked for.
            MatrixCursor lCursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
            lCursor.addRow(new Object[] { "logo.png" });
            return lCursor;
        }
        @Override public String getType(Uri pUri) { return "image/png"; }
        @Override public Uri insert(Uri pUri, ContentValues pValues) { return null; }
        @Override public int delete(Uri pUri, String pWhere, String[] pArgs) { return 0; }
        @Override public int update(Uri pUri, ContentValues pValues, String pWhere, String[] pArgs) { return 0; }
    }

    @Test
    public void aUriWithoutADataColumnGivesItsOwnPath() {
        // Registers the provider under the authority "documents", the one used by the URI below.
        Robolectric.setupContentProvider(Documents.class, "documents");
        Uri lUri = Uri.parse("content://documents/images/logo.png");
        // The expected result is the URI's path, here "/images/logo.png".
        assertEquals(lUri.getPath(), Utilitaires.getRealPathFromURI(RuntimeEnvironment.getApplication(), lUri));
    }
}
