/*
 * Unit checks for small Utils helpers: number formatting and rounding, name validation, HTTP Basic
 * credentials, reading a version file, and writing a bitmap to a path whose folder does not exist
 * yet.
 */
package fr.ralrevex.android.fwk.utilitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Base64;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void roundingHelpersGiveTheAskedDigitsAndPlaces() {
        assertEquals("1.50", Utils.floatToStrF(1.5f, 2, 2));
        // Inputs are formatted with Locale.US and seven decimals, so the separator is a dot
        // whatever the default locale.
        assertEquals(1.5f, Utils.rndFloatWithFive(String.format(Locale.US, "%.7f", 1.2745f), 0), 0f);
        // 12355 becomes 12400, rounded to the nearest hundred.
        assertEquals(12400f, Utils.RndFloat(String.format(Locale.US, "%.7f", 12355f), 2), 0f);
    }

    @Test
    public void aNameWithAForbiddenCharacterIsRefused() {
        assertTrue(Utils.isStringValid("DUPONT"));
        // The slash alone makes the name invalid.
        assertFalse(Utils.isStringValid("DUPONT/MARTIN"));
    }

    @Test
    public void basicAuthUsesTheStandardAlphabet() {
        // "shop:~~~" encodes to text containing '+', a character the URL-safe Base64 alphabet
        // replaces.
        assertEquals("Basic " + Base64.getEncoder().encodeToString("shop:~~~".getBytes()), Utils.getAuthB64("shop", "~~~"));
    }

    @Test
    public void aMissingVersionFileGivesVersionZero() {
        // No version.txt exists in the cache folder, and the result is 0 rather than an exception.
        assertEquals(0f, Utils.getServerVersion(RuntimeEnvironment.getApplication().getCacheDir().getPath(), "version.txt"), 0f);
    }

    @Test
    public void aBitmapIsStoredAtANewFullPath() {
        File lFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photos/new.jpg");
        // The photos folder is not created beforehand, so the call has to create it.
        Utils.storeBitmapInSdCard(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), lFile.getPath());
        assertTrue(lFile.isFile());
    }
}
