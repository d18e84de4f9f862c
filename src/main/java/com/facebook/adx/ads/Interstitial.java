/*
 * Loads and shows one full-screen ad for a placement through the MAX SDK. The unit id comes from
 * the first applovin entry in the placement's network list. loadAd builds the ad and passes its
 * MAX callbacks on to the optional BaseAdListener. show displays the ad only when it is ready and
 * remove-ads is off. loadAndShow sets a flag so that the load callback shows the ad as soon as it
 * arrives.
 */
package com.facebook.adx.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.adx.commons.AdUtils;
import com.facebook.adx.commons.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/** A full-screen ad for a placement ("ad_" + placement in the config), loaded through MAX. */
public class Interstitial {
    private final Context context;
    private final String key;
    private BaseAdListener listener;
    private MaxInterstitialAd ad;
    private boolean showWhenLoaded;

    public Interstitial(Context context, String placement) {
        this.context = context;
        this.key = "ad_" + placement;
    }

    public void setBaseAdListener(BaseAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        String unitId = null;
        // The config value under key (for example "ad_home" for placement "home") is a JSON object
        // whose "networks" array lists the candidates. A missing key reads as "", which fails to
        // parse, so getNetworkList returns null.
        JSONArray networks = AdUtils.getNetworkList(context, key, AppConfig.getInstance(context).getString(key, ""));
        // Stops at the first applovin entry. A null list skips the loop and ends in the error path
        // below.
        for (int i = 0; networks != null && i < networks.length() && unitId == null; i++) {
            JSONObject entry = networks.optJSONObject(i);
            if (entry != null && "applovin".equals(entry.optString("network"))) {
                unitId = entry.optString("id");
            }
        }
        // When no applovin unit is found, no new ad object is built, so the ad field keeps
        // whatever an earlier load left there.
        if (unitId == null) {
            if (listener != null) listener.onAdError("No applovin unit for " + key);
            return;
        }
        ad = new MaxInterstitialAd(unitId, context);
        ad.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(String adUnitId) {
                if (listener != null) listener.onAdLoaded();
                // showWhenLoaded is never cleared. After one loadAndShow, every later load on this
                // object also shows the ad when it arrives.
                if (showWhenLoaded) show();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, String error) {
                if (listener != null) listener.onAdError(error);
            }

            @Override
            public void onAdDisplayed(String adUnitId) {
                if (listener != null) listener.onAdOpened();
            }

            @Override
            public void onAdHidden(String adUnitId) {
                if (listener != null) listener.onAdClosed();
            }
        });
        ad.loadAd();
    }

    public boolean isAdLoaded() {
        return ad != null && ad.isReady();
    }

    public void show() {
        // Remove-ads is checked when showing, not when loading. A ready ad simply stays unshown
        // once the flag is set.
        if (isAdLoaded() && !AppConfig.getInstance(context).isRemoveAds()) {
            ad.showAd();
        }
    }

    public void loadAndShow() {
        showWhenLoaded = true;
        loadAd();
    }
}
