// Stand-in for the Google mobile ads SDK's load error.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
