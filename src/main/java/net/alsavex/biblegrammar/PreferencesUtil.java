/*
 * Static helpers that read and write single int and string values in the app's default shared
 * preferences, so callers pass only a context, a key and a value or default; a get returns the
 * default when the key is absent.
 */
package net.alsavex.biblegrammar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/* The app's settings and reading position, in its shared preferences */
public class PreferencesUtil {
	private static SharedPreferences preferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getInt(Context context, String key, int defValue) {
		return preferences(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		// apply() updates the in-memory values at once and writes to disk later, so a get right
		// after already sees the new value.
		preferences(context).edit().putInt(key, value).apply();
	}

	public static String getString(Context context, String key, String defValue) {
		return preferences(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).apply();
	}
}
