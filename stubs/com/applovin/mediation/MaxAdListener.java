// Stand-in for the AppLovin MAX ad listener (an ad service is not rebuilt here).
package com.applovin.mediation;

public interface MaxAdListener {
    void onAdLoaded(String adUnitId);

    void onAdLoadFailed(String adUnitId, String error);

    void onAdDisplayed(String adUnitId);

    void onAdHidden(String adUnitId);
}
