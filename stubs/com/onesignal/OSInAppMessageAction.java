// Stand-in for the push SDK's in-app message click (see OneSignal).
package com.onesignal;

public class OSInAppMessageAction {
    public final String clickUrl;

    OSInAppMessageAction(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
