/*
 * Activity type with no behaviour of its own, declared here for the SDK's native placement.
 */
package com.facebook.adx.ads.wrapper.native_ad;

import android.app.Activity;

public class NativeInterstitialActivity extends Activity {
}
