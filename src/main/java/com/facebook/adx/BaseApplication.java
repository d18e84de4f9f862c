package com.facebook.adx;

import android.app.Application;

/** The SDK's start: a host app names this Application in its manifest, or extends it. */
public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Base.getInstance(this).init();
    }
}
