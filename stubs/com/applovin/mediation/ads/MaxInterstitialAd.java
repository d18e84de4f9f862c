// Stand-in for the AppLovin MAX interstitial (an ad service is not rebuilt here): load answers
// loaded when it has a unit id, show answers displayed, then hidden when the main thread next runs.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    public static int shown;
    private final String adUnitId;
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (adUnitId == null || adUnitId.isEmpty()) {
            listener.onAdLoadFailed(adUnitId, "no ad unit id");
            return;
        }
        ready = true;
        listener.onAdLoaded(adUnitId);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) return;
        ready = false;
        shown++;
        listener.onAdDisplayed(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdHidden(adUnitId));
    }
}
