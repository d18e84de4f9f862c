// Stand-in for the push SDK (no push service on this machine), under the names the SDK calls.
// D0 initialises it and makes a push token and player id; tags are kept in a map; the device's
// part, a notification opened or an in-app message clicked, is delivered by openNotification and
// clickInAppMessage to the handlers registered through V().
package com.onesignal;

import android.content.Context;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class w1 {
    public enum b0 { Notification }

    public enum y { DEBUG, NONE }

    public interface d0 {
        void notificationOpened(JSONObject data);
    }

    public interface e0 {
        void inAppMessageClicked(String url);
    }

    public static final Map<String, String> tags = new ConcurrentHashMap<>();
    private static String token;
    private static String playerId;
    private static d0 openHandler;
    private static e0 clickHandler;

    public static void D0(Context context, String senderId, String oneSignalAppId) {
        token = UUID.randomUUID().toString();
        playerId = UUID.nameUUIDFromBytes((oneSignalAppId + context.getPackageName()).getBytes()).toString();
    }

    public static void reset() {
        token = playerId = null;
        openHandler = null;
        clickHandler = null;
        tags.clear();
    }

    public static State h0() {
        return new State(new Value(token));
    }

    public static Value r0() {
        return new Value(playerId);
    }

    public static p V() {
        return new p();
    }

    public static void n1(String key, String value) {
        tags.put(key, value);
    }

    public static void G(String key) {
        tags.remove(key);
    }

    public static void s1(y logLevel, y visualLevel) {
    }

    public static void openNotification(JSONObject data) {
        if (openHandler != null) openHandler.notificationOpened(data);
    }

    public static void clickInAppMessage(String url) {
        if (clickHandler != null) clickHandler.inAppMessageClicked(url);
    }

    public static final class State {
        private final Value subscription;

        State(Value subscription) {
            this.subscription = subscription;
        }

        public Value a() {
            return subscription;
        }
    }

    public static final class Value {
        private final String value;

        Value(String value) {
            this.value = value;
        }

        public String a() {
            return value;
        }
    }

    public static final class p {
        private d0 pendingOpen;
        private e0 pendingClick;

        public p b(b0 displayOption) {
            return this;
        }

        public p a(boolean unsubscribeWhenNotificationsAreDisabled) {
            return this;
        }

        public p e(d0 handler) {
            pendingOpen = handler;
            return this;
        }

        public p d(e0 handler) {
            pendingClick = handler;
            return this;
        }

        public void c() {
            openHandler = pendingOpen;
            clickHandler = pendingClick;
        }
    }
}
