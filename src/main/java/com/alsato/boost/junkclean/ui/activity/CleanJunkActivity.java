/*
 * Runs the junk-cleaning screen: startClean on the presenter does the cleaning while the activity
 * plays a two-stage countdown of the junk size and background colour, then shows a check mark and
 * hands over to the task result screen. A caller starts it either with selected junk items, passed
 * through the transient store with their total size as an extra, or with a flag saying nothing
 * needs cleaning, which goes straight to the result. The first stage, started by showCleanResult,
 * always runs five seconds. The second stage, playCleanedAnimation, starts only once both that
 * stage has ended and showCleanProgress has reported cleaned junk, whichever comes last. It ends
 * in showCleanedResult, which blocks the back key until the result screen is started and this
 * activity finishes.
 */
package com.alsato.boost.junkclean.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.res.R;
import com.alsato.boost.common.ColorThemeManager;
import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.alsato.boost.common.taskresult.model.StringPair;
import com.alsato.boost.common.taskresult.model.TaskResultCardConfig;
import com.alsato.boost.common.ui.UiUtils;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.common.ui.view.ColorfulBgView;
import com.alsato.boost.junkclean.JunkCleanPrefs;
import com.alsato.boost.junkclean.model.JunkGroupIndex;
import com.alsato.boost.junkclean.ui.contract.CleanJunkContract;
import com.alsato.boost.junkclean.ui.presenter.CleanJunkPresenter;
import com.alsato.boost.junkclean.ui.view.JunkCleaningView;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.util.UrlEncoder;
import com.welvelix.common.util.TransientStore;

@RequiresPresenter(CleanJunkPresenter.class)
public class CleanJunkActivity extends BaseCleanLibActivity<CleanJunkContract.Presenter>
        implements CleanJunkContract.View2 {

    private static final ThLogger logger = ThLogger.forClass(CleanJunkActivity.class);
    /**
     * Total bytes of the selected junk from the "junk_size" extra, 0 when started without
     * cleaning; both countdown stages display fractions of it.
     */
    long junkSize;
    TextView sizeTextView;
    TextView sizeUnitTextView;
    ColorfulBgView bgColorfulView;

    private JunkCleaningView junkCleaningView;
    private TextView titleTextView;
    private AnimatorSet cleaningAnimatorSet;
    private AnimatorSet resultAnimatorSet;
    private ValueAnimator okAnimator;
    private final Handler handler = new Handler();

    /**
     * Three ad placement names, used by showAds in onCreate and passed on to the result screen at
     * the end.
     */
    private TaskResultCardConfig taskResultConfig = new TaskResultCardConfig("JunkCleanTaskResultTopCard",
            "JunkCleanTaskResultEnterInterstitial", "JunkCleanTaskResultExitInterstitial");

    /**
     * Set once showCleanProgress reports cleaned junk.
     */
    boolean junkCleaned = false;
    /**
     * Set when the five-second first stage ends; with junkCleaned it decides which callback starts
     * the second stage.
     */
    boolean resultAnimationPending = false;
    /**
     * True from the start of the check-mark animation until the delayed hand-off runs, so the back
     * key cannot leave halfway through.
     */
    private boolean finishBlocked = false;

    public static void startWithJunkItems(Activity context, JunkGroupIndex junkGroupIndex) {
        Intent intent = new Intent(context, CleanJunkActivity.class);
        // The item index goes through the transient store under a fixed key instead of the intent;
        // onCreate takes it back with the same key.
        TransientStore.getInstance().put("junk_clean://selected_junk_items", junkGroupIndex);
        intent.putExtra("junk_size", junkGroupIndex.totalSize);
        context.startActivity(intent);
        // No enter/exit page transition animation
        context.overridePendingTransition(0, 0);
    }

    public static void startWithoutCleaning(Activity context) {
        Intent intent = new Intent(context, CleanJunkActivity.class);
        intent.putExtra("no_need_to_clean_junk", true);
        context.startActivity(intent);
        // No enter/exit page transition animation
        context.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_junk);

        bgColorfulView = (ColorfulBgView) findViewById(R.id.bg_colorful);
        ColorThemeManager.getInstance();
        ColorThemeManager.ColorScheme scheme = ColorThemeManager.getCriticalScheme();
        // The screen opens in the critical scheme's colour before the countdown fades it towards
        // the usage colours.
        applyStatusBarColor(scheme.secondColor);
        bgColorfulView.setColors(scheme.secondColor, scheme.secondColor);

        junkCleaningView = (JunkCleaningView) findViewById(R.id.junk_cleaning);
        sizeTextView = (TextView) findViewById(R.id.tv_size);
        sizeUnitTextView = (TextView) findViewById(R.id.tv_size_unit);
        titleTextView = (TextView) findViewById(R.id.tv_title);

        Intent intent = getIntent();
        junkSize = intent.getLongExtra("junk_size", 0);

        // Only on first creation; after recreation neither branch runs, so the clean is not
        // started a second time.
        if (savedInstanceState == null) {
            if (intent.getBooleanExtra("no_need_to_clean_junk", false)) {
                // True selects the optimized message and the primary colour instead of the cleaned
                // size.
                showCleanedResult(true);
            } else {
                JunkGroupIndex junkGroupIndex = (JunkGroupIndex)
                        TransientStore.getInstance().pop("junk_clean://selected_junk_items");
                // Hands the index to the presenter; the animation stages are then driven by the
                // View2 callbacks below.
                presenterHolder.getPresenter().startClean(junkGroupIndex);
            }
        }

        // Runs on every creation, recreation included.
        TaskResultActivity.showAds(this, taskResultConfig);
    }

    @Override
    protected void onDestroy() {
        // Each animator has its listeners cleared before being cancelled, so no end callback
        // touches views or starts the result screen once the activity is gone.
        if (junkCleaningView != null) {
            junkCleaningView.stopAnimation();
        }

        if (cleaningAnimatorSet != null) {
            cleaningAnimatorSet.removeAllListeners();
            cleaningAnimatorSet.cancel();
            cleaningAnimatorSet = null;
        }

        if (resultAnimatorSet != null) {
            resultAnimatorSet.removeAllListeners();
            resultAnimatorSet.cancel();
            resultAnimatorSet = null;
        }

        if (okAnimator != null) {
            okAnimator.removeAllListeners();
            okAnimator.cancel();
            okAnimator = null;
        }
        // Drops the hand-off posted by showCleanedResult so it cannot start the result screen
        // after destroy.
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while finishBlocked is set; otherwise the default handling finishes the
        // activity.
        if (!finishBlocked) {
            super.onBackPressed();
        }
    }

    @Override
    public final void showCleanProgress(long i) {
        // If the first stage is still running only the flag is set, and the stage's end starts the
        // second stage instead.
        junkCleaned = true;
        logger.debug("junk cleaned: " + i);
        // A repeated call after the first stage restarts the second stage, because
        // playCleanedAnimation cancels any running one.
        if (resultAnimationPending) {
            playCleanedAnimation();
        }
    }

    @Override
    public final void showCleanResult() {
        junkCleaningView.startAnimation();

        // The shown size falls linearly from the full size to 20% of it; for a junkSize of
        // 10,000,000 bytes the midpoint shows 5,000,000, formatted by UiUtils, and the stage ends
        // at 2,000,000.
        ValueAnimator sizeAnimator = ValueAnimator.ofFloat(1.0f, 0.2f);
        sizeAnimator.setInterpolator(new LinearInterpolator());
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                Pair<String, String> p = UiUtils.formatFileSize((long) (junkSize * value));
                sizeTextView.setText(p.first);
                sizeUnitTextView.setText(p.second);
            }
        });

        ColorThemeManager.getInstance();
        final ColorThemeManager.ColorScheme[] schemes = new ColorThemeManager.ColorScheme[2];
        schemes[0] = ColorThemeManager.getHighUsageScheme();
        ColorThemeManager.getInstance();
        schemes[1] = ColorThemeManager.getMediumUsageScheme();
        // ArgbEvaluator blends the colours channel by channel, so the status bar and background
        // fade smoothly from the high-usage to the medium-usage colour.
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                schemes[0].secondColor, schemes[1].secondColor);
        colorAnimator.setInterpolator(new LinearInterpolator());
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                applyStatusBarColor(value);
                bgColorfulView.setColors(value, value);
            }
        });

        // Listeners are removed first because cancelling an AnimatorSet also calls onAnimationEnd,
        // which would set resultAnimationPending too early.
        if (cleaningAnimatorSet != null) {
            cleaningAnimatorSet.removeAllListeners();
            cleaningAnimatorSet.cancel();
        }

        cleaningAnimatorSet = new AnimatorSet();
        cleaningAnimatorSet.playTogether(sizeAnimator, colorAnimator);
        // The set's duration applies to both child animators, so size and colour finish together
        // after five seconds.
        cleaningAnimatorSet.setDuration(5 * 1000);
        cleaningAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // If the clean has already been reported the second stage starts at once;
                // otherwise showCleanProgress starts it later.
                resultAnimationPending = true;
                if (junkCleaned) {
                    playCleanedAnimation();
                }
            }
        });
        cleaningAnimatorSet.start();
    }

    final void playCleanedAnimation() {
        // Continues from the 20% where the first stage stopped down to zero, for example 2,000,000
        // to 0 bytes for a 10,000,000-byte junkSize, over two seconds.
        ValueAnimator sizeAnimator = ValueAnimator.ofFloat(0.2f, 0.0f);
        sizeAnimator.setInterpolator(new LinearInterpolator());
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                float remainJunkSize = junkSize * value;

                // The float product is cut to whole bytes before formatting.
                Pair<String, String> result = UiUtils.formatFileSize((long) remainJunkSize);

                sizeTextView.setText(result.first);
                sizeUnitTextView.setText(result.second);
            }
        });

        ColorThemeManager.getInstance();
        final ColorThemeManager.ColorScheme[] schemes = new ColorThemeManager.ColorScheme[2];
        // Fades from the medium-usage colour, where the first stage ended, to the low-usage
        // colour.
        schemes[0] = ColorThemeManager.getMediumUsageScheme();
        ColorThemeManager.getInstance();
        schemes[1] = ColorThemeManager.getLowUsageScheme();
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                schemes[0].secondColor, schemes[1].secondColor);
        colorAnimator.setInterpolator(new LinearInterpolator());
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                applyStatusBarColor(value);
                bgColorfulView.setColors(value, value);
            }
        });

        // Listeners are removed before cancelling so a replaced set does not call
        // showCleanedResult.
        if (resultAnimatorSet != null) {
            resultAnimatorSet.removeAllListeners();
            resultAnimatorSet.cancel();
        }

        resultAnimatorSet = new AnimatorSet();
        resultAnimatorSet.playTogether(sizeAnimator, colorAnimator);
        resultAnimatorSet.setDuration(2 * 1000);
        resultAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Leads to the result with the cleaned-size title.
                showCleanedResult(false);
            }
        });
        resultAnimatorSet.start();
    }

    /**
     * Shared end of both paths: hides the countdown views, records the current time as the last
     * junk clean, sets the title and pops up the check mark before handing over to
     * TaskResultActivity.
     */
    private void showCleanedResult(final boolean isNoJunk) {
        junkCleaningView.stopAnimation();
        junkCleaningView.setVisibility(View.GONE);
        sizeTextView.setVisibility(View.GONE);
        sizeUnitTextView.setVisibility(View.GONE);

        JunkCleanPrefs.setLastCleanJunkTime(this, System.currentTimeMillis());

        // Built on both paths but shown and passed on only when isNoJunk is false.
        final String cleanedSizeText = getString(R.string.text_junk_cleaned_size, UrlEncoder.formatFileSize(junkSize));
        if (isNoJunk) {
            titleTextView.setText(R.string.text_memory_is_optimized);

            // With no junk no colour stage ran, so the screen switches from the critical colour
            // straight to the theme primary colour.
            int color = ContextCompat.getColor(this, R.color.th_primary);
            applyStatusBarColor(color);
            bgColorfulView.setColors(color, color);
        } else {
            titleTextView.setText(cleanedSizeText);
        }

        final ImageView okImageView = (ImageView) findViewById(R.id.iv_ok);
        okImageView.setVisibility(View.VISIBLE);

        // The check mark scales from nothing to full size over 500 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // Kept in a field so onDestroy can cancel it.
        okAnimator = valueAnimator;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                okImageView.setScaleX(value);
                okImageView.setScaleY(value);
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                finishBlocked = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Waits another 500 ms after the check mark is fully shown before moving on.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the finishing check so the flag is reset even when the
                        // hand-off is skipped.
                        finishBlocked = false;
                        if (isFinishing()) {
                            return;
                        }

                        StringPair stringPair;
                        if (isNoJunk) {
                            stringPair = (new StringPair(getString(R.string.title_junk_clean),
                                    getString(R.string.text_memory_is_optimized)));
                        } else {
                            stringPair = (new StringPair(getString(R.string.title_junk_clean), cleanedSizeText));
                        }

                        // The title and message pair, the ad config and the check-mark view all go
                        // to the result screen.
                        TaskResultActivity.start(CleanJunkActivity.this, 1, stringPair, taskResultConfig, okImageView);
                        // This activity finishes right after starting the result screen.
                        finish();
                    }
                }, 500);
            }
        });
        valueAnimator.start();
    }

    private void applyStatusBarColor(int colorPrimary) {
        // setStatusBarColor exists only from API 21, so on older devices only the background view
        // changes colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(colorPrimary);
        }
    }

    @Override
    public final Context getContext() {
        return this;
    }
}
