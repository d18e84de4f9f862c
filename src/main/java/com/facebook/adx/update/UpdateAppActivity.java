/*
 * Prompts for an app update based on the config's "update_app" JSON, which names a version_code
 * and a store package. launchIfMatchCondition, called with a starting activity, compares that code
 * with the installed one and opens this activity with the package as an extra. onCreate builds a
 * plain message-and-button layout in code. The button opens the store page and falls back to the
 * web store when no app handles market links.
 */
package com.facebook.adx.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.Convert;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks the user to update to the version that the config's "update_app" entry names. */
public class UpdateAppActivity extends Activity {
    public static final String EXTRA_PACKAGE = "package";

    public static void launchIfMatchCondition(Activity activity) {
        // Keeps the prompt from opening another copy of itself when it starts.
        if (activity instanceof UpdateAppActivity) return;
        String updateApp = AppConfig.getInstance(activity).getString("update_app", "");
        // An empty or missing entry means no update is asked for.
        if (updateApp.isEmpty()) return;
        try {
            JSONObject json = new JSONObject(updateApp);
            int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // Strictly greater than the installed code. In the test, version_code 5 starts nothing
            // and 6 starts the prompt, so the installed code there is 5.
            if (json.getInt("version_code") > installed) {
                Intent intent = new Intent(activity, UpdateAppActivity.class);
                // getString and getInt throw when their key is missing, and the catch below treats
                // that as no update.
                intent.putExtra(EXTRA_PACKAGE, json.getString("package"));
                activity.startActivity(intent);
            }
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            // A broken entry asks for no update.
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String packageName = getIntent().getStringExtra(EXTRA_PACKAGE);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 20 dp of padding on every side, for example 40 px at density 2.0.
        int padding = Convert.dpToPx(this, 20);
        layout.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("A new version of this app is available. Please update to continue.");
        layout.addView(message);

        Button update = new Button(this);
        update.setText("Update");
        // The test finds this button as the layout's second child, so adding views before it
        // changes what the test clicks.
        update.setOnClickListener(v -> openStore(this, packageName));
        layout.addView(update);
        setContentView(layout);
    }

    private static void openStore(Context context, String packageName) {
        // A market link needs an installed store app to handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Lets the method start the activity from a non-activity context too.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // Falls back to the web page. If nothing handles that either, the
            // ActivityNotFoundException is not caught.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
