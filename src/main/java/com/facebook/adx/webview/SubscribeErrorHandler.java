/*
 * Error callback for an in-app subscription: it casts the held context to Webview, so the context
 * must be one, and shows that screen's failure toast.
 */
package com.facebook.adx.webview;

import android.content.Context;

import io.reactivex.functions.Consumer;

final public class SubscribeErrorHandler implements Consumer {
    public final Context context;

    public SubscribeErrorHandler(Context context) {
        this.context = context;
    }

    @Override
    public void accept(Object error) {
        ((Webview) context).error();
    }
}
