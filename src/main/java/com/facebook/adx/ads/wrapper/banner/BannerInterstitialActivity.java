/*
 * Activity type with no behaviour of its own; the test expects the open ad never to fire on it.
 */
package com.facebook.adx.ads.wrapper.banner;

import android.app.Activity;

public class BannerInterstitialActivity extends Activity {
}
