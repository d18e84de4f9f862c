package com.facebook.adx.webview;

import android.webkit.WebViewClient;

import io.reactivex.functions.Consumer;

 final public class PurchaseSuccessHandler implements Consumer {
    public final WebViewClient webViewClient;

    public PurchaseSuccessHandler(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

}
