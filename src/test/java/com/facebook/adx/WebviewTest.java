/*
 * Drives the Webview activity with Robolectric. It checks how an intent's url or link becomes the
 * loaded page, the offline Retry button, and how the page's WebViewClient treats navigation,
 * purchase, exit and plain-http links. It also checks that push opens and in-app clicks start the
 * right screen. The helpers build the activity with one extra and only onCreate run, and read its
 * private WebView by reflection. They ask the client whether it overrides a url: true means the
 * screen handled the link itself instead of loading it.
 */
package com.facebook.adx;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.iap.IapHelper;
import com.facebook.adx.inapp.RxInApps;
import com.facebook.adx.webview.Webview;
import com.onesignal.OneSignal;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class WebviewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Depth-first search that checks the view itself first and then its children in order; it
     * returns the first match, or null if none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Webview open(String extra, String value) {
        Intent intent = new Intent(app, Webview.class).putExtra(extra, value);
        // Only create runs, so just what onCreate does is tested.
        return Robolectric.buildActivity(Webview.class, intent).create().get();
    }

    private static WebView webView(Webview screen) {
        try {
            Field field = Webview.class.getDeclaredField("webView");
            field.setAccessible(true);
            return (WebView) field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the client's answer: false lets the WebView load the url, and true means the screen
     * took the link itself.
     */
    private static boolean follow(Webview screen, String url) {
        WebView webView = webView(screen);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void screenLoadsTheGamePageWithTheDeviceFacts() throws Exception {
        // app_id "demo" and ANDROID_ID "a1b2" are what fill {app_id} and {device_d} in the
        // template below.
        AppConfig.getInstance(app).initWithConfig(new JSONObject().put("app_id", "demo"), false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        Webview.launch(app, "http://games.example/play?app={app_id}&sdk={build_version_sdk_int}&m={build_manufacturer}"
                + "&model={build_model}&d={device_d}&s={screen_size}&vip={is_vip}");
        // launch starts the activity, and its intent is taken here to build the screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Webview screen = Robolectric.buildActivity(Webview.class, intent).create().get();
        WebView webView = webView(screen);
        // Every placeholder is filled: SDK level 35, the maker and model "robolectric", the
        // 320x470 screen and vip false while unpaid; the http scheme becomes https.
        assertEquals("https://games.example/play?app=demo&sdk=35&m=robolectric&model=robolectric&d=a1b2&s=320x470&vip=false",
                shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Once the page finishes, a second child appears next to the WebView: an ImageView that
        // holds a bitmap.
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        ViewGroup game = (ViewGroup) webView.getParent();
        assertEquals(2, game.getChildCount());
        assertTrue(((ImageView) game.getChildAt(1)).getDrawable() instanceof BitmapDrawable);

        // The link "menu" maps to the items/menu path. The url "game-7" maps to items/7/link, with
        // the "game-" prefix dropped.
        assertTrue(shadowOf(webView(open("link", "menu"))).getLastLoadedUrl().endsWith("/api/app2/game/items/menu"));
        assertTrue(shadowOf(webView(open("url", "game-7"))).getLastLoadedUrl().endsWith("/api/app2/game/items/7/link"));
        // With neither extra, the screen finishes at once.
        assertTrue(Robolectric.buildActivity(Webview.class).create().get().isFinishing());
    }

    @Test
    public void offlineScreenShowsRetryWhichLoadsThePage() {
        // With no active network, nothing is loaded and a Retry button is shown; clicking it loads
        // the url.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Webview screen = open("url", "https://games.example/play");
        assertNull(shadowOf(webView(screen)).getLastLoadedUrl());
        Button retry = find(screen.getWindow().getDecorView(), Button.class);
        assertEquals("Retry", retry.getText().toString());
        retry.performClick();
        assertEquals("https://games.example/play", shadowOf(webView(screen)).getLastLoadedUrl());
    }

    @Test
    public void linkRulesFinishAskForTheDoubleBackAndRefusePlainHttp() {
        Webview screen = open("url", "https://games.example/play");
        // A same-host https link loads normally. The same link over http is taken and refused, and
        // the screen stays open.
        assertFalse(follow(screen, "https://games.example/level/2"));
        assertTrue(follow(screen, "http://games.example/level/2"));
        assertFalse(screen.isFinishing());
        // The first close_game asks for a double press with a toast instead of finishing.
        assertTrue(follow(screen, "https://games.example/close_game"));
        assertEquals("Double press to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // After that toast, a close link finishes the screen.
        assertTrue(follow(screen, "https://games.example/close"));
        assertTrue(screen.isFinishing());
        screen = open("url", "https://games.example/play");
        // On a new screen, exit_game finishes it without the toast.
        assertTrue(follow(screen, "https://games.example/exit_game"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void purchaseLinksAreRefusedUnpaidAndSucceedOncePaid() {
        AppConfig config = AppConfig.getInstance(app);
        Webview screen = open("url", "https://games.example/play");
        // While unpaid, the purchase link fails with the error toast; remove-ads stays off and the
        // screen stays open.
        assertTrue(follow(screen, "https://games.example/sub_month"));
        assertEquals("Something went wrong during processing, please try again!", ShadowToast.getTextOfLatestToast());
        assertFalse(config.isRemoveAds());
        assertFalse(screen.isFinishing());

        RxInApps.get().setPaid(true);
        // Set so the test can check that a successful purchase deletes this tag.
        OneSignal.sendTag("billing_error", "1");
        assertTrue(follow(screen, "https://games.example/pub_vip"));
        assertEquals("Payment is successful, welcome to our membership program.", ShadowToast.getTextOfLatestToast());
        assertTrue(config.isRemoveAds());
        assertTrue(screen.isFinishing());
        assertFalse(OneSignal.tags.containsKey("billing_error"));

        // With remove-ads turned off, initIap turns it back on from the purchase owned since the
        // link above.
        config.setRemoveAds(false);
        IapHelper.initIap(app);
        assertTrue(config.isRemoveAds());
    }

    @Test
    public void pushOpensAndInAppClicksOpenTheScreen() throws Exception {
        // Waits until the start-up has set up push, so the open and click handlers are registered.
        TestApplication.idleUntil(() -> OneSignal.tags.containsKey("package_name"));
        // A notification with a link opens Webview with the same "link" extra.
        OneSignal.openNotification(new JSONObject().put("link", "game-3"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Webview.class.getName(), opened.getComponent().getClassName());
        assertEquals("game-3", opened.getStringExtra("link"));

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = app.getPackageName();
        launcher.activityInfo.name = "com.example.game.MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), launcher);
        // A notification without a link opens the package's launcher activity, which is registered
        // just above.
        OneSignal.openNotification(new JSONObject().put("title", "Hello"));
        assertEquals(new ComponentName(app.getPackageName(), "com.example.game.MainActivity"),
                shadowOf(app).getNextStartedActivity().getComponent());

        // An in-app click on an http url opens Webview with the url changed to https in EXTRA_URL.
        OneSignal.clickInAppMessage("http://games.example/event");
        assertEquals("https://games.example/event", shadowOf(app).getNextStartedActivity().getStringExtra(Webview.EXTRA_URL));
    }
}
