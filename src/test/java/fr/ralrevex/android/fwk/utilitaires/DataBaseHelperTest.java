/*
 * Checks DataBaseHelper against a real SQLite database under Robolectric. setUp opens the database
 * through the helper, which on a fresh application creates it from the packaged scripts and data,
 * and tearDown calls release after every test. Small helpers read one value, a row count or an
 * index's presence straight from the database. Reflection reaches the private INSTANCE and the
 * inner FileNameComparator, so the upgrade path and the script order can be driven directly.
 * Further tests cover the CSV import's check of each line against its header, and show that a
 * failing script leaves the stored version as it was.
 */
package fr.ralrevex.android.fwk.utilitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import fr.ralrevex.android.fwk.R;
import fr.ralrevex.android.fwk.singleton.ContextLGI;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataBaseHelperTest {

    private Context _myContext;
    private SQLiteDatabase _myDB;

    @Before
    public void setUp() {
        _myContext = RuntimeEnvironment.getApplication();
        // On a fresh application this call creates the tables, loads the data and replays the
        // update scripts.
        _myDB = DataBaseHelper.getDatabase(_myContext);
    }

    @After
    public void tearDown() {
        // Pairs each setUp's getDatabase with a release.
        DataBaseHelper.release();
    }

    private String text(String pSql, String... pArgs) {
        return DatabaseUtils.stringForQuery(_myDB, pSql, pArgs);
    }

    private long count(String pTable) {
        return DatabaseUtils.queryNumEntries(_myDB, pTable);
    }

    private boolean hasIndex(String pName) {
        // sqlite_master lists each index once by name, so a count of 1 means the index exists.
        return DatabaseUtils.longForQuery(_myDB, "SELECT COUNT(*) FROM sqlite_master WHERE type='index' AND name=?", new String[] { pName }) == 1;
    }

    private static DataBaseHelper helper() throws Exception {
        // INSTANCE is a private static field, so it is read with a null target after
        // setAccessible.
        Field lField = DataBaseHelper.class.getDeclaredField("INSTANCE");
        lField.setAccessible(true);
        return (DataBaseHelper) lField.get(null);
    }

    @Test
    public void freshDatabaseHoldsTheAssetData() throws Exception {
        // Exact counts and accented names check that the asset data loaded whole and that
        // characters such as the ÿ in "L'Haÿ-les-Roses" survived.
        assertEquals(249, count("COUNTRY"));
        assertEquals("France", text("SELECT PARDESIGNATION FROM COUNTRY WHERE PARCODEPARAM = ?", "FRA"));
        assertEquals("Côte d'Ivoire", text("SELECT PARDESIGNATION FROM COUNTRY WHERE PARCODEPARAM = ?", "CIV"));
        assertEquals(312, count("COMMUNE"));
        assertEquals("L'Haÿ-les-Roses", text("SELECT COMNOM FROM COMMUNE WHERE COMCODEPOSTAL = ?", "94240"));
        assertEquals(10, _myDB.rawQuery("SELECT * FROM CUSTOMER", null).getColumnCount());
        assertTrue(hasIndex("IDX_COMMUNE_NOM")); // update script 2, after its comment line, replayed on creation
        // After creation the stored version is 2, in line with update script 2 having run.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(_myContext).getInt(_myContext.getString(R.string.pref_DBVersion), 0));

        LogLGI.InsertLog(_myContext, "Test", "ERROR", "l'erreur \"x\"", "moi");
        // Both kinds of quote must come back unchanged, so an apostrophe in the message must not
        // break the insert.
        assertEquals("l'erreur \"x\"", text("SELECT LOGMESSAGE FROM LOG ORDER BY LOGNOLOG DESC LIMIT 1"));

        String lExportPath = ContextLGI.getInstance().getLocalPath_Export(_myContext);
        // The log CSV is decoded as windows-1252; "Création" only matches if the file was written
        // in that encoding.
        String lLog = new String(Files.readAllBytes(new File(lExportPath + "LogsDb.csv").toPath()), Charset.forName("windows-1252"));
        // Each CSV line ends with a semicolon and then CRLF.
        assertTrue(lLog, lLog.contains("\"Création de la base de données\";\r\n"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void upgradeAppliesTheScriptsAboveTheOldVersionInNaturalOrder() throws Exception {
        // The comparator is a non-static inner class, so its constructor takes the enclosing
        // helper as its first argument.
        Class<?> lClass = Class.forName(DataBaseHelper.class.getName() + "$FileNameComparator");
        Constructor<?> lConstructor = lClass.getDeclaredConstructor(DataBaseHelper.class);
        lConstructor.setAccessible(true);
        String[] lNames = { "maj_10.sql", "maj_2.sql", "maj_9.sql", "maj_1.sql" };
        Arrays.sort(lNames, (Comparator<String>) lConstructor.newInstance(helper()));
        // Numbers are compared as numbers, so maj_10 follows maj_9, where plain string order would
        // put it right after maj_1.
        assertEquals(Arrays.asList("maj_1.sql", "maj_2.sql", "maj_9.sql", "maj_10.sql"), Arrays.asList(lNames));

        _myDB.execSQL("DROP INDEX IDX_COMMUNE_NOM");
        // From 2 to 2 no script lies above the old version, so the dropped index stays missing.
        helper().onUpgrade(_myDB, 2, 2);
        assertTrue(!hasIndex("IDX_COMMUNE_NOM"));
        _myDB.execSQL("DROP INDEX IDX_COMMUNE_CP");
        // From 1 to 2 script 2 runs again and recreates both indexes.
        helper().onUpgrade(_myDB, 1, 2);
        assertTrue(hasIndex("IDX_COMMUNE_NOM") && hasIndex("IDX_COMMUNE_CP"));
    }

    @Test
    public void importRefusesALineThatDoesNotFitItsHeader() {
        try {
            new Import().ImportData(new StringReader("COMNOM;COMCODEPOSTAL;\r\n\"Sceaux\";\"92330\";\r\n\"Vanves\";\r\n"), "COMMUNE", _myDB);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ligne 3"));
        }
        assertEquals(312, count("COMMUNE")); // nothing of the file was kept
    }

    @Test
    public void aFailingScriptFailsTheOpeningAndIsNotRecorded() throws Exception {
        String lKey = _myContext.getString(R.string.pref_DBVersion);
        // The version is set to 1 so the test can see whether a failed upgrade writes 2.
        PreferenceManager.getDefaultSharedPreferences(_myContext).edit().putInt(lKey, 1).commit();
        try {
            // Script 2 fails because its indexes already exist, and the failure surfaces as a
            // RuntimeException.
            helper().onUpgrade(_myDB, 1, 2); // its indexes are already there
            fail();
        } catch (RuntimeException e) {
            // Still 1: the failed script is not recorded as the new version.
            assertEquals(1, PreferenceManager.getDefaultSharedPreferences(_myContext).getInt(lKey, 0));
        }
        try {
            helper().onCreate(_myDB); // its tables are already there
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("already exists"));
        }
    }
}
