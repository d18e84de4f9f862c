/*
 * Robolectric tests of the SDK's lifecycle-driven ads and its update prompt. Before each test
 * runs, the test waits for TestApplication to finish starting. Each test writes a placement into
 * the shared AppConfig with initWithConfig and drives activities through create, start, stop and
 * saveInstanceState. It then checks the counters on AppOpenAd and MaxInterstitialAd and the static
 * fields of BaseAppLifecycle. Those counters and fields persist between calls, so passes resets
 * them before each check.
 */
package com.facebook.adx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.adx.ads.wrapper.banner.BannerInterstitialActivity;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.update.UpdateAppActivity;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BaseAppLifecycleTest {
    /**
     * Plain activities for the placement rules to match by simple name. The test expects
     * SplashActivity to be refused.
     */
    public static class MainActivity extends Activity {
    }

    public static class SplashActivity extends Activity {
    }

    /**
     * Placement bodies without their braces, so more fields can be appended before configure wraps
     * them.
     */
    private static final String ADMOB = "\"networks\":[{\"network\":\"admob\",\"id\":\"ca-app-pub-1/2\"}]";
    private static final String APPLOVIN = "\"networks\":[{\"network\":\"applovin\",\"id\":\"max-unit\"}]";
    /**
     * The process-wide instance, which is the same one the SDK reads.
     */
    private final AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void awaitStart() throws Exception {
        TestApplication.awaitStart();
    }

    private void configure(String key, String placement) throws Exception {
        // Replaces the whole remote config with one key. For example, configure("ad_ad_open",
        // ADMOB) stores {"networks":[...]} as a string under ad_ad_open. Passing false also saves
        // it with a fresh fetch time.
        config.initWithConfig(new JSONObject().put(key, "{" + placement + "}"), false);
    }

    private static String placementConfig(String json) {
        // The nested config has to be a quoted JSON string, because AdUtils.checkTarget reads it
        // with getString("config") and parses it again.
        return ",\"config\":" + JSONObject.quote(json);
    }

    @Test
    public void appOpenAdShowsOnALaterStartOncePerInterval() throws Exception {
        // The first start only loads the open ad. Each return from stop shows the loaded ad and
        // loads the next one, but not again within the ad interval.
        configure("ad_ad_open", ADMOB);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start();
        assertEquals(1, AppOpenAd.loads);
        assertEquals(0, AppOpenAd.shown);

        main.stop().start();
        assertEquals(1, AppOpenAd.shown);
        assertEquals(2, AppOpenAd.loads);

        main.stop().start();
        assertEquals(1, AppOpenAd.shown);
        // Moving the last ad time 9 seconds back passes the interval, which the immediate restart
        // just above did not.
        BaseAppLifecycle.lastTimeAds = System.currentTimeMillis() - 9000;
        main.stop().start();
        assertEquals(2, AppOpenAd.shown);
    }

    @Test
    public void openInterstitialShowsOnceTheActivityHasSavedItsState() throws Exception {
        // With an applovin-only open placement, the interstitial is expected to show only after
        // the activity has saved its state.
        configure("ad_ad_open", APPLOVIN);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start();
        main.stop().start();
        assertEquals(0, MaxInterstitialAd.shown);

        main.saveInstanceState(new Bundle()).stop().start();
        assertEquals(1, MaxInterstitialAd.shown);
        assertTrue(BaseAppLifecycle.isShowing);
        // Running the main looper's queued tasks clears isShowing, so the flag is reset in a
        // posted task rather than at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BaseAppLifecycle.isShowing);
    }

    /**
     * Starts one activity of the given type after resetting the counters and the last ad time.
     * Returns whether the open ad was loaded or shown at all.
     */
    private boolean passes(Class<? extends Activity> type, String placement) throws Exception {
        configure("ad_ad_open", ADMOB + placement);
        AppOpenAd.loads = 0;
        AppOpenAd.shown = 0;
        BaseAppLifecycle.lastTimeAds = 0;
        Robolectric.buildActivity(type).create().start();
        return AppOpenAd.loads + AppOpenAd.shown > 0;
    }

    @Test
    public void checkActivityRefusesWhatTheRulesAndThePlacementExclude() throws Exception {
        assertTrue(passes(MainActivity.class, ""));
        assertFalse(passes(SplashActivity.class, ""));
        assertFalse(passes(BannerInterstitialActivity.class, ""));
        // A status of 0 turns the placement off. An exclude list that names the activity refuses
        // it, and a target list passes it only when the list names it.
        assertFalse(passes(MainActivity.class, ",\"status\":0"));
        assertFalse(passes(MainActivity.class, placementConfig("{\"exclude\":\"MainActivity,Other\"}")));
        assertFalse(passes(MainActivity.class, placementConfig("{\"target\":\"GameActivity\"}")));
        assertTrue(passes(MainActivity.class, placementConfig("{\"target\":\"GameActivity,MainActivity\"}")));

        // skip 1 passes every second start. The stored count in AdsUtils.checkSkip goes 0, 1, 0,
        // giving true, false, true, and passes does not reset it.
        assertTrue(passes(MainActivity.class, placementConfig("{\"skip\":1}")));
        assertFalse(passes(MainActivity.class, placementConfig("{\"skip\":1}")));
        assertTrue(passes(MainActivity.class, placementConfig("{\"skip\":1}")));
        // time_limit 60 passes once, then refuses within 60 seconds, because AdsUtils keeps its
        // own stored time, which passes does not reset.
        assertTrue(passes(MainActivity.class, placementConfig("{\"time_limit\":60}")));
        assertFalse(passes(MainActivity.class, placementConfig("{\"time_limit\":60}")));

        // An ad that is already showing blocks the open ad, and so does remove-ads.
        BaseAppLifecycle.isShowing = true;
        assertFalse(passes(MainActivity.class, ""));
        BaseAppLifecycle.isShowing = false;
        config.setRemoveAds(true);
        assertFalse(passes(MainActivity.class, ""));
    }

    @Test
    public void perActivityPlacementsLoadAndShowAsTheirActionSays() throws Exception {
        // Per-activity placements use the key "ad_auto_" plus the lower-cased activity name.
        // show_now shows on the first start.
        configure("ad_auto_mainactivity", APPLOVIN + placementConfig("{\"ad_action\":\"show_now\"}"));
        Robolectric.buildActivity(MainActivity.class).create().start();
        assertEquals(1, MaxInterstitialAd.shown);

        // load_show_next loads at start and shows on the next start, taking the count from 1 to 2.
        configure("ad_auto_mainactivity", APPLOVIN + placementConfig("{\"ad_action\":\"load_show_next\"}"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start();
        assertEquals(1, MaxInterstitialAd.shown);
        main.stop().start();
        assertEquals(2, MaxInterstitialAd.shown);

        // A plain load shows nothing on this restart. The following show placement then displays
        // an ad, taking the count to 3.
        configure("ad_auto_mainactivity", APPLOVIN + placementConfig("{\"ad_action\":\"load\",\"ad_show\":\"auto_mainactivity\"}"));
        main.stop().start();
        assertEquals(2, MaxInterstitialAd.shown);
        configure("ad_auto_mainactivity", APPLOVIN + placementConfig("{\"ad_action\":\"show\"}"));
        main.stop().start();
        assertEquals(3, MaxInterstitialAd.shown);

        // With remove-ads on, even show_now leaves the count at 3.
        config.setRemoveAds(true);
        configure("ad_auto_mainactivity", APPLOVIN + placementConfig("{\"ad_action\":\"show_now\"}"));
        main.stop().start();
        assertEquals(3, MaxInterstitialAd.shown);
    }

    @Test
    public void updatePromptOpensWhenTheConfigAsksForANewerVersion() throws Exception {
        // An equal version code prompts nothing; 6 in the next step does.
        config.initWithConfig(new JSONObject().put("update_app", "{\"version_code\":5,\"package\":\"com.example.game\"}"), false);
        Activity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertNull(shadowOf(main).getNextStartedActivity());

        config.initWithConfig(new JSONObject().put("update_app", "{\"version_code\":6,\"package\":\"com.example.game\"}"), false);
        main = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateAppActivity.class.getName(), prompt.getComponent().getClassName());

        UpdateAppActivity update = Robolectric.buildActivity(UpdateAppActivity.class, prompt).create().get();
        // The prompt starts nothing by itself; only the button does.
        assertNull(shadowOf(update).getNextStartedActivity());
        ViewGroup content = update.findViewById(android.R.id.content);
        Button button = (Button) ((LinearLayout) content.getChildAt(0)).getChildAt(1);
        assertEquals("Update", button.getText().toString());
        button.performClick();
        // The expected link is the market URI, the first one openStore tries.
        assertEquals("market://details?id=com.example.game",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
