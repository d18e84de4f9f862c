// Stand-in for the Google mobile ads SDK's error (an ad service is not rebuilt here).
package com.google.android.gms.ads;

public class AdError {
}
