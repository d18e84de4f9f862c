/*
 * Handles OneSignal in-app message clicks. A click that carries a non-empty URL opens that URL in
 * Webview; a click without one does nothing.
 */
package com.facebook.adx.onesignal;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.adx.webview.Webview;
import com.onesignal.OSInAppMessageAction;
import com.onesignal.OneSignal;

/** An in-app message clicked with a URL opens it in Webview. */
public class InappMessageOpenHandler implements OneSignal.InAppMessageClickHandler {
    private final Context context;

    public InappMessageOpenHandler(Context context) {
        this.context = context;
    }

    @Override
    public void inAppMessageClicked(OSInAppMessageAction result) {
        if (!TextUtils.isEmpty(result.clickUrl)) {
            Webview.launch(context, result.clickUrl);
        }
    }
}
