/*
 * Stores SDK values such as the install referrer in a preferences file of their own. Access goes
 * through one lazily created instance bound to the application context.
 */
package com.facebook.adx.commons;

import android.content.Context;
import android.content.SharedPreferences;

public class SdkPreference {
    private static SdkPreference sInstance;
    private final SharedPreferences prefs;

    private SdkPreference(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("adx_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized SdkPreference getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SdkPreference(context);
        }
        return sInstance;
    }

    public String getAppInstallReferer() {
        // Returns "NA" until setAppInstallReferer has run. DeviceUtils sends the value exactly as
        // stored.
        return prefs.getString("install_referrer", "NA");
    }

    public void setAppInstallReferer(String referrer) {
        prefs.edit().putString("install_referrer", referrer).apply();
    }
}
