/*
 * Unit and id helpers: converts dp to whole pixels at the display's density, and makes fresh view
 * ids.
 */
package com.facebook.adx.commons;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public class Convert {
    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel; for example, 20 dp at density 2.0 gives 40 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int createIdView() {
        return View.generateViewId();
    }
}
