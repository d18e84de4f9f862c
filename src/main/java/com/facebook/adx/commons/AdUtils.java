package com.facebook.adx.commons;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUtils {
    /** The placement's list of {"network","id"} entries, or null when it has none. */
    public static JSONArray getNetworkList(Context context, String key, String adString) {
        try {
            return new JSONObject(adString).optJSONArray("networks");
        } catch (JSONException e) {
            LogUtils.log("Bad ad config for " + key);
            return null;
        }
    }

    /** True when the placement names target activities and this activity is not among them. */
    public static boolean checkTarget(Activity activity, JSONObject json, String key) {
        try {
            JSONObject config = new JSONObject(json.getString("config"));
            if (!config.has("target")) return false;
            String name = activity.getClass().getSimpleName();
            for (String target : config.getString("target").split(",")) {
                if (target.trim().equals(name)) return false;
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
