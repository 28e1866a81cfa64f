package fr.ralrevex.android.fwk.utilitaires.colorpicker;

/**
 * Colour preference helpers. Only the conversion the framework uses is here.
 */
public class ColorPickerPreference {

	/** Colour as "#AARRGGBB" text, as Color.parseColor reads it (e.g. 0xFF112233 gives "#FF112233"). */
	public static String convertToARGB(int pColor) {
		return String.format("#%08X", pColor);
	}
}
