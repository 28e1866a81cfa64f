package fr.ralrevex.android.fwk.cacheUtility;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of the bitmaps ImageFetcher has decoded, keyed by their file path.
 */
public class ImageCache {

	private LruCache<String, Bitmap> _myMemoryCache;

	public ImageCache(ImageCacheParams pParams) {
		_myMemoryCache = new LruCache<String, Bitmap>(pParams.memCacheSize) {
			@Override
			protected int sizeOf(String pKey, Bitmap pBitmap) {
				// Sized in kilobytes, as memCacheSize is.
				return Math.max(1, pBitmap.getByteCount() / 1024);
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String pKey) {
		return _myMemoryCache.get(pKey);
	}

	public void addBitmapToCache(String pKey, Bitmap pBitmap) {
		if (pKey != null && pBitmap != null)
			_myMemoryCache.put(pKey, pBitmap);
	}

	public static class ImageCacheParams {
		/** Size of the memory cache in kilobytes. */
		public int memCacheSize = 5 * 1024;
		/** Name of the cache; the images are local files, read where they lie, so no copy is kept on disk. */
		public String uniqueName;

		public ImageCacheParams(Context pContext, String pUniqueName) {
			uniqueName = pUniqueName;
		}

		/**
		 * Sets the memory cache to a share of the memory the app may use (0.25f: a quarter).
		 */
		public void setMemCacheSizePercent(float pPercent) {
			memCacheSize = Math.round(pPercent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
