/*
 * Sends the user from a link to an app-market page by following the link's redirects out of sight.
 * The link loads in a hidden WebView while a dialog with a pulsing icon is shown. Each page start
 * cancels any pending fallback timer. A market URL is opened at once, on the Play Store when it is
 * installed and allowed, and the activity finishes. Any other URL arms a four-second timer that
 * opens that URL if no further page starts. A load error opens the original link instead, and
 * dismissing the dialog also ends the activity.
 */
package com.welvelix.common.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.R;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.view.SimpleWebViewClient;
import com.welvelix.common.ui.view.ThWebView;
import com.welvelix.common.util.AndroidUtils;

/**
 * 在隐藏的WebView中加载原始链接并跟随跳转：跳转到应用市场链接时直接打开市场；
 * 如果超时仍未跳到市场链接，就用当前网址打开；加载出错时打开原始链接。
 */

public class MarketUrlRedirectActivity extends TabBaseActivity {
    private static final ThLogger log = ThLogger.getLogger(ThLogger.decodeString("2A0E1D0F3A132315033D013B0E04020C1B253C131F11061B1D"));

    /**
     * Delay in milliseconds for postDelayed: the fallback fires only after 4 seconds with no
     * further page start.
     */
    private static final int TIMEOUT = 4000;
    private static final String EXTRA_APP_NAME = "AppName";
    private static final String EXTRA_ORIGINAL_URL = "OriginalUrl";
    /**
     * Read with a default of true, so the Play Store is preferred unless the caller passes false.
     */
    private static final String EXTRA_JUMP_PLAY_STORE_DEFAULT = "JumpPlayStoreDefault";

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * the fallback runnable runs on the main thread.
     */
    private Handler handler = new Handler();
    private String originalUrl;

    /**
     * The pending fallback, or null when none is armed. onPageStarted replaces it and finish
     * cancels it.
     */
    private Runnable redirectRunnable;

    private WebView webView;
    private boolean jumpPlayStoreDefault;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The WebView is the content view but stays GONE, so only the dialog is visible while
        // redirects are followed.
        webView = new ThWebView(this);
        webView.setVisibility(View.GONE);
        setContentView(webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);

        webView.setWebViewClient(webViewClient);

        // Kept in a field because onReceivedError opens this URL rather than the one that failed.
        originalUrl = getIntent().getStringExtra(EXTRA_ORIGINAL_URL);
        webView.loadUrl(originalUrl);

        String appName = getIntent().getStringExtra(EXTRA_APP_NAME);

        jumpPlayStoreDefault = getIntent().getBooleanExtra(EXTRA_JUMP_PLAY_STORE_DEFAULT, true);

        // Shown only on first creation. After recreation the fragment manager restores the
        // existing dialog, so a second copy is not added.
        if (savedInstanceState == null) {
            UrlRedirectingDialogFragment fragment = UrlRedirectingDialogFragment.newInstance(appName);
            fragment.showDialog(this, "UrlRedirectingDialogFragment");
        }
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView releases its resources. The field is then cleared, after which
        // the client callbacks must not use it.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    private WebViewClient webViewClient = new SimpleWebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            log.verbose("onPageStarted, url=" + url);
            // A new page start means another redirect happened, so the previous URL's timer is
            // dropped. Only the latest non-market URL can fire.
            if (redirectRunnable != null) {
                handler.removeCallbacks(redirectRunnable);
                redirectRunnable = null;
            }

            if (TextUtils.isEmpty(url)
                    || !(url.startsWith("market://details") || url.startsWith("https://play.google.com")
                    || url.startsWith("http://play.google.com"))) {
                redirectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Uses the url of this page start, not the URL current when the timer
                        // fires.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            log.error("Exception when open url", e);
                        }

                        // Runs whether or not an app handled the intent, so the activity always
                        // ends after the fallback.
                        finish();
                    }
                };
                handler.postDelayed(redirectRunnable, TIMEOUT);
                return;
            }

            // Play Store is preferred when it is installed and allowed
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Both conditions must hold: the Play Store package installed and jumpPlayStoreDefault
            // true. Otherwise the intent is resolved with no package restriction.
            if (AndroidUtils.isPackageInstalled(MarketUrlRedirectActivity.this, "com.android.vending") && jumpPlayStoreDefault) {
                intent.setPackage("com.android.vending");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    log.error("Exception when open url with Global", e);
                    // Clearing the package lets any app that handles the URL open it after the
                    // Play Store could not.
                    intent.setPackage(null);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e1) {
                        log.error("Exception when open url", e1);
                    }
                }
            } else {
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    log.error("Exception when open url", e);
                }
            }
            // Loading stops so the WebView does not go on processing the market URL after it has
            // been handed to another app.
            view.stopLoading();
            finish();
        }

        // URL无效时回调
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            log.error("==> onReceivedError, url: " + failingUrl + ", description: " + description
                    + ", errorCode: " + errorCode);
            if (errorCode == -10 && failingUrl.startsWith("market://")) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(originalUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                log.error("Exception when open url", e);
            }
            view.stopLoading();
            // Cancels the fallback so it cannot open a second URL after the original link.
            if (redirectRunnable != null) {
                handler.removeCallbacks(redirectRunnable);
            }
            finish();
        }
    };

    @Override
    public void finish() {

        // Cancels a pending fallback, so no activity is started after this one finishes. When the
        // runnable itself calls finish, the removal is harmless.
        if (redirectRunnable != null) {
            handler.removeCallbacks(redirectRunnable);
        }
        super.finish();
    }

    /**
     * Dialog shown while redirecting, titled with the app name when one is given.
     */
    public static final class UrlRedirectingDialogFragment extends ThemedDialogFragment {

        private View dialogView;

        public static UrlRedirectingDialogFragment newInstance(String appName) {
            UrlRedirectingDialogFragment fragment = new UrlRedirectingDialogFragment();
            Bundle args = new Bundle();
            args.putString("appName", appName);

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Dismissing the dialog, for example with Back, also ends the host activity, so the
            // hidden redirect does not continue without it.
            finishHostActivity();
        }

        @Override
        public void onStart() {
            super.onStart();
            // A breath animation played in reverse and repeated without end. It is cleared in
            // onStop, so it runs only while the dialog is visible.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.breath);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            dialogView.startAnimation(animation);
        }

        @Override
        public void onStop() {
            dialogView.clearAnimation();
            super.onStop();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialogView = inflater.inflate(R.layout.dialog_market_url_redirect, null);
            // The field keeps only the icon view that gets animated. The local of the same name is
            // the inflated root, used as the custom view.
            this.dialogView = dialogView.findViewById(R.id.iv_icon);

            Bundle arguments = getArguments();
            String appName = arguments.getString("appName");

            Builder builder = new Builder(getActivity());
            // A null or empty appName takes the else branch, setting titleAreaMode to 4 instead of
            // a title.
            if (!TextUtils.isEmpty(appName)) {
                builder.title = getArguments().getString("appName");
            } else {
                builder.titleAreaMode = 4;
            }
            builder.customView = dialogView;
            Dialog dialog = builder.create();
            return dialog;
        }
    }
}
