/*
 * Runs the SDK from the manifest's BaseApplication rather than TestApplication, with a server that
 * answers the config read from stubs/config.json. The first start fetches and applies that config
 * and logs the install and the live app, but registers no push token. A second init on a fresh
 * Base uses the saved config, and the token is registered after 5 s of looper time. The server is
 * shared by the whole class, so its request counts add up across both starts.
 */
package com.facebook.adx;

import android.app.Application;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.adx.commons.AppConfig;
import com.onesignal.OneSignal;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.ApiServer;

import static com.facebook.adx.TestApplication.idleUntil;
import static com.facebook.adx.TestApplication.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK started as an app starts it: the manifest's BaseApplication, with the stand-in API
 * server on loopback. The README's start command runs this test and shows what it prints.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseStartTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // This class runs BaseApplication, whose onCreate does not clear the singletons and
        // counters the way TestApplication's does, so they are cleared here.
        TestApplication.reset();
        // Sends Robolectric's log to standard output, so the run prints the SDK's log lines.
        ShadowLog.stream = System.out;
        // Read relative to the working directory; a missing file fails the class before any test
        // runs.
        server = new ApiServer(new String(Files.readAllBytes(Paths.get("stubs/config.json")), "UTF-8"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static long count(String action) {
        return server.requests.stream().filter(request -> action.equals(request.form.get("action"))).count();
    }

    @Test
    public void startFetchesConfigLogsInstallAndRegistersPushToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Shows that the manifest's application class is in use, since no @Config names one.
        assertTrue(app instanceof BaseApplication);
        AppConfig config = AppConfig.getInstance(app);

        // First start: the config is fetched and applied, the install and the live app are logged.
        idleUntil(() -> logged("Event: load_config_success") == 1 && count("log_install") == 1 && count("app_live") == 1);
        // The fetched config has been applied: country, push app id, a dynamic shortcut whose
        // intent carries url "menu", MAX mediation and Audience Network are all set.
        assertEquals(1, count("update_config"));
        assertEquals("VN", config.getCountry());
        assertEquals("0b5c3f9e-demo-onesignal-app", config.getOneSignalId());
        ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0);
        assertEquals("menu", shortcut.getIntent().getStringExtra("url"));
        assertEquals("max", AppLovinSdk.getInstance(app).getMediationProvider());
        assertTrue(AudienceNetworkAds.isInitialized(app));
        // The package_name tag is sent once push is set up.
        idleUntil(() -> "com.facebook.adx".equals(OneSignal.tags.get("package_name")));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Even 5 s after the first start, no token has been registered.
        assertEquals(0, server.registrations.size());

        // Next start: the saved config sets up push, and 5 s later the token is registered.
        TestApplication.setStatic(Base.class, "sBase", null);
        // A second start on a fresh Base, done as TestApplication.restart does it but without
        // waiting for the AppLovin log line.
        Base.getInstance(app).init();
        // Waits for the second install log and for the player id that push set-up makes.
        idleUntil(() -> count("log_install") == 2 && OneSignal.getUserDevice().getUserId() != null);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleUntil(() -> config.getLong("save_token", 0) > 0);
        // Still one config request: this start used the saved config.
        assertEquals(1, count("update_config"));
        Map<String, String> registration = server.registrations.get(0);
        // The project number, player id and push token sent are the ones from the file's config
        // and from OneSignal. The user type is "free" because billing is unpaid after reset. The
        // timezone starts with "GMT".
        assertEquals("123456789012", registration.get("project_id"));
        assertEquals(OneSignal.getUserDevice().getUserId(), registration.get("player_id"));
        assertEquals(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getPushToken(), registration.get("client_id"));
        assertEquals("free", registration.get("user_type"));
        assertEquals("VN", registration.get("country"));
        assertTrue(registration.get("timezone").startsWith("GMT"));
    }
}
