/*
 * Handles opened OneSignal notifications. When the extra data contains "link", its value goes to
 * Webview under the "link" extra; otherwise the app's launcher activity starts.
 */
package com.facebook.adx.onesignal;

import android.content.Context;
import android.content.Intent;

import com.facebook.adx.webview.Webview;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/** A notification opened: its "link" (a URL, "menu" or "game-N") opens Webview, else the app. */
public class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {
    private final Context context;

    public NotificationOpenHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // additionalData is null when the notification carries no custom data, which sends it down
        // the launcher path.
        JSONObject data = result.notification.payload.additionalData;
        Intent intent;
        if (data != null && data.has("link")) {
            intent = new Intent(context, Webview.class);
            intent.putExtra("link", data.optString("link"));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // If the app has no launcher activity, nothing opens.
            if (intent == null) return;
        }
        // The stored context may not be an activity, and only a new task lets such a context start
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
