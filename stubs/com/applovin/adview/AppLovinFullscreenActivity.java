// Stand-in for the AppLovin ad SDK's full-screen ad activity.
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
