package com.facebook.adx.onesignal;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.adx.webview.Webview;
import com.onesignal.w1;

/** An in-app message clicked with a URL opens it in Webview. */
public class InappMessageOpenHandler implements w1.e0 {
    private final Context context;

    public InappMessageOpenHandler(Context context) {
        this.context = context;
    }

    @Override
    public void inAppMessageClicked(String url) {
        if (!TextUtils.isEmpty(url)) {
            Webview.launch(context, url);
        }
    }
}
