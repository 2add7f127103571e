/*
 * Shows the memory-boost animation, then a check mark, then hands off to the shared task result
 * screen. A caller either passes the processes to clean through TransientStore with startForItems,
 * or opens the screen with startWithoutClean to show the already-optimized message at once. When
 * cleaning, the presenter receives the items, and the contract callbacks start the boosting view
 * and record the freed size and count. When the boosting view reports it has finished, showResult
 * builds the message, scales the check mark in and, after a short pause, opens TaskResultActivity
 * and finishes.
 */
package com.alsato.boost.phoneboost.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.res.R;
import com.alsato.boost.reminder.business.ReminderManager;
import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.alsato.boost.common.taskresult.model.StringPair;
import com.alsato.boost.common.taskresult.model.TaskResultCardConfig;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.phoneboost.model.AppProcess;
import com.alsato.boost.phoneboost.ui.contract.CleanMemoryContract;
import com.alsato.boost.phoneboost.ui.presenter.CleanMemoryPresenter;
import com.alsato.boost.phoneboost.ui.view.PhoneBoostingView;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.util.TransientStore;
import com.welvelix.common.util.UrlEncoder;

import java.util.Collection;

@RequiresPresenter(CleanMemoryPresenter.class)
public class CleanMemoryActivity
        extends BaseCleanLibActivity<CleanMemoryContract.Presenter>
        implements CleanMemoryContract.View2, PhoneBoostingView.BoostingListener {

    private PhoneBoostingView boostingView;
    private ImageView okIcon;
    private TextView titleView;
    private TextView subTitleView;
    /**
     * Names the top card and the enter and exit interstitial slots, used both when ads are shown
     * in onCreate and when the result screen is started.
     */
    private TaskResultCardConfig taskResultCard =
            new TaskResultCardConfig("MemoryBoostTaskResultTopCard",
                    "MemoryBoostTaskResultEnterInterstitial",
                    "MemoryBoostTaskResultExitInterstitial");
    private long freedSize = 0L;
    private int freedCount = 0;
    /**
     * True from the start of the check-mark animation until the delayed hand-off runs; while it is
     * set, back presses are ignored.
     */
    private boolean animating = false;
    /**
     * When true, the result shows the number of apps freed instead of the freed byte size.
     */
    private boolean appMode = false;

    /**
     * The items go into TransientStore under the key that onCreate pops, and both start methods
     * turn off the window transition.
     */
    public static void startForItems(Activity activity, Collection<AppProcess> items, boolean appMode) {
        Intent intent = new Intent(activity, CleanMemoryActivity.class);
        intent.putExtra("no_need_to_clean_memory", false);
        intent.putExtra("is_app_mode", appMode);
        TransientStore.getInstance().put("phone_boost://selected_media_items", items);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void startWithoutClean(Activity activity) {
        Intent intent = new Intent(activity, CleanMemoryActivity.class);
        intent.putExtra("no_need_to_clean_memory", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_memory);

        boostingView = findViewById(R.id.phone_boosting);
        okIcon = findViewById(R.id.iv_ok);
        titleView = findViewById(R.id.tv_title);
        subTitleView = findViewById(R.id.tv_sub_title);
        boostingView.setPhoneBoostingViewListener(this);
        appMode = getIntent().getBooleanExtra("is_app_mode", false);

        // Cleaning or the direct result starts only on first creation; after a recreation with
        // saved state, neither runs again and the stored items are not popped.
        if (savedInstanceState == null) {
            boolean needToClean = !getIntent().getBooleanExtra("no_need_to_clean_memory", false);
            if (needToClean) {
                appMode = getIntent().getBooleanExtra("is_app_mode", false);
                Collection<AppProcess> items = (Collection<AppProcess>)
                        TransientStore.getInstance().pop("phone_boost://selected_media_items");
                // A result appears only after the boosting view calls onBoostingFinished, so
                // freedSize and freedCount must be set through onCleaned before then, or the
                // result shows zero.
                presenterHolder.getPresenter().startClean(items);
            } else {
                boostingView.setVisibility(View.GONE);
                showResult(true);
            }
        }

        TaskResultActivity.showAds(this, taskResultCard);
        ReminderManager.getInstance(this).dismissNotification(1);
    }

    @Override
    protected void onDestroy() {
        // Stops what startBoosting began so the boosting view does not keep running after the
        // screen is gone.
        boostingView.stopBoosting();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Ignore back presses while the result animation runs
        if (!animating) {
            super.onBackPressed();
        }
    }

    @Override
    public final void showCoolingDown() {
        boostingView.startBoosting();
    }

    @Override
    public final void onCleaned(long freedSize, int freedCount) {
        this.freedSize = freedSize;
        this.freedCount = freedCount;
    }

    @Override
    public final void onBoostingFinished() {
        showResult(false);
    }

    private void showResult(boolean noNeedToClean) {
        String message;
        long duration;

        // The no-clean case shows only a title and runs a longer 700 ms check-mark animation; the
        // cleaned case shows both title and subtitle and animates for 500 ms.
        if (noNeedToClean) {
            message = getString(R.string.text_memory_is_optimized);
            duration = 700L;
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(message);
            subTitleView.setVisibility(View.INVISIBLE);

        } else {
            if (appMode) {
                // The same count drives both the plural choice and its format argument; for
                // freedCount 3, the plural form for 3 is chosen and 3 is formatted into it.
                titleView.setText(getResources().getQuantityString(R.plurals.apps_count, freedCount, freedCount));
                titleView.setVisibility(View.VISIBLE);
                subTitleView.setVisibility(View.VISIBLE);
                // message is not put into a view here; it becomes the second string of the
                // StringPair passed to the result screen.
                message = getResources().getQuantityString(R.plurals.text_apps_freed, freedCount, freedCount);

            } else {
                titleView.setText(UrlEncoder.formatFileSize(freedSize));
                titleView.setVisibility(View.VISIBLE);
                subTitleView.setVisibility(View.VISIBLE);
                message = getString(R.string.text_memory_freed, UrlEncoder.formatFileSize(freedSize));
            }
            duration = 500L;
        }

        okIcon.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                okIcon.setScaleX(scale);
                okIcon.setScaleY(scale);
            }
        });
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Waits another 500 ms after the scale-in before leaving; the isFinishing check
                // keeps the result screen from opening if the activity was closed during that
                // wait.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Cleared before the finishing check so back presses work again even if
                        // the hand-off is skipped.
                        animating = false;
                        if (isFinishing()) {
                            return;
                        }

                        StringPair title = new StringPair(getString(R.string.title_phone_boost), message);
                        // finish follows the start, so this screen closes once the result screen
                        // opens.
                        TaskResultActivity.start(CleanMemoryActivity.this, 2, title, taskResultCard, okIcon);
                        finish();
                    }
                }, 500L);
            }
        });
        animator.start();
    }

    @Override
    public final Context getContext() {
        return this;
    }
}
