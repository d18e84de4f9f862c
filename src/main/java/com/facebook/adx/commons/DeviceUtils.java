/*
 * Gathers app and device facts for SDK API requests, through one lazily created instance bound to
 * the application context. creatDeviceInfoParams puts them into a fresh, mutable map that callers
 * add to before encoding it; the install referrer comes from SdkPreference. The remaining helpers
 * read build fields, the secure Android id and the display size. isDeviceRooted reports true for a
 * test-keys build or when any of four su or Superuser paths exists.
 */
package com.facebook.adx.commons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DeviceUtils {
    private static DeviceUtils sInstance;
    private final Context mContext;

    private DeviceUtils(Context context) {
        // Holding the application context keeps the process-wide instance from pinning an
        // activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized DeviceUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceUtils(context);
        }
        return sInstance;
    }

    /** A new map of the app's and the device's facts, to which callers add their action. */
    public Map<String, String> creatDeviceInfoParams() {
        // A new HashMap on each call, so callers can add keys such as "action" without affecting
        // each other. The entry order is not fixed, and it carries through into the form body.
        Map<String, String> params = new HashMap<>();
        params.put("package_name", mContext.getPackageName());
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            params.put("version_code", String.valueOf(info.versionCode));
            params.put("version_name", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.log("Package info not found");
        }
        // Settings.Secure.getString can return null. EncryptionUtils sends a null value as an
        // empty field.
        params.put("device_id", getDeviceId());
        params.put("manufacturer", getManufacturer());
        params.put("model", getModel());
        params.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        params.put("screen_size", getDisplayResolution());
        // Sends "NA" until an install referrer has been stored.
        params.put("referrer", SdkPreference.getInstance(mContext).getAppInstallReferer());
        return params;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDisplayResolution() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Width by height in pixels, for example "1080x2340".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        // Either sign is enough. The file checks stop at the first path that exists.
        if (tags != null && tags.contains("test-keys")) return true;
        for (String path : new String[]{"/system/xbin/su", "/system/bin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) return true;
        }
        return false;
    }
}
