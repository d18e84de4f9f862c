/*
 * Tests the SDK's start-up rules on TestApplication, where every test's app starts before its
 * ApiServer exists. So the first config fetch and install log fail, and a server answering CONFIG
 * is made only afterwards. Each test then starts the SDK again with TestApplication.restart. It
 * checks the outcome by counting the server's requests by their "action" form field and by
 * counting log lines.
 */
package com.facebook.adx;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.SdkPreference;
import com.facebook.adx.inapp.RxInApps;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.onesignal.OneSignal;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ApiServer;

import static com.facebook.adx.TestApplication.idleUntil;
import static com.facebook.adx.TestApplication.logged;
import static com.facebook.adx.TestApplication.restart;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BaseRulesTest {
    /**
     * The server's config body. The tests expect country "VN" once it is applied, and
     * firebase_sender_id "42" to come back as the registration's project_id.
     */
    private static final String CONFIG = "{\"country\":\"VN\",\"onesignal_id\":\"os-app\",\"firebase_sender_id\":\"42\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests write this config directly, for example putLong on "config_time" or "save_token",
     * to make a fetch or a token registration due again.
     */
    private final AppConfig config = AppConfig.getInstance(app);
    private ApiServer server;

    /**
     * The server is made only after awaitStart, so the start-up requests find no server; the first
     * test's failure counts depend on this order.
     */
    @Before
    public void startServer() throws Exception {
        // The app started with no server: the config fetch failed and the install log was tried.
        TestApplication.awaitStart();
        server = new ApiServer(CONFIG);
    }

    /**
     * Stops each test's server, so every test's own server starts with an empty request list.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Counts every request the server has recorded in this test whose "action" field equals the
     * name; a request without that field never matches.
     */
    private long count(String action) {
        return server.requests.stream().filter(request -> action.equals(request.form.get("action"))).count();
    }

    /**
     * Moves the main looper's clock 5 s ahead and runs the tasks that fall due, such as the token
     * send that the SDK delays by 5 s.
     */
    private void idle5s() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void remoteConfigIsAppliedWhenDueAndFailuresStillLogTheInstall() throws Exception {
        // The start with no server gave one config failure and one failed install request to this
        // URL.
        assertEquals(1, logged("Event: load_config_fail"));
        assertEquals(1, logged("Request failed: https://track.adx.test:18443/log/install"));

        restart(app);
        // With the server up, the config is fetched and applied, and the install is logged to it.
        idleUntil(() -> logged("Event: load_config_success") == 1 && count("log_install") == 1);
        assertEquals("VN", config.getCountry());

        restart(app);
        idleUntil(() -> count("log_install") == 2);
        // The second restart logs the install again but does not fetch the config, since it is not
        // yet due.
        assertEquals(1, count("update_config"));

        // A body that is not JSON, with "config_time" zeroed so the fetch is due, fails with the
        // empty-body event; the earlier country stays and the install is still logged.
        server.config = "not json";
        config.putLong("config_time", 0);
        restart(app);
        idleUntil(() -> logged("Event: load_config_fail_empty_body") == 1 && count("log_install") == 3);
        assertEquals("VN", config.getCountry());
    }

    @Test
    public void tokenIsRegisteredOnceInThreeDaysAndRetriesStopAfterTheSixthCall() throws Exception {
        // Applied directly, since this test's start-up could not fetch it.
        config.initWithConfig(new JSONObject(CONFIG), false);
        RxInApps.get().setPaid(true);
        // The owned "vip" purchase is what makes the registration report user_type "VIP".
        RxInApps.get().purchase("vip").subscribe();
        restart(app);
        idle5s();
        idleUntil(() -> config.getLong("save_token", 0) > 0);
        assertEquals("VIP", server.registrations.get(0).get("user_type"));
        assertEquals("42", server.registrations.get(0).get("project_id"));

        // A save made one hour ago lies within the three days, so the restart sends no second
        // registration.
        config.putLong("save_token", System.currentTimeMillis() - 60 * 60 * 1000);
        restart(app);
        idle5s();
        // Gives any background send time to reach the server before the count is checked.
        Thread.sleep(500);
        assertEquals(1, server.registrations.size());

        config.putLong("save_token", 0);
        restart(app);
        // Cleared after the restart, so the SDK finds no player id when the token send runs.
        TestApplication.setStatic(OneSignal.class, "userId", null);
        // 8 × 5 s of looper time, yet only 6 "Player ID NULL" lines: the retries stop after the
        // sixth call, and nothing is registered.
        for (int i = 0; i < 8; i++) idle5s();
        assertEquals(6, logged("Player ID NULL"));
        assertEquals(1, server.registrations.size());
    }

    @Test
    public void referrerIsStoredWhenTheClientAnswersOkAndOnlyLoggedLater() throws Exception {
        // At start no store served the referrer, so "NA" was stored.
        assertEquals(1, logged("API not available on the current Play Store app"));
        assertEquals("NA", SdkPreference.getInstance(app).getAppInstallReferer());

        // The device's part: a store that serves the install referrer.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.setLongVersionCode(80837300);
        // Installs a store package and its referrer service with the bind action's intent filter,
        // so the referrer client can bind to it.
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName(store.packageName,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Every request to the bound service is answered with a bundle whose install_referrer is
        // "utm_source=news".
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", "utm_source=news");
                return details;
            }
        });
        Base.getInstance(app).initReferrer();
        // Runs the bind and connection callbacks queued on the main looper, which store the
        // referrer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=news", SdkPreference.getInstance(app).getAppInstallReferer());
        // Only this second call logs the stored referrer; the call that stored it logged nothing,
        // so the count is 1.
        Base.getInstance(app).initReferrer();
        assertEquals(1, logged("Referrer: utm_source=news"));
    }
}
