/*
 * Supports picking files and taking photos. After the camera returns, it rewrites the photo so its
 * pixels match its EXIF orientation and can write a thumbnail beside it. startCamera stores the
 * target file in a static field that saveImageFromCam later reads, so the two must be called in
 * that order in the same process. Orientation is read from EXIF into OrientationEnum and turned
 * into degrees. Those degrees are used either to rewrite the file (rotateBitmap) or only to rotate
 * an ImageView.
 */
package fr.ralrevex.android.fwk.utilitaires;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import fr.ralrevex.android.fwk.R;

import java.io.File;
import java.io.IOException;

public final class CamUtils {

    /**
     * One pending capture at a time: each startCamera call replaces it, and it stays null until
     * the first call.
     */
    private static File _myBitmapFile;

    /**
     * Conversion de l'orientation en degrés
     *
     * @param pOrientationEnum : orientation
     * @return angle en degrés
     */
    private static int getOrientationDegrees(final OrientationEnum pOrientationEnum) {
        // NORMAL, and any unlisted value, map to 0 degrees.
        int degrees = 0;
        switch (pOrientationEnum) {
            case ROTATE_90:
                degrees = 90;
                break;
            case ROTATE_180:
                degrees = 180;
                break;
            case ROTATE_270:
                degrees = 270;
                break;
            default:
        }
        return degrees;
    }

    /**
     * A null ExifInterface, a missing tag, or any orientation value other than the three rotations
     * (flips, transposes) all yield NORMAL.
     */
    private static OrientationEnum getOrientationEnum(final ExifInterface pExifInterface) {
        OrientationEnum lAngle = OrientationEnum.NORMAL;
        if (pExifInterface == null) {
            lAngle = OrientationEnum.NORMAL;
        } else {
            int lOrientation = pExifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (lOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    lAngle = OrientationEnum.ROTATE_90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    lAngle = OrientationEnum.ROTATE_180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    lAngle = OrientationEnum.ROTATE_270;
                    break;
                default:
                    lAngle = OrientationEnum.NORMAL;
                    break;
            }
        }
        return lAngle;

    }

    /**
     * On appelle un navigateur de fichiers
     */
    public static void attachFile(final Context pContext, final int pRequestCode) {
        Intent lIntent = new Intent();
        // Any MIME type, openable content only, with multiple selection allowed. pContext must be
        // an Activity because of the cast. The result arrives in that activity's onActivityResult
        // with pRequestCode.
        lIntent.setType("*/*");
        lIntent.addCategory(Intent.CATEGORY_OPENABLE);
        lIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        lIntent.setAction(Intent.ACTION_GET_CONTENT);

        ((Activity) pContext).startActivityForResult(lIntent, pRequestCode);
    }

    /**
     * On ouvre l'appareil photo
     *
     * @param pContext  : contexte
     * @param pPath     : Répertoire du fichier destination
     * @param pFileName : Nom du fichier destination
     */
    public static void startCamera(final Context pContext, final String pPath, final String pFileName, final int pRequestCode) {
        Intent lIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Stored before launching so saveImageFromCam can find the file when the result comes
        // back.
        _myBitmapFile = new File(pPath, pFileName);
        lIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUri(pContext, _myBitmapFile));
        // Lets the camera application use the output Uri.
        lIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ((Activity) pContext).startActivityForResult(lIntent, pRequestCode);
    }

    /**
     * Photo récupérée de l'appareil photo
     *
     * @param pActivity    : Activity
     * @param pResultCode  : le resultCode récupéré
     * @param pIsThumbCreated : Faut-il créer le thumb Nail associé ?
     * @return True : l'image a été enregistrée
     */
    public static boolean saveImageFromCam(final Activity pActivity, final int pResultCode, final boolean pIsThumbCreated) {
    	boolean lResult = false;
        // Any other result code, such as a cancellation, returns false without touching the file.
        if (pResultCode == Activity.RESULT_OK) {
            lResult = saveImageFromCamIntoSdCard(pActivity, pIsThumbCreated);
        }
        return lResult;

    }

    /**
     * On enregistre l'image dans la sdCard
     *
     * @param pActivity    : Activité Appelante
     * @param pIsThumbCreated : thumbNail
     * @return True : tout est ok
     */
    private static boolean saveImageFromCamIntoSdCard(final Activity pActivity, final boolean pIsThumbCreated) {
        boolean lResult = false;
        // Null when startCamera has not run in this process, in which case false is returned.
        if (_myBitmapFile != null) {
            // Rotation comes first, so the thumbnail is built from the already corrected pixels.
            rotateBitmap(pActivity, _myBitmapFile);
            if (pIsThumbCreated) {
                Bitmap lOldBitmap = Utils.getBitmapScale(_myBitmapFile.getPath(), 5);
                // Si possible réduire cette taille, sinon cela sera réduit à l'affichage
                Bitmap lNewBitmap = ThumbnailUtils.extractThumbnail(lOldBitmap, lOldBitmap.getWidth() / 13,
                        lOldBitmap.getHeight() / 13);
                // Removes the file name from the absolute path, leaving the directory with its
                // trailing separator, for example /dir/photo.jpg becomes /dir/.
                String thumbFilePath = _myBitmapFile.getAbsolutePath().replace(_myBitmapFile.getName(), "");
                // The thumbnail name is the resource prefix plus the file name without its
                // extension, so photo.jpg becomes the prefix followed by photo. The name must
                // contain a dot, or substring(0, -1) throws.
                String thumbFileName = pActivity.getResources().getString(R.string.Thumbnail_Prefix) + _myBitmapFile.getName().substring(0, _myBitmapFile.getName().lastIndexOf('.'));

                Utils.storeBitmapInSdCard(lNewBitmap, thumbFilePath, thumbFileName, true, 97);
            }
            // True as soon as a target file was known; the thumbnail write result is not checked.
            lResult = true;
        }
        return lResult;
    }

    public static void rotateBitmap(final Context context, final File bitmapFile) {
        ExifInterface srcExif = getExifInterface(context, bitmapFile.getAbsolutePath());
        OrientationEnum orientationEnum = getOrientationEnum(srcExif);
        // Images already NORMAL, including those whose EXIF could not be read, are left untouched.
        if (orientationEnum != OrientationEnum.NORMAL) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inDither = true;
            // A sample size of 2 halves each side. A 4000x3000 photo decodes as 2000x1500, and a
            // 90-degree rotation then yields 1500x2000.
            opts.inSampleSize = 2;

            Bitmap sourceBitmap = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath(), opts);
            // Scales to the same width and height, producing a copy of the decoded bitmap.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);

            Matrix matrix = new Matrix();
            matrix.postRotate(getOrientationDegrees(orientationEnum));
            Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            // The rotated pixels overwrite the original file at the same path.
            Utils.storeBitmapInSdCard(rotatedBitmap, bitmapFile.getAbsolutePath());
            // All three bitmaps are recycled after the write and must not be used afterwards.
            sourceBitmap.recycle();
            scaledBitmap.recycle();
            rotatedBitmap.recycle();
            ExifInterface dstExif = getExifInterface(context, bitmapFile.getAbsolutePath());
            // The file is reopened because it was rewritten. Its orientation is reset to normal so
            // viewers do not rotate the already rotated pixels a second time.
            dstExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            /*
             * Pour les smartphone les parametres GPS sont bien enregistrés en
			 * sortie camera
			 * NB:il ne semble pas prévu d ajouter les parametres manquants
			 */
            if (srcExif.getLatLong(new float[2])) {
                // GPS tags are copied only when the source EXIF held a latitude and longitude.
                dstExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, srcExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
                dstExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, srcExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
                dstExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, srcExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
                dstExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, srcExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
            }
            try {
                // Writes the edited tags into the file. On failure the stack trace is printed and
                // the image stays rotated.
                dstExif.saveAttributes();
            } catch (IOException ex) {
                Utils.printStackTrace(ex);
            }
        }
    }

    public static void rotateImageViewWithExifOrientation(final Context pContext, final String pImagePath, final ImageView pImageView) {
        OrientationEnum orientation = getRotationFromExifOrientation(pContext, pImagePath);
        // Rotates only the view; the file on disk is not changed.
        pImageView.setRotation(getOrientationDegrees(orientation));
    }

    private static ExifInterface getExifInterface(final Context context, final String path) {
        /* Rafraichir la session */
        Uri lImageUri = Uri.parse(path);
        // Notifies content observers of the Uri built from the path before the EXIF data is read.
        context.getContentResolver().notifyChange(lImageUri, null);
        File imgFile = new File(path);
        ExifInterface exifInterface = null;
        try {
            // Returns null on an IOException, and getOrientationEnum then treats the image as
            // NORMAL.
            exifInterface = new ExifInterface(imgFile.getAbsolutePath());
        } catch (IOException ex) {
            Utils.printStackTrace(ex);
        }
        return exifInterface;
    }

    public static OrientationEnum getRotationFromExifOrientation(final Context pContext, final String pImagePath) {
        ExifInterface lExif = getExifInterface(pContext, pImagePath);
        return getOrientationEnum(lExif);
    }

    enum OrientationEnum {NORMAL, ROTATE_90, ROTATE_180, ROTATE_270}

}
