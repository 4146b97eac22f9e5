/*
 * Stores and reads long values by key in one private preferences file, which each call looks up
 * again through the given context.
 */
package cn.syvilix.sport.dv.sth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across screens in the app's shared preferences.
 */
public class PreferencesUtils {
    private static final String PREFERENCES_NAME = "dv_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void saveValue(Context context, String key, long value) {
        // apply writes to disk in the background, but a getValue called right after already sees
        // the new value.
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static long getValue(Context context, String key, long defValue) {
        // Returns defValue when the key is absent.
        return getPreferences(context).getLong(key, defValue);
    }
}
