/*
 * Activity type with no behaviour of its own, declared here for the SDK's web placement.
 */
package com.facebook.adx.ads.wrapper.web;

import android.app.Activity;

public class WebInterstitialActivity extends Activity {
}
