package com.facebook.adx.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class AdsUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("adx_ads", Context.MODE_PRIVATE);
    }

    /** True once in every skip + 1 calls for the placement, starting with the first. */
    public static boolean checkSkip(Context context, String key, int skip) {
        SharedPreferences prefs = prefs(context);
        int count = prefs.getInt("skip_" + key, 0);
        prefs.edit().putInt("skip_" + key, (count + 1) % (skip + 1)).apply();
        return count == 0;
    }

    /** True when the seconds have passed since it last said true for the placement. */
    public static boolean checkLimitTime(Context context, String key, int seconds) {
        SharedPreferences prefs = prefs(context);
        long now = System.currentTimeMillis();
        if (now - prefs.getLong("time_" + key, 0) < seconds * 1000L) return false;
        prefs.edit().putLong("time_" + key, now).apply();
        return true;
    }
}
