package fr.ralrevex.android.fwk;

/**
 * Build constants of the framework (what the Android build generates for a library module).
 * DEBUG turns on the framework's logs and stack traces (Utils.Log*, printStackTrace, printError).
 */
public final class BuildConfig {
	public static final boolean DEBUG = true;
}
