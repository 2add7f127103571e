/*
 * Debug screen for the ads setup. Toggle rows read and write boolean flags in the "ad_config"
 * preferences through one shared toggle listener, and text rows for consent (UMP) and ad test
 * actions go to one shared item click listener. Each row is told apart by an integer id. onCreate
 * styles the status bar, starts a once-a-second refresh of the load-status line, registers the
 * activity as held if none is, and runs a consent update. onResume rebuilds the list so it shows
 * stored values, and onDestroy stops the timer and frees ad objects.
 */
package com.velvotra.director;

import adsdirector.AdsDirector;
import adsdirector.DebugItemClickListener;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.velvotra.core.AdsHolder;
import com.velvotra.core.AdsManager;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.ump.UserMessagingPlatform;
import com.welvelix.common.AppHolder;
import com.welvelix.common.PrefsHelper;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseMvpActivity;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListTextItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.LocaleUtils;

import dcmobile.welvelix.launcher.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import support.HeldActivityHolder;

import ump.UmpUtils;

public class AdsDebugActivity extends BaseMvpActivity<BasePresenter> {
    public static final ThLogger logger = ThLogger.getLogger("AdsDebugActivity");
    /**
     * Released in onDestroy if set.
     */
    public AdsHolder.Handle adViewHolder;
    public NativeAd nativeAd;
    /**
     * Cancelled in onDestroy; otherwise its thread would keep posting status updates to this
     * activity after it is gone.
     */
    public Timer refreshTimer;

    /**
     * Shared by every toggle row. The row id passed in picks which preference key is written, so
     * these ids must match the ones given in buildDiagnosticItems.
     */
    public final ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public final boolean onBeforeToggle(int id, boolean isChecked) {
            return true;
        }

        @Override
        public final void onToggleChanged(int id, boolean isChecked) {
            SharedPreferences.Editor editor;
            SharedPreferences.Editor alwaysShowEditor;
            SharedPreferences.Editor toastEditor;
            SharedPreferences.Editor adLogEditor;
            SharedPreferences.Editor testAdsEditor;
            SharedPreferences preferences;
            // Ids 1, 2, 3, 4, 6 and 12 each write one boolean key in "ad_config", mostly through
            // the asynchronous apply. Any other id changes nothing.
            if (id != 1) {
                if (id == 2) {
                    SharedPreferences testAdsPreferences = AdsDebugActivity.this.getSharedPreferences("ad_config", 0);
                    if (testAdsPreferences == null) {
                        testAdsEditor = null;
                    } else {
                        testAdsEditor = testAdsPreferences.edit();
                    }
                    if (testAdsEditor != null) {
                        testAdsEditor.putBoolean("is_test_ads_enabled", isChecked);
                        testAdsEditor.apply();
                    }
                    // A synchronous commit on the same file follows the apply, so the new value
                    // reaches disk before the process is killed below rather than being lost with
                    // a pending write.
                    if ((preferences = AdsDebugActivity.this.getSharedPreferences("ad_config", 0)) != null) {
                        editor = preferences.edit();
                    } else {
                        editor = null;
                    }
                    if (editor != null) {
                        editor.commit();
                    }
                    // Changing the test-ads toggle ends the app's own process right after saving.
                    Process.killProcess(Process.myPid());
                    return;
                } else if (id != 3) {
                    if (id != 4) {
                        if (id != 6) {
                            if (id == 12) {
                                SharedPreferences allScenePreferences = AdsDebugActivity.this.getSharedPreferences("ad_config", 0);
                                if (allScenePreferences == null) {
                                    editor = null;
                                } else {
                                    editor = allScenePreferences.edit();
                                }
                                if (editor != null) {
                                    editor.putBoolean("is_all_scene_enabled", isChecked);
                                    editor.apply();
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        SharedPreferences adLogPreferences = AdsDebugActivity.this.getSharedPreferences("ad_config", 0);
                        if (adLogPreferences == null) {
                            adLogEditor = null;
                        } else {
                            adLogEditor = adLogPreferences.edit();
                        }
                        if (adLogEditor != null) {
                            adLogEditor.putBoolean("is_ad_log_enabled", isChecked);
                            adLogEditor.apply();
                            return;
                        }
                        return;
                    }
                    SharedPreferences toastPreferences = AdsDebugActivity.this.getSharedPreferences("ad_config", 0);
                    if (toastPreferences == null) {
                        toastEditor = null;
                    } else {
                        toastEditor = toastPreferences.edit();
                    }
                    if (toastEditor != null) {
                        toastEditor.putBoolean("toast_when_show_ad_enabled", isChecked);
                        toastEditor.apply();
                        return;
                    }
                    return;
                } else {
                    SharedPreferences alwaysShowPreferences = AdsDebugActivity.this.getSharedPreferences("ad_config", 0);
                    if (alwaysShowPreferences == null) {
                        alwaysShowEditor = null;
                    } else {
                        alwaysShowEditor = alwaysShowPreferences.edit();
                    }
                    if (alwaysShowEditor != null) {
                        alwaysShowEditor.putBoolean("is_always_show_ads_enabled", isChecked);
                        alwaysShowEditor.apply();
                        return;
                    }
                    return;
                }
            }
            SharedPreferences adsPreferences = AdsDebugActivity.this.getSharedPreferences("ad_config", 0);
            if (adsPreferences == null) {
                editor = null;
            } else {
                editor = adsPreferences.edit();
            }
            if (editor != null) {
                editor.putBoolean("is_ads_enabled", isChecked);
                editor.apply();
            }
            // Saving is the only effect unless the ads manager has finished initialising and an
            // activity is held for it.
            if (!AdsManager.getInstance().initialized) {
                return;
            }
            HeldActivityHolder holder = HeldActivityHolder.getInstance();
            if (holder.heldActivity == null) {
                return;
            }
            AdsManager.logger.debug("==> loadAds");
            throw null;
        }
    };
    public final DebugItemClickListener itemClickListener = new DebugItemClickListener(this);

    /**
     * Builds the whole list from scratch and replaces the adapter on each call. It runs on every
     * resume and after a consent update, so shown values come from the current preferences and
     * consent state.
     */
    public final void buildDiagnosticItems() {
        ArrayList items = new ArrayList();
        AdsManager.getInstance();
        // Rows appear in the order they are added here, not in id order. Id 13 is an info row with
        // no click listener.
        ThinkListTextItem mediationItem = new ThinkListTextItem(this, 13, "Mediation");
        mediationItem.setValue("Admob");
        mediationItem.setComment("Core Version: 10200, Director Version: 2");
        items.add(mediationItem);
        // Reads the same "ad_config" file that the toggle listener writes. With nothing stored,
        // "Enable Ads" defaults to true and every other flag to false.
        PrefsHelper preferences = new PrefsHelper("ad_config");
        ToggleItem enableAdsItem = new ToggleItem(this, 1, "Enable Ads", preferences.getBoolean(this, "is_ads_enabled", true));
        enableAdsItem.setToggleButtonClickListener(this.toggleListener);
        items.add(enableAdsItem);
        ToggleItem testAdsItem = new ToggleItem(this, 2, "Use Test Ads", preferences.getBoolean(this, "is_test_ads_enabled", false));
        testAdsItem.setToggleButtonClickListener(this.toggleListener);
        items.add(testAdsItem);
        ToggleItem allScenesItem = new ToggleItem(this, 12, "Enable All Scenes", preferences.getBoolean(this, "is_all_scene_enabled", false));
        allScenesItem.setToggleButtonClickListener(this.toggleListener);
        items.add(allScenesItem);
        ToggleItem alwaysShowItem = new ToggleItem(this, 3, "Always Show Ads", preferences.getBoolean(this, "is_always_show_ads_enabled", false));
        alwaysShowItem.setToggleButtonClickListener(this.toggleListener);
        items.add(alwaysShowItem);
        ToggleItem toastItem = new ToggleItem(this, 4, "Toast Info when Ad Shown", preferences.getBoolean(this, "toast_when_show_ad_enabled", false));
        toastItem.setToggleButtonClickListener(this.toggleListener);
        items.add(toastItem);
        ToggleItem adLogItem = new ToggleItem(this, 6, "Ad Log", preferences.getBoolean(this, "is_ad_log_enabled", false));
        adLogItem.setToggleButtonClickListener(this.toggleListener);
        items.add(adLogItem);
        // The text rows from here on share one item click listener, so their ids must stay
        // distinct from each other.
        ThinkListTextItem adDebugItem = new ThinkListTextItem(this, 5, "Admob" + " Ad Debug");
        adDebugItem.setThinkItemClickListener(this.itemClickListener);
        items.add(adDebugItem);
        ThinkListTextItem updateUmpItem = new ThinkListTextItem(this, 15, "Update UMP and Show Form if Needed");
        // The consent summary here and the TC string below are read only when the list is built,
        // so they change on screen only after a rebuild.
        updateUmpItem.setComment(UmpUtils.describe(UserMessagingPlatform.getConsentInformation(this)));
        updateUmpItem.setThinkItemClickListener(this.itemClickListener);
        items.add(updateUmpItem);
        ThinkListTextItem showUmpFormItem = new ThinkListTextItem(this, 16, "Show UMP form again");
        showUmpFormItem.setThinkItemClickListener(this.itemClickListener);
        items.add(showUmpFormItem);
        ThinkListTextItem resetUmpItem = new ThinkListTextItem(this, 17, "Reset UMP");
        resetUmpItem.setThinkItemClickListener(this.itemClickListener);
        items.add(resetUmpItem);
        ThinkListTextItem tcStringItem = new ThinkListTextItem(this, 18, "UMP TC String");
        tcStringItem.setComment(UmpUtils.getTcString(this));
        tcStringItem.setThinkItemClickListener(this.itemClickListener);
        items.add(tcStringItem);
        ThinkListTextItem bannerItem = new ThinkListTextItem(this, 7, "Show Banner Ad");
        bannerItem.setThinkItemClickListener(this.itemClickListener);
        items.add(bannerItem);
        ThinkListTextItem nativeItem = new ThinkListTextItem(this, 8, "Show Native Ad");
        nativeItem.setThinkItemClickListener(this.itemClickListener);
        items.add(nativeItem);
        ThinkListTextItem admobNativeItem = new ThinkListTextItem(this, 14, "Show Admob Native Ad");
        admobNativeItem.setThinkItemClickListener(this.itemClickListener);
        items.add(admobNativeItem);
        ThinkListTextItem interstitialItem = new ThinkListTextItem(this, 9, "Show Interstitial Ad");
        interstitialItem.setThinkItemClickListener(this.itemClickListener);
        items.add(interstitialItem);
        ThinkListTextItem rewardedItem = new ThinkListTextItem(this, 10, "Show Rewarded Ad");
        rewardedItem.setThinkItemClickListener(this.itemClickListener);
        items.add(rewardedItem);
        ThinkListTextItem clearAdViewItem = new ThinkListTextItem(this, 11, "Clear Ad View");
        clearAdViewItem.setThinkItemClickListener(this.itemClickListener);
        items.add(clearAdViewItem);
        ((ThinkList) findViewById(R.id.tlv_diagnostic)).setAdapter(new ThinkListAdapter(items));
    }

    /**
     * The three ad flags are fixed text. Only the refresh time changes, formatted as year, month,
     * day, then hours, minutes and seconds in the app's locale.
     */
    public final void updateAdLoadStatus() {
        TextView statusView = (TextView) findViewById(R.id.ad_load_status_view);
        AdsManager.getInstance();
        AdsManager.getInstance();
        AdsManager.getInstance();
        statusView.setText("Native Ad: false, Interstitial Ad: false, Rewarded Ad: false, Refresh Time: " + new SimpleDateFormat("yyyyMMdd HH:mm:ss", LocaleUtils.getLocale()).format(new Date()));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        int cardColor = ContextCompat.getColor(this, R.color.th_card_bg);
        // Clears a window flag and paints the status bar in the card background colour so the bar
        // matches the screen.
        window.clearFlags(67108864);
        window.setStatusBarColor(cardColor);
        Window decorWindow = getWindow();
        int nightMode = AppCompatDelegate.getDefaultNightMode();
        // Dark status bar icons unless night mode is in effect
        boolean lightStatusBar = true;
        // A default night mode of 1 keeps lightStatusBar true and 2 clears it. Any other value
        // defers to the night bits of the current configuration (32 within mask 48).
        if (nightMode != 1 && (nightMode == 2 || (getResources().getConfiguration().uiMode & 48) == 32)) {
            lightStatusBar = false;
        }
        View decorView = decorWindow.getDecorView();
        if (lightStatusBar) {
            // The same bit is set or cleared rather than toggled, so the result depends only on
            // the mode check above.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
        } else {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & (-8193));
        }
        setContentView(R.layout.activity_velvotra_director_debug);
        TitleBar.Configurator configure = ((TitleBar) findViewById(R.id.title_bar)).getConfigure();
        configure.setTitle(TitleBar.TitleMode.View, "Ads Debug");
        configure.setBackButtonClickListener(v -> finish());
        configure.apply();
        // Fills the status line right away, because the timer's first run comes one second later.
        updateAdLoadStatus();
        Timer timer = new Timer();
        this.refreshTimer = timer;
        timer.schedule(new TimerTask() {
            public static final int INITIAL_VALUE = 0;

            @Override
            public final void run() {
                // TimerTask runs on the timer's own thread, so the view update is posted to the
                // main thread.
                AppHolder.runOnMainThread(AdsDebugActivity.this::updateAdLoadStatus);
            }
        }, 1000L, 1000L);
        ThLogger directorLogger = AdsDirector.logger;
        AdsDirector.logger.debug("handleUmp, activity:" + getClass().getSimpleName());
        AdsManager.getInstance();
        AdsManager.logger.debug("setHeldActivity, heldActivity: " + getClass().getSimpleName());
        // Only the first activity to register is kept; an activity already held is not replaced.
        if (HeldActivityHolder.getInstance().heldActivity == null) {
            HeldActivityHolder.getInstance().heldActivity = this;
        }
        // The consent update runs on the UI thread in both branches. It runs directly when consent
        // information is already cached, or after fetching it on a background thread and posting
        // back.
        Runnable umpTask = () -> UmpUtils.update(this, null);
        if (AdsDirector.consentInformation != null) {
            umpTask.run();
        } else {
            AsyncTask.execute(() -> {
                // Cached statically, so later calls skip the background fetch.
                AdsDirector.consentInformation = UserMessagingPlatform.getConsentInformation(this);
                runOnUiThread(umpTask);
            });
        }
        AdsDirector.logger.debug("handleUmp");
    }

    @Override
    public final void onDestroy() {
        // Stops the refresh timer first so no further status updates are queued while the screen
        // tears down, then frees the ad view handle and the native ad.
        Timer timer = this.refreshTimer;
        if (timer != null) {
            timer.cancel();
        }
        AdsHolder.Handle handle = this.adViewHolder;
        if (handle != null) {
            handle.release();
        }
        NativeAd nativeAd = this.nativeAd;
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebuilding here picks up preference or consent changes made while the screen was in the
        // background.
        buildDiagnosticItems();
    }
}
