package com.facebook.adx.webview;

import android.webkit.WebViewClient;

import io.reactivex.functions.Consumer;

 final public class SubscribeSuccessHandler implements Consumer {
    public final WebViewClient webViewClient;
    public SubscribeSuccessHandler(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

}
