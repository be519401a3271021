package com.obrirel.fastpay.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's one SharedPreferences file.
 */
public class AppPrefs {
    private static final String PREFS_NAME = "FastPayPrefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored string, or null when the key is absent. */
    public static String getStringPref(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static void putStringPref(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** The stored int, or 0 when the key is absent. */
    public static int getIntPref(String key, Context context) {
        return prefs(context).getInt(key, 0);
    }

    public static void putIntegerPref(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** The stored boolean, or false when the key is absent. */
    public static boolean getBooleanPref(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBooleanPref(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
