/*
 * Logs each analytics event name to logcat. It forwards the event to Firebase Analytics only when
 * that class is present at runtime. Uses one shared instance that holds the application context.
 */
package com.facebook.adx.firebase;

import android.content.Context;
import android.os.Bundle;

import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ToolUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

/** The SDK's analytics events, sent to Firebase Analytics when the app has it. */
public class BaseLog {
    private static BaseLog sInstance;
    private final Context mContext;

    private BaseLog(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized BaseLog getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BaseLog(context);
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        LogUtils.log("Event: " + name);
        // Looked up by name at each call. When the class can't be loaded, the event only reaches
        // logcat.
        if (ToolUtils.classExists("com.google.firebase.analytics.FirebaseAnalytics")) {
            FirebaseAnalytics.getInstance(mContext).logEvent(name, params);
        }
    }
}
