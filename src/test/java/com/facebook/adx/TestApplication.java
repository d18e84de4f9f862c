package com.facebook.adx;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.DeviceUtils;
import com.facebook.adx.commons.SdkPreference;
import com.facebook.adx.firebase.BaseLog;
import com.facebook.adx.inapp.RxInApps;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.onesignal.OneSignal;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/** The SDK's Application, started after the singletons of the previous test are cleared. */
public class TestApplication extends BaseApplication {
    @Override
    public void onCreate() {
        reset();
        super.onCreate();
    }

    static void reset() {
        setStatic(Base.class, "sBase", null);
        setStatic(AppConfig.class, "sInstance", null);
        setStatic(SdkPreference.class, "sInstance", null);
        setStatic(DeviceUtils.class, "sInstance", null);
        setStatic(BaseLog.class, "sInstance", null);
        setStatic(BaseAppLifecycle.class, "AD_UNIT_ID", null);
        BaseAppLifecycle.lastTimeAds = 0;
        BaseAppLifecycle.isShowing = false;
        MaxInterstitialAd.shown = 0;
        AppOpenAd.loads = 0;
        AppOpenAd.shown = 0;
        OneSignal.reset();
        RxInApps.get().setPaid(false);
    }

    /** Runs the main looper's due tasks until the condition holds, for at most 20 seconds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until the start-up of this test's app has done its work and its token send ran. */
    static void awaitStart() throws InterruptedException {
        idleUntil(() -> logged("AppLovin SDK is initialized") == 1 && logged("Event: load_config") == 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Starts the SDK again, as the next launch of the app does, and waits for its start-up thread. */
    static void restart(Context app) throws InterruptedException {
        long started = logged("AppLovin SDK is initialized");
        setStatic(Base.class, "sBase", null);
        Base.getInstance(app).init();
        idleUntil(() -> logged("AppLovin SDK is initialized") > started);
        Thread.sleep(200);
    }

    static long logged(String text) {
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
    }

    static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
