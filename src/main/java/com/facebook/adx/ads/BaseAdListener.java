/*
 * Callbacks through which an ad wrapper reports that its ad loaded, failed, opened or closed.
 */
package com.facebook.adx.ads;

public interface BaseAdListener {
    void onAdLoaded();

    void onAdError(String error);

    void onAdClosed();

    void onAdOpened();
}
