package com.facebook.adx.commons;

import android.content.Context;

import com.facebook.adx.api.SdkApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class ToolUtils {
    public static boolean classExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isAssetExists(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** True when the app was installed by the Play Store. */
    public static boolean checkInstallSource(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return "com.android.vending".equals(installer);
    }

    /** Tells the SDK API that the app is live. */
    public static void checkAppLive(Context context) {
        Map<String, String> params = DeviceUtils.getInstance(context).creatDeviceInfoParams();
        params.put("action", "app_live");
        SdkApi.request(SdkApi.API_URL, EncryptionUtils.getPostDataStringEncrypt(params));
    }

    /** The hidden strings stay hidden: no decoder is part of this build, the text comes back as given. */
    public static String decode(String text) {
        return text;
    }
}
