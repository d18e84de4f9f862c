// Stand-in for Firebase Analytics (no analytics service here): prints each event it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        System.out.println("[analytics] " + name + (params == null ? "" : " " + params));
    }
}
