/*
 * A singleton that starts an app's ad, push, billing and tracking services on launch. init loads
 * the local AppConfig on the calling thread, then a worker thread records install and open times.
 * On API 20 and up the worker also registers lifecycle callbacks, fetches the install referrer,
 * and refreshes remote config before posting an install log. It then initializes OneSignal,
 * AppLovin, in-app billing and Audience Network, each only when its class is on the classpath.
 * Five seconds later sendToken runs on the main looper; it registers the push token with the
 * server at most once per three days and retries while the OneSignal player id is missing.
 */
package com.facebook.adx;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.adx.api.SdkApi;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.Constant;
import com.facebook.adx.commons.DeviceUtils;
import com.facebook.adx.commons.EncryptionUtils;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.SdkPreference;
import com.facebook.adx.commons.ShortcutUtils;
import com.facebook.adx.commons.ToolUtils;
import com.facebook.adx.firebase.BaseLog;
import com.facebook.adx.iap.IapHelper;
import com.facebook.adx.onesignal.InappMessageOpenHandler;
import com.facebook.adx.onesignal.NotificationOpenHandler;
import com.onesignal.OneSignal;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A process-wide singleton holding the application context; senderId, isDebug and the retry
 * counters are shared between init's worker thread and callbacks posted to the main looper.
 */
class Base {

    private static Base sBase;
    private final int sdkVersionCode = 5;
    private final String TAG = Base.class.getSimpleName();
    private static final int DAYS_FOR_FLEXIBLE_UPDATE = 1;
    private int retry = 0;
    /**
     * Counts sendToken calls. It is incremented on every entry, including the throttle and
     * missing-token exits, and rescheduling stops once it exceeds 5.
     */
    private int retry1 = 0;
    private boolean autoAction = true;
    private boolean dialogUnsub = true;
    private boolean isDebug = false;
    /**
     * Filled from config in init, or lazily in sendToken while still null, and sent as project_id.
     */
    private String senderId;
    private String userId;
    private Context mContext;

    /**
     * Kept as a field so the setup callback can read the referrer and then close the same
     * connection.
     */
    InstallReferrerClient referrerClient;
    private Base(Context context) {
        // Only the application context is stored, so the singleton does not keep an Activity
        // alive.
        mContext = context.getApplicationContext();
    }

    /**
     * Uppercases the first letter at the start and after each whitespace run, and leaves every
     * other character unchanged; null or empty input is returned as is. Non-letters do not clear
     * the flag: "1abc x-y" becomes "1Abc X-y", since '-' is not whitespace.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }


    /**
     * The offset is for the current instant, so it includes daylight saving. Math.abs is needed
     * because Java division and remainder keep the sign: -12600000 ms gives hours -3 and minutes
     * -210 % 60 = -30, formatted as "GMT-03:30".
     */
    private String getCurrentTimezoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        offset = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;

        return offset;
    }

    /**
     * Hashes ANDROID_ID followed by the package name, so the same device yields a different id per
     * app. A null ANDROID_ID concatenates as the text "null".
     */
    private String getId() {
        return MD5(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID) + mContext.getPackageName());
    }

    /**
     * Synchronized so that racing first calls create one instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized Base getInstance(Context context) {
        if (sBase == null) {
            sBase = new Base(context);
        }
        return sBase;
    }

    private void initApplovin() {
        // The mediation provider is set before initializeSdk starts the SDK.
        AppLovinSdk.getInstance(mContext).setMediationProvider("max");
        AppLovinSdk.initializeSdk(mContext, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // AppLovin SDK is initialized, start loading ads
                LogUtils.log("AppLovin SDK is initialized, start loading ads");
            }
        });
    }


    private void initWithConfig(JSONObject json) {
        AppConfig.getInstance(mContext).initWithConfig(json, false);
    }

    private boolean isNeedUpdateAppConfig() {
        return AppConfig.getInstance(mContext).isNeedUpdate();
    }

    private void loadRemoteConfig() {
        // Every branch below ends in logInstall, except an empty successful response. When config
        // is still fresh, the network request is skipped and the install is logged directly.
        if (isNeedUpdateAppConfig()) {
            final BaseLog monsterLog = BaseLog.getInstance(mContext);

            Map<String, String> appParams = DeviceUtils.getInstance(mContext).creatDeviceInfoParams();
            appParams.put("action", "update_config");

            // The request runs on a new thread and results are delivered on the main thread, so
            // config and shortcut setup run there.
            SdkApi.requestWithAction(EncryptionUtils.getPostDataStringEncrypt(appParams)).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String response) {
                            try {
                                // An empty body does nothing: no config update, no install log, no
                                // event.
                                if (!TextUtils.isEmpty(response)) {
                                    LogUtils.log(response);
                                    JSONObject json = new JSONObject(response);
                                    initWithConfig(json);
                                    logInstall();
                                    // Shortcuts need API 25 or higher, and the server config must
                                    // set shortcut_v25 to exactly "active".
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
                                        AppConfig appConfig = AppConfig.getInstance(mContext);
                                        String statusShorcutV25 = appConfig.getString("shortcut_v25", "");
                                        if (statusShorcutV25.equals("active")) {
                                            ShortcutUtils.initShortcutV25(mContext);
                                        }
                                    }
                                    monsterLog.logEvent("load_config_success", null);
                                }
                            } catch (Exception e) {
                                logInstall();
                                LogUtils.log("Can't get server config");
                                monsterLog.logEvent("load_config_fail_empty_body", null);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Transport or stream errors also log the install, so install tracking
                            // does not depend on the config request succeeding.
                            logInstall();
                            monsterLog.logEvent("load_config_fail", null);
                        }

                    });
        } else {
            logInstall();
        }
    }

    /**
     * A fire-and-forget post to the track subdomain; no response is handled here.
     */
    private void logInstall() {
        Map<String, String> appParams = DeviceUtils.getInstance(mContext).creatDeviceInfoParams();
        appParams.put("action", "log_install");
        SdkApi.request("https://track." + Constant.API_DOMAIN + "/log/install", EncryptionUtils.getPostDataStringEncrypt(appParams));
    }

    private void registerActivityLifecycle() {
        // Callbacks are registered only when the context is an Application and the interstitial
        // class is present.
        if (mContext instanceof Application) {
            if (ToolUtils.classExists("com.facebook.adx.ads.Interstitial")) {
                ((Application) mContext).registerActivityLifecycleCallbacks(new BaseAppLifecycle(mContext));
            }
        }
    }

    private void sendToken() {
        retry1++;
        final AppConfig config = AppConfig.getInstance(mContext);
        if (senderId == null) {
            senderId = config.getFirebaseSenderId();
        }

        // Milliseconds of the last registration the server accepted, or 0 if none.
        long lastTsk = config.getLong("save_token", 0);

        // Elapsed whole minutes. 4320 minutes is 3 days: after 2 days (2880) it returns; if never
        // sent, the value is huge and it proceeds. A value of 0 (under a minute) or a negative one
        // (clock moved back) also proceeds.
        long tsDuration = (System.currentTimeMillis() - lastTsk) / 1000 / 60;

        //nếu chưa quá 3 ngày kể từ lần gửi trước thì thoát
        if (tsDuration > 0 && tsDuration < 4320) {
            return;
        }

        // Update token for OneSignal
        String token = null;
        // Any exception while reading the OneSignal state is swallowed, which leaves token null.
        try {
            token = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getPushToken();
            LogUtils.log("Token: " + token);
        } catch (Exception e) {
        }

        // Without a push token the method stops and does not reschedule itself.
        if (token == null) {
            return;
        }

        String userType = "free";
        if (config.isRemoveAds()) {
            userType = "VIP";
        }

        // A null player id takes the retry branch below instead of registering.
        if (OneSignal.getUserDevice().getUserId() != null) {
            Map<String, String> params = DeviceUtils.getInstance(mContext).creatDeviceInfoParams();
            params.put("action", "gcm_register");
            params.put("client_id", token);
            params.put("project_id", senderId);
            params.put("player_id", OneSignal.getUserDevice().getUserId());
            params.put("timezone", getCurrentTimezoneOffset());
            params.put("country", config.getCountry());
            params.put("user_type", userType);

            String postDataString = EncryptionUtils.getPostDataStringEncrypt(params);

            LogUtils.log(postDataString);

            SdkApi.requestWithAction(postDataString).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String response) {
                            try {
                                JSONObject jo = new JSONObject(response);
                                // save_token is written only when status is 1, so a rejected
                                // registration is sent again on the next call instead of waiting 3
                                // days.
                                if (jo.getInt("status") == 1) {
                                    config.putLong("save_token", System.currentTimeMillis());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }

                    });
        } else {
            LogUtils.log("Player ID NULL, Retry: " + retry);
            //nếu đã retry quá 5 lần thì dừng
            if (retry1 > 5) {
                return;
            }

            // Posted to the main looper, so the retry also runs on the main thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendToken();
                }
            }, 5000);
        }

    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, or null if MD5 or UTF-8 is
     * unavailable.
     */
    public String MD5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Adding 0x100 to the masked byte forces three hex digits, and dropping the
                // leading '1' zero-pads the result: 0x0A becomes 0x10A, then "10a", then "0a".
                hexString.append(Integer.toHexString(0x0100 + (messageDigest[i] & 0x00FF)).substring(1, 3));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return null;
        }
    }

    public void init() {
        // Runs synchronously, so AppConfig holds local values before the worker thread and any
        // caller read it.
        AppConfig.getInstance(mContext).initWithLocalConfig();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AppConfig config = AppConfig.getInstance(mContext);
                config.setInstallTime();
                config.setLastOpen();
                // Strictly above KITKAT (19). Below API 20, lifecycle callbacks, the referrer and
                // the remote config refresh, with its install log, are all skipped.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                    registerActivityLifecycle();
                    initReferrer();
                    loadRemoteConfig();
                } else {
                    LogUtils.log("#Android API Lower than 20");
                }

                ToolUtils.checkAppLive(mContext);

                if (ToolUtils.classExists("com.onesignal.OneSignal")) {
                    String msg = "";
                    // The test setup needs both the debug flag and a test.txt asset. It stores the
                    // built-in sender id as firebase_sender_id, so later config reads return the
                    // same id.
                    if (config.getDebug() && ToolUtils.isAssetExists(mContext, "test.txt")) {
                        isDebug = true;
                        senderId = ToolUtils.decode("03df2c81d874987e41a15b019b67db3c");
                        String oneSignalId = ToolUtils.decode("f252692a43054b28547fff041eaec0fe58c699794f401431ae2e7a3c865e02d4e5c917b19a05950534fbe591498697f2");

                        config.putString("firebase_sender_id", senderId);
                        OneSignal.init(mContext, senderId, oneSignalId);
                        msg = "#Sender ID Test Mod : " + senderId + " - OneSignal ID: " + oneSignalId;
                    } else if (config.getOneSignalId() != null) {
                        OneSignal.init(mContext, config.getFirebaseSenderId(), config.getOneSignalId());
                        senderId = config.getFirebaseSenderId();
                        msg = "#oneSignal Init OK with key: " + config.getOneSignalId() + " firebase id: " + config.getFirebaseSenderId();
                    } else {
                        msg = "#Empty OneSignal ID!!!!!!!";
                    }
                    LogUtils.log(msg);

                    // Options are applied to OneSignal's current builder after init. Foreground
                    // notifications show as system notifications, and the user is unsubscribed
                    // when notifications are disabled.
                    OneSignal.Builder initBuilder = OneSignal.getCurrentOrNewInitBuilder();
                    initBuilder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
                    initBuilder.unsubscribeWhenNotificationsAreDisabled(true);
                    initBuilder.setNotificationOpenedHandler(new NotificationOpenHandler(mContext));
                    initBuilder.setInAppMessageClickHandler(new InappMessageOpenHandler(mContext));
                    initBuilder.init();
                }

                if (ToolUtils.classExists("com.applovin.sdk.AppLovinSdk")) {
                    initApplovin();
                }

                //scan iap
                if (ToolUtils.classExists("com.facebook.adx.inapp.RxInApps")) {
                    IapHelper.initIap(mContext);
                }

                // The package-name tag and the debug log level are set outside the OneSignal class
                // check above.
                OneSignal.sendTag("package_name", mContext.getPackageName());
                if (AppConfig.getInstance(mContext).getDebug()) {
                    OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.NONE);
                }

                if (ToolUtils.classExists("com.facebook.ads.AudienceNetworkAds")) {
                    AudienceNetworkAds.initialize(mContext);
                }

                // The first token check runs 5 s after this setup, on the main thread; further
                // attempts come from sendToken's own rescheduling.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendToken();
                    }
                }, 5000);
            }
        });

        // init returns at once; all of the work above runs on this thread.
        thread.start();

    }

    public void initReferrer() {
        // The referrer is fetched only while the stored value is "NA"; once a value is saved,
        // later calls just log it.
        if (SdkPreference.getInstance(mContext).getAppInstallReferer().equals("NA")) {
            referrerClient = InstallReferrerClient.newBuilder(mContext).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerResponse.OK:
                            // Connection established.
                            try {
                                String referrer = referrerClient.getInstallReferrer().getInstallReferrer();
                                // A null referrer leaves "NA" stored, so the next init asks again.
                                if (referrer != null) {
                                    SdkPreference.getInstance(mContext).setAppInstallReferer(referrer);
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            break;
                        case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app.
                            LogUtils.log("API not available on the current Play Store app");
                            break;
                        case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established.
                            LogUtils.log("Connection couldn't be established");
                            break;
                    }
                    // The connection is closed after every response code, including codes no case
                    // handles.
                    referrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // Try to restart the connection on the next request to
                    // Google Play by calling the startConnection() method.
                    LogUtils.log("Try to restart the connection on the next request to Google Play by calling the startConnection() method");
                }
            });
        } else {
            LogUtils.log("Referrer: " + SdkPreference.getInstance(mContext).getAppInstallReferer());
        }
    }
}
