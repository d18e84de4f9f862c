/*
 * Success callback for an in-app subscription: it ignores the emitted value and calls
 * Webview.success, which grants ad removal and closes the screen.
 */
package com.facebook.adx.webview;

import io.reactivex.functions.Consumer;

 final public class SubscribeSuccessHandler implements Consumer {
    public final Webview webview;
    public SubscribeSuccessHandler(Webview webview) {
        this.webview = webview;
    }

    @Override
    public void accept(Object purchase) {
        webview.success();
    }

}
