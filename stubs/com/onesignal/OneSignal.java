// Stand-in for the push SDK (no push service on this machine), with the members the SDK calls.
// init makes a push token and player id; tags are kept in a map; the device's part, a
// notification opened or an in-app message clicked, is delivered by openNotification and
// clickInAppMessage to the handlers that the init builder registered.
package com.onesignal;

import android.content.Context;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class OneSignal {
    public enum OSInFocusDisplayOption { Notification }

    public enum LOG_LEVEL { DEBUG, NONE }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface InAppMessageClickHandler {
        void inAppMessageClicked(OSInAppMessageAction result);
    }

    public static final Map<String, String> tags = new ConcurrentHashMap<>();
    private static String pushToken;
    private static String userId;
    private static NotificationOpenedHandler openedHandler;
    private static InAppMessageClickHandler clickHandler;

    /**
     * This stub registers nothing and ignores googleProjectNumber. It makes a random push token
     * and a player id derived from the app id and package name, whereas OneSignal gets the player
     * id from its service.
     */
    public static void init(Context context, String googleProjectNumber, String oneSignalAppId) {
        pushToken = UUID.randomUUID().toString();
        userId = UUID.nameUUIDFromBytes((oneSignalAppId + context.getPackageName()).getBytes()).toString();
    }

    public static void reset() {
        pushToken = userId = null;
        openedHandler = null;
        clickHandler = null;
        tags.clear();
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(new OSSubscriptionState(pushToken));
    }

    public static OSDevice getUserDevice() {
        return new OSDevice(userId);
    }

    public static Builder getCurrentOrNewInitBuilder() {
        return new Builder();
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static void deleteTag(String key) {
        tags.remove(key);
    }

    /**
     * The levels are ignored here, unlike OneSignal, which sets its logcat and on-screen log
     * levels.
     */
    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLevel) {
    }

    public static void openNotification(JSONObject additionalData) {
        if (openedHandler != null) openedHandler.notificationOpened(new OSNotificationOpenResult(additionalData));
    }

    public static void clickInAppMessage(String clickUrl) {
        if (clickHandler != null) clickHandler.inAppMessageClicked(new OSInAppMessageAction(clickUrl));
    }

    public static final class Builder {
        private NotificationOpenedHandler pendingOpened;
        private InAppMessageClickHandler pendingClick;

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            pendingOpened = handler;
            return this;
        }

        public Builder setInAppMessageClickHandler(InAppMessageClickHandler handler) {
            pendingClick = handler;
            return this;
        }

        public void init() {
            openedHandler = pendingOpened;
            clickHandler = pendingClick;
        }
    }
}
