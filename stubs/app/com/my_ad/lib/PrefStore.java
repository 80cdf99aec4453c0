// Part of the ad library (not served), written for this project: booleans in a preferences file of
// its own.
package com.my_ad.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("prefstore", Context.MODE_MULTI_PROCESS);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }
}
