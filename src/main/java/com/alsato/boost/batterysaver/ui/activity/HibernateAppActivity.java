/*
 * Shows the outcome of hibernating a chosen set of apps, in battery-saver or network mode, and
 * then hands off to the task result screen. A static launcher records the mode in a static flag
 * and, when there is work, puts the selected set in TransientStore, which onCreate pops and passes
 * to the presenter. The view contract methods drive a full-screen overlay through
 * FloatingWindowManager. setProgressMax adds it, showHibernatingApp animates one app and bumps the
 * counter, and onDismissed relaunches this activity on top with the total. handleIntent then shows
 * the check-mark page, and after its animation and a 1.5 s pause the result screen opens and this
 * activity finishes.
 */
package com.alsato.boost.batterysaver.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.batterysaver.BatterySaverManager;
import com.alsato.boost.batterysaver.core.AppUsageMonitor;
import com.alsato.boost.batterysaver.core.FloatingWindowManager;
import com.alsato.boost.batterysaver.core.FloatingWindowAnimationListener;
import com.alsato.boost.batterysaver.core.FloatingWindowClickListener;
import com.alsato.boost.batterysaver.core.HideFloatingWindowPrefs;
import com.alsato.boost.batterysaver.model.AppInfo;
import com.alsato.boost.batterysaver.ui.contract.HibernateAppContract;
import com.alsato.boost.batterysaver.ui.presenter.HibernateAppPresenter;
import com.alsato.boost.common.model.DigestSource;
import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.alsato.boost.common.taskresult.model.StringPair;
import com.alsato.boost.common.taskresult.model.TaskResultCardConfig;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.networkanalysis.NetworkStatusHelper;
import com.alsato.boost.networkanalysis.model.AppNetworkStats;
import com.alsato.boost.networkanalysis.speed.NetworkUsageTracker;
import com.alsato.boost.networkanalysis.ui.view.CircleView;
import com.alsato.boost.res.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.util.DensityUtils;
import com.welvelix.common.util.TransientStore;

import java.util.HashSet;
import java.util.Set;

@RequiresPresenter(HibernateAppPresenter.class)
public class HibernateAppActivity extends BaseCleanLibActivity<HibernateAppContract.Presenter> implements HibernateAppContract.View2 {

    /**
     * Static, so it holds the mode of the most recent launcher call rather than of this instance.
     * Every start method sets it before startActivity, and onCreate, the result page, the overlay
     * and showHibernatingApp all read it.
     */
    private static boolean isBatterySaverMode = true;

    private static final ThLogger log = ThLogger.forClass(HibernateAppActivity.class);

    /**
     * When true, onCreate skips hibernation and shows the mode's "nothing to hibernate" text at
     * once.
     */
    private static final String KEY_NO_NEED_TO_HIBERNATE = "no_need_to_hibernate";
    /**
     * Carries the hibernated count from onDismissed back into this activity. When the extra is
     * absent, handleIntent reads -1 and shows nothing.
     */
    private static final String KEY_TOTAL_HIBERNATED_SIZE = "key_total_hibernated_size";

    private ImageView mOkIcon;
    private TextView mTitleText;
    private TextView mSubTitleText;

    /**
     * The same config object goes to showAds in onCreate and to TaskResultActivity.start, so both
     * use one set of ad placements for the mode.
     */
    private TaskResultCardConfig mTaskResultCardConfigBatterySaver = new TaskResultCardConfig("BatterySaverTaskResultTopCard", "BatterySaverTaskResultEnterInterstitial", "BatterySaverTaskResultExitInterstitial");

    private TaskResultCardConfig mTaskResultCardConfigNetwork = new TaskResultCardConfig("NetworkAnalysisTaskResultTopCard", "NetworkAnalysisTaskResultEnterInterstitial", "NetworkAnalysisTaskResultExitInterstitial");

    /**
     * True from the start of the check-mark scale until the delayed hand-off runs; onBackPressed
     * ignores back during that time.
     */
    private boolean mAnimating = false;

    public static void startBatterySaverHibernate(Activity activity, Set<AppInfo> apps) {
        Intent intent = new Intent(activity, HibernateAppActivity.class);
        intent.putExtra(KEY_NO_NEED_TO_HIBERNATE, false);
        isBatterySaverMode = true;
        // The set travels through a process-wide store under a key shared with onCreate rather
        // than in the intent. onCreate pops it, so the set is consumed once.
        TransientStore.getInstance().put("hibernate_app://selected_hibernate_apps", apps);
        activity.startActivity(intent);
    }

    public static void startNetworkHibernate(Activity activity, Set<AppNetworkStats> apps) {
        Intent intent = new Intent(activity, HibernateAppActivity.class);
        intent.putExtra(KEY_NO_NEED_TO_HIBERNATE, false);
        isBatterySaverMode = false;
        TransientStore.getInstance().put("hibernate_app://selected_hibernate_apps", apps);
        activity.startActivity(intent);
    }

    /**
     * Nothing is put in the store here, because onCreate's no-hibernate branch never reads it.
     */
    public static void startNetworkNoHibernate(Activity activity) {
        Intent intent = new Intent(activity, HibernateAppActivity.class);
        intent.putExtra(KEY_NO_NEED_TO_HIBERNATE, true);
        isBatterySaverMode = false;
        activity.startActivity(intent);
    }

    public static void startBatterySaverNoHibernate(Activity activity) {
        Intent intent = new Intent(activity, HibernateAppActivity.class);
        intent.putExtra(KEY_NO_NEED_TO_HIBERNATE, true);
        isBatterySaverMode = true;
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hibernated_apps);

        mOkIcon = findViewById(R.id.iv_ok);
        mTitleText = findViewById(R.id.tv_title);
        mSubTitleText = findViewById(R.id.tv_sub_title);

        // Only a fresh create starts work. After recreation from saved state neither hibernation
        // nor the result page restarts, though the ads below are still shown.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent.getBooleanExtra(KEY_NO_NEED_TO_HIBERNATE, false)) {
                showHibernateResultPage(true, 0);
            } else {
                // Raw cast of whatever the launcher stored: AppInfo items in battery mode,
                // AppNetworkStats items in network mode. An empty set skips the presenter call.
                @SuppressWarnings("unchecked")
                HashSet selected = (HashSet) TransientStore.getInstance().pop("hibernate_app://selected_hibernate_apps");
                if (!CollectionUtils.isEmpty(selected)) {
                    presenterHolder.getPresenter().hibernateApps(selected);
                }

                // The launch intent never carries a total, so this normally shows nothing. The
                // result arrives later through onNewIntent.
                handleIntent(getIntent());
            }
        }

        if (isBatterySaverMode) {
            TaskResultActivity.showAds(this, mTaskResultCardConfigBatterySaver);
        } else {
            TaskResultActivity.showAds(this, mTaskResultCardConfigNetwork);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reached when onDismissed relaunches with CLEAR_TOP and SINGLE_TOP, so this same instance
        // receives the total.
        handleIntent(intent);
    }

    /**
     * Any total of 0 or more shows the hibernated page. For example, onDismissed(3) leads here
     * with 3, and 0 also passes, showing a count of zero. A missing extra gives -1 and is ignored.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            int totalHibernatedSize = intent.getIntExtra(KEY_TOTAL_HIBERNATED_SIZE, -1);
            if (totalHibernatedSize >= 0) {
                showHibernateResultPage(false, totalHibernatedSize);
            }
        }
    }

    /**
     * The flag picks the branch. True shows the mode-specific "nothing found" text with the
     * subtitle hidden, but kept INVISIBLE so it still takes its space. False formats
     * hibernatedSize into the title and into the text for the result screen.
     */
    private void showHibernateResultPage(boolean noNeedToHibernate, int hibernatedSize) {
        log.debug("==> showHibernateResultPage");

        mOkIcon.setVisibility(View.VISIBLE);
        String taskResultText;

        if (!noNeedToHibernate) {
            mTitleText.setText(getString(R.string.desc_number_apps, hibernatedSize));
            mTitleText.setVisibility(View.VISIBLE);
            mSubTitleText.setVisibility(View.VISIBLE);

            taskResultText = getString(R.string.text_hibernate_apps, hibernatedSize);
            log.debug("taskResultText: " + taskResultText + ", count: " + hibernatedSize);
        } else {
            taskResultText = getString(isBatterySaverMode ? R.string.desc_no_battery_draining_apps : R.string.desc_no_network_consuming_apps);
            mTitleText.setVisibility(View.VISIBLE);
            mTitleText.setText(taskResultText);
            mSubTitleText.setVisibility(View.INVISIBLE);
        }
        // Grows the check icon from scale 0 to 1 over 700 ms.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mOkIcon.setScaleX(value);
                mOkIcon.setScaleY(value);
            }
        });
        scaleAnimator.setDuration(700);
        scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // A final copy so the anonymous listener and runnable can capture the text chosen in
        // either branch.
        final String finalTaskResultText = taskResultText;
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The handler is bound to the looper of the thread ending the animation, and the
                // runnable fires 1500 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the finishing check, so back is accepted again even if no
                        // result screen opens.
                        mAnimating = false;

                        // Opens no result screen if the activity is already finishing when the
                        // delay ends.
                        if (isFinishing()) {
                            return;
                        }
                        if (isBatterySaverMode) {
                            StringPair taskResultMessage = new StringPair(getString(R.string.title_battery_saver), finalTaskResultText);
                            // mOkIcon goes along as a view argument together with the mode's
                            // title, the result text and the card config.
                            TaskResultActivity.start(HibernateAppActivity.this, 6, taskResultMessage, mTaskResultCardConfigBatterySaver, mOkIcon);
                        } else {
                            StringPair taskResultMessage = new StringPair(getString(R.string.title_network_analysis), finalTaskResultText);
                            TaskResultActivity.start(HibernateAppActivity.this, 7, taskResultMessage, mTaskResultCardConfigNetwork, mOkIcon);
                        }
                        // Finishes right after starting the result screen, so this page does not
                        // stay beneath it.
                        finish();
                    }
                }, 1500);
            }
        });
        scaleAnimator.start();
    }

    @Override
    public void onBackPressed() {
        log.debug("==> onBackPressed");
        if (mAnimating) {
            return;
        }
        FloatingWindowManager floatingWindowManager = FloatingWindowManager.getInstance(this);
        // While the overlay is up, back asks the manager to schedule its dismissal instead of
        // closing the activity.
        if (floatingWindowManager.isShowing()) {
            FloatingWindowManager.getInstance(this).scheduleDismiss();
        } else {
            finish();
        }
    }

    /**
     * Does nothing when the developer "hide floating window" pref is on, or when an overlay is
     * already showing. The static showing guard prevents adding a second overlay view.
     */
    @Override
    public final void setProgressMax(int size) {
        log.debug("==> showHibernatingStart");

        if (HideFloatingWindowPrefs.isHideFloatingWindowEnabled(this)) {
            return;
        }

        FloatingWindowManager floatingWindowManager = FloatingWindowManager.getInstance(this);
        // The mode is copied into the manager so the overlay's title and description follow it.
        boolean batterySaverMode = isBatterySaverMode;
        if (FloatingWindowManager.showing) {
            FloatingWindowManager.LOG.debug("PopupWindow already shown");
            return;
        }
        FloatingWindowManager.LOG.debug("==> showFloatWindow");
        floatingWindowManager.isBatterySaverMode = batterySaverMode;
        IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // The receiver belongs to the manager and is registered on its app context before the
        // overlay view is added.
        floatingWindowManager.appContext.registerReceiver(floatingWindowManager.closeDialogsReceiver, filter);

        // Full screen overlay window that does not take key focus
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Android O onward, app overlays must use TYPE_APPLICATION_OVERLAY, and earlier
        // releases use TYPE_SYSTEM_ALERT. Either one needs the draw-over-other-apps permission for
        // addView to succeed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Because the overlay never takes focus, key presses such as back still reach this
        // activity.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // Inflated with no parent, because the window manager becomes its parent in addView.
        floatingWindowManager.rootView = LayoutInflater.from(floatingWindowManager.appContext).inflate(R.layout.view_hibernate, null);
        TextView appsCountText = (TextView) floatingWindowManager.rootView.findViewById(R.id.tv_apps_count);
        TextView descText = (TextView) floatingWindowManager.rootView.findViewById(R.id.tv_desc);
        ImageView circleImage = (ImageView) floatingWindowManager.rootView.findViewById(R.id.iv_circle);
        // The counter, icon and ring are kept on the manager so showHibernatingApp can update and
        // animate them later.
        floatingWindowManager.messageView = (TextView) floatingWindowManager.rootView.findViewById(R.id.tv_hibernated_count);
        floatingWindowManager.iconView = (ImageView) floatingWindowManager.rootView.findViewById(R.id.iv_app_icon);
        floatingWindowManager.progressView = (CircleView) floatingWindowManager.rootView.findViewById(R.id.iv_self_circle);
        TextView activityNameText = (TextView) floatingWindowManager.rootView.findViewById(R.id.tv_activity_name);
        ImageView backImage = (ImageView) floatingWindowManager.rootView.findViewById(R.id.iv_back);
        activityNameText.setText(floatingWindowManager.isBatterySaverMode ? floatingWindowManager.appContext.getString(R.string.title_battery_saver)
                : floatingWindowManager.appContext.getString(R.string.title_network_analysis));
        descText.setText(floatingWindowManager.isBatterySaverMode ? R.string.desc_drain_apps
                : R.string.desc_network_hibernate_msg);
        // Cancels any earlier spinner before replacing it, so two rotations never run on the
        // manager at once.
        if (floatingWindowManager.animator != null) {
            floatingWindowManager.animator.cancel();
        }
        // Spins the ring one full turn every 3 s at constant speed, without end.
        floatingWindowManager.animator = ObjectAnimator.ofFloat(circleImage, View.ROTATION, 0f, 360f);
        floatingWindowManager.animator.setDuration(3000);
        floatingWindowManager.animator.setRepeatCount(ValueAnimator.INFINITE);
        floatingWindowManager.animator.setInterpolator(new LinearInterpolator());
        floatingWindowManager.animator.start();
        // With size 5 the overlay reads "0" next to "/5", and each showHibernatingApp call raises
        // the left number.
        appsCountText.setText("/" + String.valueOf(size));
        floatingWindowManager.messageView.setText("0");
        backImage.setOnClickListener(new FloatingWindowClickListener(floatingWindowManager));
        floatingWindowManager.windowManager.addView(floatingWindowManager.rootView, params);
        // Set only after addView returns; the guard above checks this flag.
        FloatingWindowManager.showing = true;
    }

    @Override
    public final void showHibernatingApp(DigestSource digestSource) {
        log.debug("==> showHibernatingProgress");

        // With the preference on, no overlay is touched, but the last-access time below is still
        // recorded.
        if (!HideFloatingWindowPrefs.isHideFloatingWindowEnabled(this)) {
            FloatingWindowManager floatingWindowManager = FloatingWindowManager.getInstance(this);

            // Needs both the showing flag and a root view; otherwise the counter and animations
            // are skipped.
            if (FloatingWindowManager.showing && floatingWindowManager.rootView != null) {
                FloatingWindowManager.LOG.debug("==> doAnimation");
                // The count of apps hibernated so far; it goes to the dismiss callback and is
                // reset when the overlay is removed.
                FloatingWindowManager.closeReason++;
                // For the third app in a run of five this shows "3" before "/5".
                floatingWindowManager.messageView.setText(String.valueOf(FloatingWindowManager.closeReason));
                Glide.with(floatingWindowManager.appContext).load(digestSource).into(floatingWindowManager.iconView);

                // App icon fades out, shrinks and moves up
                ImageView appIconView = floatingWindowManager.iconView;
                AlphaAnimation iconAlphaAnimation = new AlphaAnimation(1f, 0f);
                // The icon rises 190 dp in absolute pixels while fading to clear.
                TranslateAnimation iconTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
                        -DensityUtils.dpToPx(floatingWindowManager.appContext, 190f));
                // At the same time it shrinks to nothing about its horizontal center, with the
                // vertical pivot set 190 dp above its top.
                ScaleAnimation iconScaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.ABSOLUTE,
                        -DensityUtils.dpToPx(floatingWindowManager.appContext, 190f));
                // The true argument makes all three parts share one interpolator, and each runs
                // for 1900 ms.
                AnimationSet iconAnimationSet = new AnimationSet(true);
                iconAnimationSet.addAnimation(iconAlphaAnimation);
                iconAnimationSet.addAnimation(iconTranslateAnimation);
                iconAnimationSet.addAnimation(iconScaleAnimation);
                iconAnimationSet.setDuration(1900);
                // Only the icon set has a listener; the ring animation below runs without one.
                iconAnimationSet.setAnimationListener(new FloatingWindowAnimationListener(floatingWindowManager));
                appIconView.startAnimation(iconAnimationSet);

                CircleView selfCircleView = floatingWindowManager.progressView;
                AlphaAnimation circleAlphaAnimation = new AlphaAnimation(1f, 0f);
                // The ring fades and shrinks about its own center over the same 1900 ms.
                ScaleAnimation circleScaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                AnimationSet circleAnimationSet = new AnimationSet(true);
                circleAnimationSet.addAnimation(circleAlphaAnimation);
                circleAnimationSet.addAnimation(circleScaleAnimation);
                circleAnimationSet.setDuration(1900);
                selfCircleView.startAnimation(circleAnimationSet);
            }
        }

        // Stores the boot-relative clock time for this package in the current mode's tracker.
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes.
        if (isBatterySaverMode) {
            BatterySaverManager batterySaverManager = BatterySaverManager.getInstance(this);
            String packageName = digestSource.getPackageName();
            AppUsageMonitor appUsageMonitor = batterySaverManager.mMonitor;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            appUsageMonitor.mLastPausedTime.put(packageName, elapsedRealtime);
        } else {
            NetworkStatusHelper networkStatusHelper = NetworkStatusHelper.getInstance(this);
            String packageName = digestSource.getPackageName();
            NetworkUsageTracker networkUsageTracker = networkStatusHelper.analyzer;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            networkUsageTracker.recentAccessTimes.put(packageName, elapsedRealtime);
        }
    }

    @Override
    public final void onDismissed(int total) {
        // Relaunches this activity rather than updating views here, and the total is read back in
        // handleIntent.
        Intent intent = new Intent(this, HibernateAppActivity.class);
        intent.putExtra(KEY_NO_NEED_TO_HIBERNATE, false);
        intent.putExtra(KEY_TOTAL_HIBERNATED_SIZE, total);
        // 改写启动模式，让 activity 直接跳转到栈顶
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Together with CLEAR_TOP, this keeps the existing instance and delivers the intent to
        // onNewIntent instead of creating a new activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        // 不使用动画切换
        overridePendingTransition(0, 0);
    }

    @Override
    public final Context getContext() {
        // The activity itself is returned as the context.
        return this;
    }
}
