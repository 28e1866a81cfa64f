package fr.ralrevex.android.fwk.cacheUtility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import fr.ralrevex.android.fwk.graphique.ImageViewLoader;

/**
 * Loads image files of the device into ImageViewLoaders: the loading image shows while the file is
 * decoded in the background (scaled down to the screen size), the not-found image when it cannot be
 * read. Decoded images are kept in the ImageCache added.
 */
public class ImageFetcher {

	private Context _myContext;
	private int _myLoadingImage;
	private int _myNotFoundImage;
	private ImageCache _myImageCache;

	public ImageFetcher(Context pContext) {
		_myContext = pContext;
	}

	public void setLoadingImage(int pResId) {
		_myLoadingImage = pResId;
	}

	public void setNotFoundImage(int pResId) {
		_myNotFoundImage = pResId;
	}

	public void addImageCache(ImageCache.ImageCacheParams pCacheParams) {
		_myImageCache = new ImageCache(pCacheParams);
	}

	public void loadImage(final String pPath, ImageViewLoader pImageViewLoader) {
		final ImageView lImageView = pImageViewLoader.getImageView();
		Bitmap lBitmap = _myImageCache == null ? null : _myImageCache.getBitmapFromMemCache(pPath);
		if (lBitmap != null) {
			lImageView.setImageBitmap(lBitmap);
			return;
		}
		if (_myLoadingImage != 0)
			lImageView.setImageResource(_myLoadingImage);
		final DisplayMetrics lMetrics = _myContext.getResources().getDisplayMetrics();
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... pParams) {
				return decodeSampledBitmapFromFile(pPath, lMetrics.widthPixels, lMetrics.heightPixels);
			}

			@Override
			protected void onPostExecute(Bitmap pBitmap) {
				if (pBitmap != null) {
					if (_myImageCache != null)
						_myImageCache.addBitmapToCache(pPath, pBitmap);
					lImageView.setImageBitmap(pBitmap);
				} else if (_myNotFoundImage != 0)
					lImageView.setImageResource(_myNotFoundImage);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Decodes the file halving its size while it stays at least pReqWidth x pReqHeight; null when
	 * the file is missing or no image.
	 */
	private static Bitmap decodeSampledBitmapFromFile(String pPath, int pReqWidth, int pReqHeight) {
		if (pPath == null || !new java.io.File(pPath).isFile())
			return null;
		BitmapFactory.Options lOptions = new BitmapFactory.Options();
		lOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pPath, lOptions);
		if (lOptions.outWidth <= 0 || lOptions.outHeight <= 0)
			return null;
		lOptions.inSampleSize = 1;
		while (lOptions.outWidth / (lOptions.inSampleSize * 2) >= pReqWidth && lOptions.outHeight / (lOptions.inSampleSize * 2) >= pReqHeight)
			lOptions.inSampleSize *= 2;
		lOptions.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pPath, lOptions);
	}
}
