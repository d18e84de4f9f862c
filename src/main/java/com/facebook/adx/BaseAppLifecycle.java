/*
 * Hooks every activity lifecycle event of the app and uses activity starts to drive full-screen
 * ads configured remotely through AppConfig. On each start the activity is filtered by
 * checkActivity, then loadNetwork looks in the "ad_ad_open" network list for an AdMob unit; if one
 * is known a Google AppOpenAd is shown or fetched, otherwise an Interstitial stored under
 * "ad_open" is used. Independently, a per-activity "ad_auto_<name>" entry can load, show or
 * load-then-show interstitials kept in fullscreenList. The static isShowing and lastTimeAds are
 * shared with the ad callbacks and onActivityDestroyed to block overlapping ads and to space shows
 * apart.
 */
package com.facebook.adx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.facebook.adx.ads.AdsUtils;
import com.facebook.adx.ads.BaseAdListener;
import com.facebook.adx.ads.Interstitial;
import com.facebook.adx.ads.wrapper.banner.BannerInterstitialActivity;
import com.facebook.adx.ads.wrapper.native_ad.NativeInterstitialActivity;
import com.facebook.adx.ads.wrapper.web.WebInterstitialActivity;
import com.facebook.adx.commons.AdUtils;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ToolUtils;
import com.facebook.adx.update.UpdateAppActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseAppLifecycle implements Application.ActivityLifecycleCallbacks {
    /**
     * Static but assigned by the constructor, so each new instance replaces the value seen by
     * every instance.
     */
    public static Context context;
    private static String AD_UNIT_ID;
    /**
     * Epoch millis of the last accepted show or ad-activity close; zero means nothing has been
     * shown yet, so the first time check passes.
     */
    public static long lastTimeAds = 0;
    /**
     * Simple class names: currentActivity tracks the latest created or started activity,
     * adActivity the one created while an ad was showing, which onActivityDestroyed uses to detect
     * that the ad closed.
     */
    private String currentActivity, adActivity;
    public static boolean isShowing = false;
    /**
     * Interstitials keyed by placement name, either "ad_open" or a placement taken from the
     * per-activity config.
     */
    private Map<String, Interstitial> fullscreenList = new HashMap<>();
    private Map<String, Boolean> acitvityIsShowAd = new HashMap<>();
    private String AD_ACTION = "ad_action";
    private AppConfig appConfig;
    private Activity activity;
    /**
     * Set when the current activity saves its instance state and cleared on any destroy; only the
     * interstitial path in showAdIfAvailable checks it.
     */
    private boolean canShow = false;

    /**
     * The result depends only on checkTimeShow; a passing call records the class name the first
     * time, and both branches return true. Because checkTimeShow moves lastTimeAds forward,
     * calling this uses up the current spacing window.
     */
    private boolean canShowAd(Activity activity) {
        //check is activity and time interval
        if (!checkTimeShow()) return false;

        if (acitvityIsShowAd.get(activity.getClass().getSimpleName()) == null) {
            acitvityIsShowAd.put(activity.getClass().getSimpleName(), true);
            return true;
        } else return true;
    }

    /**
     * Returns false while an ad is showing, for class names containing any listed word (compared
     * lowercased), for the library ad activities and for server-side rules; otherwise true.
     */
    private boolean checkActivity(Activity activity) {
        String acitivty_class = activity.getClass().getSimpleName().toLowerCase();
        if (isShowing) return false;
        if (acitivty_class.contains("splash")) return false;
        if (acitivty_class.contains("policy")) return false;
        if (acitivty_class.contains("privacy")) return false;
        if (acitivty_class.contains("billing")) return false;
        if (acitivty_class.contains("ads")) return false;
        if (acitivty_class.contains("adactivity")) return false;
        if (acitivty_class.contains("audiencenetworkactivity")) return false;
        if (acitivty_class.contains("adunit")) return false;

        if (activity instanceof BannerInterstitialActivity) return false;
        if (activity instanceof NativeInterstitialActivity) return false;
        if (activity instanceof WebInterstitialActivity) return false;
        if (activity instanceof AppLovinFullscreenActivity) return false;

        //Check priority server
        String adString = appConfig.getString("ad_ad_open", null);
        // With no config adString is null and the JSONObject constructor throws; the empty catch
        // then lets the method return true, as it does for any malformed JSON.
        try {
            JSONObject json = new JSONObject(adString);
            if (json.has("status") && json.getInt("status") == 0) {
                LogUtils.log("MON", "PLACEMENT " + "ad_ad_open" + " DISABLE FROM SERVER");
                return false;
            }
            if (json.has("config")) {
                // "config" is held as a JSON string inside the entry, so it is parsed a second
                // time.
                JSONObject configJs = new JSONObject(json.getString("config"));
                if (configJs.has("exclude")) {
                    String exclude = configJs.getString("exclude");
                    // Plain substring match on the raw string: with exclude
                    // "MainActivity,Settings" an activity named MainActivity is skipped.
                    if (exclude.contains(activity.getClass().getSimpleName())) return false;
                }

                // A true result from AdUtils.checkTarget skips this activity.
                if (AdUtils.checkTarget(activity, json, "ad_ad_open")) return false;

                // skip and time_limit counts are checked by AdsUtils under the "ad_ad_open" key; a
                // false result blocks the ad.
                if (configJs.has("skip") && !AdsUtils.checkSkip(context, "ad_ad_open", configJs.getInt("skip")))
                    return false;

                if (configJs.has("time_limit") && !AdsUtils.checkLimitTime(context, "ad_ad_open", configJs.getInt("time_limit")))
                    return false;
            }
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Uses whole seconds from integer division: with lastTimeAds 10000 and now 18500 the gap is 8,
     * not above 8, so false; at 19000 it is 9 and passes, so at least nine whole seconds are
     * needed.
     */
    public static boolean checkTimeShow() {
        long currentTime = System.currentTimeMillis();
        if (lastTimeAds == 0) {
            lastTimeAds = currentTime;
            return true;
        } else {
            if ((currentTime - lastTimeAds) / 1000 > 8) {
                // Each pass restarts the window from now, so consecutive shows stay spaced.
                lastTimeAds = System.currentTimeMillis();
                return true;
            } else {
                LogUtils.log("####Slowdown baby! " + (System.currentTimeMillis() - lastTimeAds) / 1000);
                return false;
            }
        }
    }

    public BaseAppLifecycle(Context context) {
        this.context = context;
        appConfig = AppConfig.getInstance(context);
    }

    /**
     * Creates the "ad_open" interstitial, starts its load and stores it at once, so later starts
     * find it and check isAdLoaded; each call replaces the previous entry.
     */
    private void fetchAd() {
        //Init ad
        if (appConfig.getString("ad_ad_open", "").isEmpty()) {
            LogUtils.log("###MON: NO AD OPEN CONFIG");
            return;
        }
        Interstitial interstitial = new Interstitial(context, "ad_open");
        interstitial.setBaseAdListener(new BaseAdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdError(String error) {
                System.out.println("###Erorr:" + error);
            }

            @Override
            public void onAdClosed() {
                // Clearing this lets checkActivity and showOpenAdIfAvailable accept the next ad.
                isShowing = false;
            }

            @Override
            public void onAdOpened() {
            }
        });
        interstitial.loadAd();
        fullscreenList.put("ad_open", interstitial);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        UpdateAppActivity.launchIfMatchCondition(activity);
        currentActivity = activity.getClass().getSimpleName();
        // An activity created while an ad is up is taken to be the ad's own screen; its
        // destruction later marks the ad as closed.
        if (isShowing) {
            adActivity = currentActivity;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (currentActivity == null) {
            currentActivity = activity.getClass().getSimpleName();
        }
        // Remove-ads turns off both the app-open path and the per-activity placements.
        if (appConfig.isRemoveAds()) return;

        // For MainActivity this gives "auto_mainactivity", and the config key read below becomes
        // "ad_auto_mainactivity".
        String acitivity_placement = "auto_" + activity.getClass().getSimpleName().toLowerCase();
        this.activity = activity;
        if (checkActivity(activity)) {
            // loadNetwork must run first because it sets AD_UNIT_ID; the field is static and only
            // ever assigned, so once an AdMob id is found later starts keep using the app-open
            // path.
            loadNetwork();
            if (AD_UNIT_ID != null) {
                showOpenAdIfAvailable();
            } else {
                showAdIfAvailable(activity);
            }
        }
        // Runs whether or not checkActivity passed, so per-activity placements are independent of
        // the app-open filters.
        String adString = appConfig.getString("ad_" + acitivity_placement, "");
        if (adString.isEmpty()) return;
        try {
            JSONObject json = new JSONObject(adString);
            if (json.has("config")) {
                JSONObject configJS = new JSONObject(json.getString("config"));
                // The action values "load", "show", "load_show_next" and "show_now" are each
                // compared separately.
                if (configJS.has(AD_ACTION)) {
                    if (configJS.getString(AD_ACTION).equals("load")) {
                        // "load" preloads under the placement named by "ad_show" rather than this
                        // activity's own placement.
                        String ad_placement = configJS.getString("ad_show");
                        Interstitial interstitial = new Interstitial(activity, ad_placement);
                        interstitial.loadAd();
                        LogUtils.log("###LOAD AD FOR PLACEMENT: " + ad_placement);
                        fullscreenList.put(ad_placement, interstitial);
                    }
                    if (configJS.getString(AD_ACTION).equals("show")) {
                        fullscreenList.get(acitivity_placement).show();
                        LogUtils.log("###SHOW AD FOR PLACEMENT: " + acitivity_placement);
                    }
                    if (configJS.getString(AD_ACTION).equals("load_show_next")) {
                        // First start loads and stores the ad; later starts show it once loaded,
                        // and the entry stays in the map so it is reused on further starts.
                        if (fullscreenList.get(acitivity_placement) == null) {
                            Interstitial interstitial = new Interstitial(activity, acitivity_placement);
                            interstitial.loadAd();
                            fullscreenList.put(acitivity_placement, interstitial);
                            LogUtils.log("###LOAD AD FOR PLACEMENT: " + acitivity_placement);
                        } else {
                            if (fullscreenList.get(acitivity_placement) != null && fullscreenList.get(acitivity_placement).isAdLoaded()) {
                                fullscreenList.get(acitivity_placement).show();
                                LogUtils.log("###SHOW AD FOR PLACEMENT: " + acitivity_placement);
                            }
                        }
                    }
                    if (configJS.getString(AD_ACTION).equals("show_now")) {
                        // A fresh interstitial each start that is not kept in fullscreenList.
                        Interstitial interstitial = new Interstitial(activity, acitivity_placement);
                        interstitial.loadAndShow();
                        LogUtils.log("###SHOW AD FOR PLACEMENT: " + acitivity_placement);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Keeps the latest resumed activity as the host passed to appOpenAd.show.
        this.activity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (currentActivity != null) {
            if (currentActivity.equals(activity.getClass().getSimpleName()))
                canShow = true;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroy clears the tracking state, even for an activity that is not in front.
        currentActivity = null;
        this.activity = null;
        canShow = false;
        if (adActivity != null) {
            // The ad's screen closed: allow the next ad and restart the spacing window from this
            // moment.
            if (adActivity.equals(activity.getClass().getSimpleName())) {
                isShowing = false;
                adActivity = null;
                lastTimeAds = System.currentTimeMillis();
            }
        }
    }

    /**
     * The first call only starts a load; a later start shows the ad once it is loaded, canShow is
     * set and the time check passes.
     */
    private void showAdIfAvailable(Activity activity) {
        if (fullscreenList.get("ad_open") == null || !fullscreenList.get("ad_open").isAdLoaded()) {
            fetchAd();
        } else {
            if (canShow && canShowAd(activity)) {
                fullscreenList.get("ad_open").show();
                isShowing = true;
            }
        }
    }

    /**
     * Takes the network list from AdUtils and keeps the id of the first entry whose network is
     * "admob"; with no such entry AD_UNIT_ID keeps its previous value.
     */
    private void loadNetwork() {
        //Load config for appopen
        String adString = appConfig.getString("ad_ad_open", "");
        if (adString.isEmpty()) return;
        try {
            JSONArray jsonList = AdUtils.getNetworkList(context, "ad_ad_open", adString);
            if (jsonList == null) return;
            for (int i = 0; i < jsonList.length(); i++) {
                JSONObject idInfo = jsonList.getJSONObject(i);
                String networkName = idInfo.getString("network");
                String interstitialID = idInfo.getString("id");
                if (networkName.equals("admob")) {
                    AD_UNIT_ID = interstitialID;
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private AppOpenAd appOpenAd = null;
    private long loadTime = 0;

    /**
     * For numHours 4 the limit is 3600000 * 4 = 14400000 ms.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public boolean isAdAvailable() {
        // An ad loaded four or more hours ago is treated as unavailable, so fetchAdOpen loads a
        // new one.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4) && !appConfig.isRemoveAds();
    }

    private void fetchAdOpen() {
        // Skips loading while a fresh ad is already held.
        if (isAdAvailable()) {
            return;
        }
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        // Stores the ad and its load time for the freshness check in
                        // isAdAvailable.
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };
        // Fall back to the test unit id when the install source check fails
        if (AD_UNIT_ID != null && !ToolUtils.checkInstallSource(context)) {
            // The assignment is to the static field, so it stays until loadNetwork finds another
            // AdMob id.
            AD_UNIT_ID = "ca-app-pub-3940256099942544/3419835294";
        }
        // No AdMob id means no app-open load is attempted.
        if (AD_UNIT_ID == null) return;

        AdRequest request = getAdRequest();
        AppOpenAd.load(
                context, AD_UNIT_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void showOpenAdIfAvailable() {
        // checkTimeShow comes last, so because of short-circuiting it only uses up the spacing
        // window when the other two conditions already pass.
        if (!isShowing && isAdAvailable() && checkTimeShow()) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowing = false;
                            // Starts loading the next ad right after this one is dismissed.
                            fetchAdOpen();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            isShowing = true;
                        }
                    };
            appOpenAd.show(activity, fullScreenContentCallback);

        } else {
            // Also reached while an ad is showing or inside the spacing window; fetchAdOpen then
            // returns early if the held ad is still fresh.
            fetchAdOpen();
        }
    }
}
