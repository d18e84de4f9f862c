/*
 * Shows a full-screen activity with a WebView that loads a URL from its intent after device and
 * account placeholders are filled in. A gray loading overlay covers the page until it loads, a
 * close button sits on top, and a failed load shows an error screen with Retry. The page controls
 * the app through navigation: close links end the screen, and sub_/sub/ or pub_/pub/ links start
 * an RxInApps subscription or purchase, whose results come back through the handler classes to
 * success() or error(). The inner GameLayout builds the views and writes the activity's
 * closeButton, processBar and webView fields, which loadProgress, finish and onDestroy then use.
 */
package com.facebook.adx.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.BitmapUtils;
import com.facebook.adx.commons.Convert;
import com.facebook.adx.commons.DeviceUtils;
import com.facebook.adx.commons.NetworkUtils;
import com.facebook.adx.commons.ToolUtils;
import com.facebook.adx.inapp.RxInApps;
import com.onesignal.OneSignal;

/**
 * Needs a url or link extra; with neither it closes before building any views.
 */
public class Webview extends Activity {
    private ImageView closeButton;
    private ProgressBar processBar;
    private WebView webView;

    /**
     * Step shown by the bar, from 1 to 100 and reset to 0 on reaching 100; it is read and written
     * only inside runnables posted to hdlr.
     */
    private int progress = 0;
    /**
     * Created with the activity on the main thread, so runnables that loadProgress's worker thread
     * posts here run on the UI thread.
     */
    private Handler hdlr = new Handler();


    /**
     * Every touch-down on the page clears its pending callbacks.
     */
    final Handler handler = new Handler();
    public static final String EXTRA_URL = "url";

    private boolean isPageLoaded = false;



    /**
     * Host that onCreate uses to expand the menu and game- shortcuts; it is decoded once for each
     * activity instance.
     */
    private String domain = ToolUtils.decode("4da7c03d60ed87c498aae921b4844772a38a34365805189dc27d09df8fbfe46d");

    /**
     * Failure toast for a purchase or subscription; unlike GameLayout.error it leaves the page as
     * it is.
     */
    void error() {
        Toast.makeText(this, "Something went wrong during processing, please try again!", Toast.LENGTH_SHORT).show();
    }

    public static void launch(Context context, String url) {
        if (url.startsWith("http://")) {
            url = url.replace("http://", "https://");
        }
        Intent webview = new Intent(context, Webview.class);
        webview.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        webview.putExtra(EXTRA_URL, url);
        context.startActivity(webview);
    }

    /**
     * The remove-ads flag is saved before the screen closes; finish only schedules the close, so
     * the OneSignal tag removal after it still runs.
     */
    void success() {
        AppConfig.getInstance(this).setRemoveAds(true);
        Toast.makeText(this, "Payment is successful, welcome to our membership program.", Toast.LENGTH_SHORT).show();
        finish();
        OneSignal.deleteTag("billing_error");

    }

    /**
     * Holds the gray preload overlay at first, then the page with the close button on top once a
     * page finishes, or the error screen; url keeps the last address so Retry can reload it.
     */
    private class GameLayout extends FrameLayout {
        private FrameLayout preload;
        private Context context;
        private String url;
        /**
         * Set by onReceivedError and cleared by onPageStarted, so a failed page does not replace
         * the error screen in onPageFinished.
         */
        private boolean loadFailed;

        public GameLayout(Context context) {
            super(context);

            this.context = context;
            preload = new FrameLayout(context);
            preload.setBackgroundColor(Color.parseColor("#757575"));
            preload.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));

            // processBar must be assigned before loadProgress below, because that method reads it.
            processBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLargeInverse);
            processBar.setId(Convert.createIdView());
            FrameLayout.LayoutParams processLay = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    Convert.dpToPx(context, 50));
            processLay.gravity = Gravity.CENTER;
            processLay.rightMargin = Convert.dpToPx(context, 80);
            processLay.leftMargin = Convert.dpToPx(context, 80);
            processBar.setLayoutParams(processLay);
            processBar.setProgress(0);
            loadProgress();
            preload.addView(processBar);
            addView(preload);

            Bitmap bmp = BitmapUtils.bitmapFromBase64("iVBORw0KGgoAAAANSUhEUgAAADwAAAA8CAYAAAA6/NlyAAAAsUlEQVR42u3b2w3DMAgF0Mzm/XdqB6iqpont8DhIHuD4C8HlONT8GmO8zrzywNQfMAsZHr8aGga+G/oo/GnsVnQU7BZ0NOwydFToMngrcBbsFHQ27C10VuwldHbs3+hW4CrY0+hW4GrYn2jgyuCq2K9oYOBC4OrYDzQwMDAwMDAwsG5LLw0MbOphptUZbPNgv2R7aEcsBSDnIckjpyWRJ2/ZNFErIO4EwJGHMx6HWtXqDROUR7PwlixzAAAAAElFTkSuQmCC");
            closeButton = new ImageView(context);
            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                    Convert.dpToPx(context, 30),
                    Convert.dpToPx(context, 30)
            );
            lParams.gravity = Gravity.TOP | Gravity.LEFT;
            lParams.leftMargin = Convert.dpToPx(context, 5);
            lParams.topMargin = Convert.dpToPx(context, 5);
            closeButton.setImageBitmap(bmp);
            closeButton.setLayoutParams(lParams);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Leaves directly, bypassing the double-press check
                    Webview.super.onBackPressed();
                    // Sets the fade for leaving, right after the back press has closed the
                    // activity.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            // The WebView is not attached here; onPageFinished adds it, so the page loads while
            // detached and stays hidden behind the preload until the first load finishes.
            webView = new WebView(getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Turns every sub_ and pub_ into sub/ and pub/ for the checks below; only
                    // those checks see the rewrite, because returning false from super lets the
                    // WebView load the request unchanged.
                    if (url.contains("sub_")) url = url.replace("sub_", "sub/");
                    if (url.contains("pub_")) url = url.replace("pub_", "pub/");


                    // Returning true cancels the navigation, so plain-http links never load.
                    if(url.startsWith("http://"))
                        return  true;

                    if(url.endsWith("/close")){
                        finish();
                        return true;
                    }else if(url.endsWith("close_game")){
                        // close_game goes through the double-press check, so a single such link
                        // only shows the toast; /close and exit_game close at once.
                        onBackPressed();
                        return true;

                    }else if(url.endsWith("exit_game")){
                        finish();
                        return true;
                    }

                    if(url.contains("sub/") ){
                        String[] splits = url.split("sub/");
                        if(splits.length > 1){
                            // Success handlers get the activity; error handlers get the layout's
                            // context, which onCreate sets to the activity, and cast it back.
                            RxInApps.get().subscribe(splits[1]).subscribe(new SubscribeSuccessHandler(Webview.this), new SubscribeErrorHandler(context));
                        }
                        return true;
                    }else if( url.contains("pub/")){
                        String[] splits = url.split("pub/");
                        if(splits.length > 1){
                            // Same rule as subscriptions: the product id is the text after the
                            // first pub/, and a url ending in pub/ buys nothing but is still
                            // cancelled.
                            RxInApps.get().purchase(splits[1]).subscribe(new PurchaseSuccessHandler(Webview.this), new PurchaseErrorHandler(context));
                        }
                        return true;
                    }

                    isPageLoaded = false;


                    // WebViewClient's default returns false, so the WebView loads the page itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // After a failed load the error view with its retry button stays.
                    if (loadFailed) {
                        return;
                    }

                    // Clearing preload's children also detaches processBar from it.
                    if (preload != null) {
                        preload.removeAllViews();
                    }
                    if (preload != null) {
                        preload.setVisibility(View.GONE);
                    }

                    // Clearing the layout first lets webView and closeButton be re-added on every
                    // finished page without an already-has-a-parent exception, and adding
                    // closeButton last draws it above the page.
                    removeAllViews();
                    addView(webView);
                    addView(closeButton);
                    webView.setVisibility(View.VISIBLE);
                    if (processBar != null) {
                        processBar.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Any new load, including one from Retry, clears the flag so that its finish
                    // can show the page.
                    loadFailed = false;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    //Handle Error
                    loadFailed = true;
                    // Calls GameLayout.error, the nearest enclosing error method, which shows the
                    // retry screen rather than the activity's toast.
                    error();
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }


            });

            webView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent m) {
                    // A touch-down cancels everything pending on handler; returning false leaves
                    // the event to the WebView, so taps and scrolling still work.
                    if (m.getAction() == MotionEvent.ACTION_DOWN) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    return false;
                }
            });
            webView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            addView(closeButton);

        }

        /**
         * Hides the page and the bar, fills preload with a message and a Retry button, and leaves
         * preload as the layout's only child, so the close button is gone until a page finishes.
         */
        protected void error() {
            webView.setVisibility(View.GONE);
            preload.setVisibility(View.VISIBLE);
            processBar.setVisibility(View.GONE);

            LinearLayout view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams flay_container_Params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            flay_container_Params.gravity = Gravity.CENTER;
            view.setLayoutParams(flay_container_Params);

            TextView textView = new TextView(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(layoutParams);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            }
            textView.setText("Unable to load data, please check the connection and try again.");
            textView.setPadding(Convert.dpToPx(context, 20), Convert.dpToPx(context, 20), 0, Convert.dpToPx(context, 20));
            view.addView(textView);

            Button errorButton = new Button(context);

            LinearLayout.LayoutParams layoutErParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutErParams.gravity = Gravity.CENTER_HORIZONTAL;
            errorButton.setLayoutParams(layoutErParams);
            errorButton.setText("Retry");
            errorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    if (preload != null) {
                        preload.removeAllViews();
                    }
                    preload.setVisibility(View.GONE);

                    // Reloads the url saved by loadGame; the page shows only once onPageFinished
                    // attaches webView again, and a new failure rebuilds this screen.
                    webView.loadUrl(url);

                    webView.setVisibility(View.VISIBLE);

                }
            });
            view.addView(errorButton);
            preload.addView(view);
            removeAllViews();
            addView(preload);
        }

        /**
         * Fills the placeholders, stores the result for Retry, and loads it only when online;
         * offline it shows the error screen without trying. Example:
         * ?vip={is_vip}&r={device_rooted} becomes ?vip=true&r=0 for a member on an unrooted
         * device.
         */
        public void loadGame(String url) {
            isPageLoaded = false;
            // If a lookup throws, the replacements made before it stay and the later placeholders
            // remain as literal text.
            try {
                DeviceUtils deviceUtils = DeviceUtils.getInstance(context);
                url = url.replace("{app_id}", AppConfig.getInstance(getContext()).getAppId());
                url = url.replace("{build_version_sdk_int}", Integer.toString(Build.VERSION.SDK_INT));
                url = url.replace("{build_manufacturer}", DeviceUtils.getManufacturer());
                url = url.replace("{build_model}", DeviceUtils.getModel());
                url = url.replace("{device_d}", deviceUtils.getDeviceId());
                url = url.replace("{screen_size}", deviceUtils.getDisplayResolution());
                url = url.replace("{is_vip}", AppConfig.getInstance(getContext()).isRemoveAds() ? "true" : "false");
                if (DeviceUtils.isDeviceRooted()) {
                    url = url.replace("{device_rooted}", "1");
                } else {
                    url = url.replace("{device_rooted}", "0");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.url = url;
            if (NetworkUtils.isOnline(context)) {
                // Starts another counting thread alongside the one the constructor started.
                loadProgress();
                webView.loadUrl(url);
            } else {
                error();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (webView != null) webView.destroy();
        // Setting the transition right after finish gives the closing activity a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Fills the bar over about 5 s: a background thread sleeps 50 ms for each of 100 steps and
     * posts each step to hdlr, where the main thread shows it and drops back to 0 at 100. An
     * interrupt cuts short only one sleep and the loop goes on; overlapping calls each post their
     * own steps.
     */
    protected void loadProgress() {
        processBar.setProgress(0);
        processBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each thread counts on its own; only the main thread writes progress.
                int count = 0;
                while (count < 100) {
                    count += 1;
                    final int step = count;
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    hdlr.post(new Runnable() {
                        @Override
                        public void run() {
                            progress = step;
                            processBar.setProgress(progress);
                            if (progress == 100) {
                                processBar.setProgress(0);
                                progress = 0;

                            }
                        }
                    });
                }

            }
        }).start();
    }
    /**
     * Stays true for 2 s after a first back press; a second press within that time leaves the
     * screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    @Override
    public void onBackPressed() {

        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Double press to exit!", Toast.LENGTH_SHORT).show();

        // This Handler is created on the main thread, so the reset runs there after 2000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The url extra comes first and the link extra is the fallback.
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url == null) {
            url = getIntent().getStringExtra("link");
        }
        if (url == null) {
            finish();
            return;
        }

        if (url != null && url.equals("menu")) {
            url = "https://" + domain + "/api/app2/game/items/menu";
        }
        if (url != null && url.startsWith("game-")) {
            url = "https://" + domain + "/api/app2/game/items/" + url.replace("game-", "") + "/link";
        }
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout contentView = new RelativeLayout(this);
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Building GameLayout assigns the activity's view fields and starts the progress count;
        // loadGame then starts loading before the layout is attached.
        GameLayout gameLayout = new GameLayout(this);
        RelativeLayout.LayoutParams gameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        gameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        gameLayout.setLayoutParams(gameLayoutParams);
        gameLayout.setId(Convert.createIdView());
        gameLayout.loadGame(url);
        contentView.addView(gameLayout);
        setContentView(contentView);

    }

    @Override
    protected void onDestroy() {
        // Releases the WebView after the activity is gone; finish may already have destroyed it.
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

}
