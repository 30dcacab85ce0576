/*
 * Thin static wrappers over the default shared preferences, looked up again on every call rather
 * than cached.
 */
package app.common.module.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Reads and writes the default shared preferences, the file that the preference screens use.
 */
public class PreferenceUtils {

    public static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply makes the value readable at once and writes it to disk in the background; the same
        // holds for putLong.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean hasKey(Context context, String key) {
        // Tells a stored value apart from an absent one, which getBoolean's default cannot show.
        return prefs(context).contains(key);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
