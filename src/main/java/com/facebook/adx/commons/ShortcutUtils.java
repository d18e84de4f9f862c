/*
 * Publishes one dynamic launcher shortcut that opens Webview on its "menu" page.
 */
package com.facebook.adx.commons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.facebook.adx.webview.Webview;

import java.util.Collections;

public class ShortcutUtils {
    /** One dynamic launcher shortcut that opens the game menu. */
    public static void initShortcutV25(Context context) {
        // ShortcutManager exists only from API 25 on, so callers must check the platform version
        // before calling this.
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) return;
        Intent intent = new Intent(context, Webview.class);
        // A shortcut intent must have an action set, or build() throws.
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(Webview.EXTRA_URL, "menu");
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, "adx_games")
                .setShortLabel("Games")
                .setLongLabel("Play games")
                .setIntent(intent)
                .build();
        // Replaces every dynamic shortcut the app already had with this single one, whose id is
        // "adx_games".
        manager.setDynamicShortcuts(Collections.singletonList(shortcut));
    }
}
