// Stand-in: the push SDK's public entry name, which Base checks for; the calls go through w1.
package com.onesignal;

public final class OneSignal {
}
