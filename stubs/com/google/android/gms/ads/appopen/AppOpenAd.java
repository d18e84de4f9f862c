// Stand-in for the Google mobile ads SDK's app-open ad (an ad service is not rebuilt here):
// load answers loaded when given a unit id; show answers shown, then dismissed.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static int loads;
    public static int shown;

    public abstract static class AppOpenAdLoadCallback {
        public abstract void onAppOpenAdLoaded(AppOpenAd ad);

        public abstract void onAppOpenAdFailedToLoad(LoadAdError loadAdError);
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
            AppOpenAdLoadCallback callback) {
        loads++;
        if (adUnitId == null || adUnitId.isEmpty()) {
            callback.onAppOpenAdFailedToLoad(new LoadAdError());
        } else {
            callback.onAppOpenAdLoaded(new AppOpenAd());
        }
    }

    public void show(Activity activity, FullScreenContentCallback callback) {
        shown++;
        callback.onAdShowedFullScreenContent();
        callback.onAdDismissedFullScreenContent();
    }
}
