/*
 * Syncs the remove-ads flag with purchases: any owned purchase turns ads off, and none turns them
 * back on. If the scan fails, the flag is left as it was.
 */
package com.facebook.adx.iap;

import android.content.Context;

import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.inapp.RxInApps;

public class IapHelper {
    /** Sets remove-ads to whether any purchase is owned. */
    public static void initIap(Context context) {
        final AppConfig config = AppConfig.getInstance(context);
        // toList emits once, when the stream completes, so the flag is written a single time per
        // scan.
        RxInApps.get().loadOwnedPurchases().toList().subscribe(
                owned -> config.setRemoveAds(!owned.isEmpty()),
                error -> LogUtils.log("Can't scan purchases: " + error));
    }
}
