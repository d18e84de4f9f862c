/*
 * Holds the SDK's settings in one process-wide instance. The last remote config lives in memory as
 * a JSON object and is mirrored to SharedPreferences, so initWithLocalConfig can restore it at
 * start; the SDK's own written values sit in the same file. getString looks in the preferences
 * first and falls back to the JSON, so a stored key hides the remote value of the same name.
 * isNeedUpdate compares the saved fetch time against one day.
 */
package com.facebook.adx.commons;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's config: the values of the last remote config (kept in memory and saved in
 * SharedPreferences) and the SDK's own stored values.
 */
public class AppConfig {
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    /**
     * Created by the first getInstance call; any Context passed in later calls is ignored.
     */
    private static AppConfig sInstance;
    private final SharedPreferences prefs;
    /**
     * Starts empty, so before any config is applied, keys not found in the preferences return
     * their defaults.
     */
    private JSONObject values = new JSONObject();

    private AppConfig(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("adx_config", Context.MODE_PRIVATE);
    }

    public static synchronized AppConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppConfig(context);
        }
        return sInstance;
    }

    public void initWithLocalConfig() {
        try {
            // A missing saved copy parses as "{}" and leaves the values empty. Passing true stops
            // the copy from being saved again with a fresh fetch time.
            initWithConfig(new JSONObject(prefs.getString("config", "{}")), true);
        } catch (JSONException e) {
            LogUtils.log("Can't read local config");
        }
    }

    /** Applies a config; one that is not the saved local copy is saved with its fetch time. */
    public void initWithConfig(JSONObject json, boolean local) {
        // Replaces the values rather than merging them: keys missing from the new config drop out
        // of getString's fallback.
        values = json;
        if (!local) {
            prefs.edit().putString("config", json.toString())
                    .putLong("config_time", System.currentTimeMillis()).apply();
        }
    }

    public boolean isNeedUpdate() {
        // True when no fetch time was ever saved, since it then reads as 0. Also true, for
        // example, 25 hours after the last fetch.
        return System.currentTimeMillis() - prefs.getLong("config_time", 0) > DAY_MILLIS;
    }

    public String getString(String key, String defValue) {
        // Stored values win over the remote config. A key stored here as a long, such as
        // install_time, makes prefs.getString throw ClassCastException.
        if (prefs.contains(key)) {
            return prefs.getString(key, defValue);
        }
        Object value = values.opt(key);
        // A missing key and JSON null both give the default. Numbers and nested objects come back
        // as text; for example, 5 gives "5".
        return value == null || value == JSONObject.NULL ? defValue : value.toString();
    }

    public long getLong(String key, long defValue) {
        // Reads only the stored values, never the remote config.
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getDebug() {
        // Only "true", ignoring case, gives true. A missing key or any other text gives false.
        return Boolean.parseBoolean(getString("debug", "false"));
    }

    public String getOneSignalId() {
        return getString("onesignal_id", null);
    }

    public String getFirebaseSenderId() {
        return getString("firebase_sender_id", null);
    }

    public String getCountry() {
        return getString("country", "");
    }

    public String getAppId() {
        return getString("app_id", "");
    }

    public boolean isRemoveAds() {
        // Read from the stored values only, so the remote config has no effect on it.
        return prefs.getBoolean("remove_ads", false);
    }

    public void setRemoveAds(boolean removeAds) {
        prefs.edit().putBoolean("remove_ads", removeAds).apply();
    }

    public void setInstallTime() {
        // Written once; later calls keep the first install time.
        if (!prefs.contains("install_time")) {
            putLong("install_time", System.currentTimeMillis());
        }
    }

    public void setLastOpen() {
        putLong("last_open", System.currentTimeMillis());
    }
}
