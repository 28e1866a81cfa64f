/*
 * Checks the CSV writers of Export and the zip helper of ManageZipFile on files in the cache
 * folder, decoding the results as windows-1252. Both export methods write a header line in which
 * each name is followed by a semicolon, then rows of quoted values, each value also followed by a
 * semicolon, with CRLF line ends. Special characters in the values are escaped so that each record
 * stays on one line.
 */
package fr.ralrevex.android.fwk.utilitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import fr.ralrevex.android.fwk.clientdataset.ClientDataSet;
import fr.ralrevex.android.fwk.clientdataset.FieldDef;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExportTest {

    private final Context _myContext = RuntimeEnvironment.getApplication();
    /**
     * The trailing slash matters because file names are appended straight to this path.
     */
    private final String _myDir = _myContext.getCacheDir().getAbsolutePath() + "/exp/";

    private String read(String pName) throws Exception {
        return new String(Files.readAllBytes(new File(_myDir, pName).toPath()), Charset.forName("windows-1252"));
    }

    @Test
    public void datasetAndCursorExportsQuoteTheirValues() throws Exception {
        ClientDataSet lCDS = new ClientDataSet(_myContext);
        lCDS.myFieldsDef.add(new FieldDef("NOM"));
        lCDS.myFieldsDef.add(new FieldDef("NB", FieldDef.DataTypeField.dtfInteger));
        lCDS.Append();
        // The value holds a double quote and a CRLF, the two cases the export has to escape.
        lCDS.fieldByName("NOM").set_StringValue("écran 5\"\r\nx");
        lCDS.fieldByName("NB").set_IntegerValue(12);
        assertTrue(Export.ExportCDSInFile(lCDS, "cds.csv", true, _myDir, true, false));
        // The quote is doubled and the CRLF becomes ||, so the record stays on one line.
        assertEquals("NOM;NB;\r\n\"écran 5\"\"||x\";\"12\";\r\n", read("cds.csv"));

        MatrixCursor lCursor = new MatrixCursor(new String[] { "NOM", "NB", "VIDE" });
        // A null in the cursor is written as an empty quoted value.
        lCursor.addRow(new Object[] { "5\"x", 12, null });
        assertTrue(Export.ExportCursorInFile(lCursor, "cur.csv", false, _myDir, true, true));
        // With these flags the cursor export adds one more CRLF after the last row.
        assertEquals("NOM;NB;VIDE;\r\n\"5\"\"x\";\"12\";\"\";\r\n\r\n", read("cur.csv"));
    }

    @Test
    public void zipHoldsTheGivenFiles() throws Exception {
        new File(_myDir).mkdirs();
        Files.write(new File(_myDir, "a.csv").toPath(), "A;".getBytes());
        Files.write(new File(_myDir, "b.txt").toPath(), "B".getBytes());
        // A missing file in the list is skipped, as long as at least one file can be added.
        assertTrue(ManageZipFile.zip("out.zip", _myDir, new String[] { _myDir + "a.csv", _myDir + "b.txt", _myDir + "absent.csv" }, null));
        List<String> lNames = new ArrayList<>();
        try (ZipFile lZip = new ZipFile(new File(_myDir, "out.zip"))) {
            for (ZipEntry lEntry : Collections.list(lZip.entries())) {
                lNames.add(lEntry.getName());
            }
            // Entries are stored under their bare file name, without the folder.
            assertEquals("A;", new String(lZip.getInputStream(lZip.getEntry("a.csv")).readAllBytes()));
        }
        assertEquals(List.of("a.csv", "b.txt"), lNames);
        // With nothing at all to add, zip returns false.
        assertFalse(ManageZipFile.zip("none.zip", _myDir, new String[] { _myDir + "absent.csv" }, null));
    }
}
