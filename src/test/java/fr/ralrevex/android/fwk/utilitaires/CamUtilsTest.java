/*
 * Drives a camera capture round trip through CamUtils under Robolectric. startCamera launches an
 * image-capture intent whose output is a content URI for the target file. The test then writes
 * into that file what a camera would leave there, and calls saveImageFromCam first with a
 * cancelled result and then with an OK result. saveImageFromCam is given no file name, so the test
 * calls startCamera first. The final checks read the photo's size and EXIF back from disk, and
 * look for a thumbnail beside it.
 */
package fr.ralrevex.android.fwk.utilitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CamUtilsTest {

    /**
     * Folder under the emulated external storage; its name reappears in the expected content URI
     * as /external/Photos/.
     */
    private final File _myFolder = new File(Environment.getExternalStorageDirectory(), "Photos");

    /** One test only: FileProvider keeps the roots it first saw, and each test has its own folders. */
    @Test
    public void photoTakenSidewaysIsSavedUprightWithItsThumbnail() throws Exception {
        Activity lActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 7 is arbitrary; the assertion below checks that it comes back as the
        // started intent's requestCode.
        CamUtils.startCamera(lActivity, _myFolder.getPath(), "photo.jpg", 7);

        ShadowActivity.IntentForResult lStarted = Shadows.shadowOf(lActivity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, lStarted.intent.getAction());
        assertEquals(7, lStarted.requestCode);
        Uri lUri = lStarted.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The authority is the application package, and the external storage root maps to the
        // "external" path segment.
        assertEquals("content://" + lActivity.getPackageName() + "/external/Photos/photo.jpg", lUri.toString());

        // What the camera leaves in that file: a landscape picture whose EXIF says "turn it by 90°"
        _myFolder.mkdirs();
        File lPhoto = new File(_myFolder, "photo.jpg");
        try (FileOutputStream lOut = new FileOutputStream(lPhoto)) {
            // A 1300×650 landscape bitmap: the pixels are blank, and only the dimensions matter to
            // the checks below.
            Bitmap.createBitmap(1300, 650, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, lOut);
        }
        ExifInterface lExif = new ExifInterface(lPhoto.getPath());
        // The orientation is tagged after the JPEG exists; saveAttributes then writes the tag into
        // the file.
        lExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        lExif.saveAttributes();
        // Querying the URI proves it resolves to the same file: its reported size must equal the
        // file length after the EXIF write.
        try (Cursor lCursor = lActivity.getContentResolver().query(lUri, null, null, null, null)) {
            assertTrue(lCursor.moveToFirst());
            assertEquals(lPhoto.length(), lCursor.getLong(lCursor.getColumnIndex(OpenableColumns.SIZE)));
        }

        // A cancelled result returns false, and the photo is left for the OK call that follows and
        // succeeds on it.
        assertFalse(CamUtils.saveImageFromCam(lActivity, Activity.RESULT_CANCELED, true));
        assertTrue(CamUtils.saveImageFromCam(lActivity, Activity.RESULT_OK, true));

        BitmapFactory.Options lBounds = bounds(lPhoto);
        // Turning by 90° makes 1300×650 into 650×1300, and the expected 325×650 shows the upright
        // image is also halved.
        assertEquals(325, lBounds.outWidth);
        assertEquals(650, lBounds.outHeight);
        // Once the pixels are turned, the tag must read normal, or a viewer would turn the image a
        // second time.
        assertEquals(ExifInterface.ORIENTATION_NORMAL,
                new ExifInterface(lPhoto.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        // The thumbnail sits in the same folder, named after the photo with a thumb_ prefix.
        File lThumb = new File(_myFolder, "thumb_photo.jpg");
        assertTrue(lThumb.isFile());
        // Only the portrait shape of the thumbnail is checked, not its size.
        assertTrue(bounds(lThumb).outHeight > bounds(lThumb).outWidth);
    }

    /**
     * Decodes only the header: with inJustDecodeBounds the call builds no bitmap but fills
     * outWidth and outHeight.
     */
    private static BitmapFactory.Options bounds(File pFile) {
        BitmapFactory.Options lOptions = new BitmapFactory.Options();
        lOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pFile.getPath(), lOptions);
        return lOptions;
    }
}
