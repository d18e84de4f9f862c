// Stand-in for the push SDK's subscription state (see OneSignal).
package com.onesignal;

public class OSSubscriptionState {
    private final String pushToken;

    OSSubscriptionState(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getPushToken() {
        return pushToken;
    }
}
