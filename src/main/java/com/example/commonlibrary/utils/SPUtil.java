package com.example.commonlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (login key, user id, talent flag ...) in one SharedPreferences file.
 */
public class SPUtil {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("xiaobai", Context.MODE_PRIVATE);
    }

    /** "" when the key was never stored. */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void put(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }
}
