/*
 * Success callback for an in-app purchase: it ignores the emitted purchase and calls
 * Webview.success, which grants ad removal and closes the screen.
 */
package com.facebook.adx.webview;

import io.reactivex.functions.Consumer;

 final public class PurchaseSuccessHandler implements Consumer {
    public final Webview webview;

    public PurchaseSuccessHandler(Webview webview) {
        this.webview = webview;
    }

    @Override
    public void accept(Object purchase) {
        webview.success();
    }

}
