// Stand-in for the push SDK's notification (see OneSignal).
package com.onesignal;

public class OSNotification {
    public final OSNotificationPayload payload = new OSNotificationPayload();
}
