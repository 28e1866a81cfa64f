package fr.ralrevex.android.fwk.utilitaires;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Device kind and screen orientation.
 */
public class Device {

	/** A tablet is a device whose screen is at least of the "large" size class. */
	public static boolean isTablet(Context pContext) {
		int lSize = pContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return lSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void setOrientationHorizontal(Activity pActivity) {
		pActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public static void setOrientationVertical(Activity pActivity) {
		pActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
