// Stand-in for the push SDK's device state (see OneSignal).
package com.onesignal;

public class OSDevice {
    private final String userId;

    OSDevice(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
