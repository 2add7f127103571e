/*
 * Screen that runs one cool-down: on first creation it asks the presenter to start, and the
 * presenter then drives it through the View2 callbacks. showCoolingDown starts the scan animation.
 * animateTemperatureDrop fades the background and status bar from the critical to the normal
 * scheme color over 4000 ms, while showTemperatureOk switches to the normal color at once. Both
 * end in showResult, which scales in a check mark, ignores back presses until the hand-off, and
 * after a further 500 ms opens TaskResultActivity and finishes.
 */
package com.alsato.boost.cpucooler.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.common.ColorThemeManager;
import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.alsato.boost.common.taskresult.model.StringPair;
import com.alsato.boost.common.taskresult.model.TaskResultCardConfig;
import com.alsato.boost.common.ui.UiUtils;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.common.ui.view.ColorfulBgView;
import com.alsato.boost.cpucooler.ui.contract.CpuCoolerContract;
import com.alsato.boost.cpucooler.ui.presenter.CpuCoolerPresenter;
import com.alsato.boost.cpucooler.ui.view.CpuCoolingDownView;
import com.alsato.boost.feature.business.FeatureUsageController;
import com.alsato.boost.res.R;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;

@RequiresPresenter(CpuCoolerPresenter.class)
public class CpuCoolerActivity extends BaseCleanLibActivity<CpuCoolerContract.Presenter> implements CpuCoolerContract.View2 {

    private ColorfulBgView bgColorfulView;
    private TextView titleView;
    private CpuCoolingDownView coolingDownView;
    private TextView temperatureView;
    /**
     * Ad placement names for the top card and the enter and exit interstitials; the same object
     * goes to showAds in onCreate and to TaskResultActivity.start in showResult.
     */
    private TaskResultCardConfig taskResultConfig = new TaskResultCardConfig("CpuCoolerTaskResultTopCard",
            "CpuCoolerTaskResultEnterInterstitial", "CpuCoolerTaskResultExitInterstitial");
    /**
     * True from the check mark's pop-in start until 500 ms after it ends; while true,
     * onBackPressed does nothing.
     */
    private boolean animationRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler);

        // On API 21 and above, setStatusBarColor only takes effect once the window draws the
        // system bar backgrounds.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        bgColorfulView = (ColorfulBgView) findViewById(R.id.bg_colorful);
        titleView = (TextView) findViewById(R.id.tv_title);
        coolingDownView = (CpuCoolingDownView) findViewById(R.id.cool_down_anim);
        temperatureView = (TextView) findViewById(R.id.tv_temperature);

        // The screen starts in the critical scheme color, which is the same color
        // animateTemperatureDrop later fades from.
        ColorThemeManager.ColorScheme scheme = ColorThemeManager.getInstance().getCriticalScheme();
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(scheme.secondColor);
        }
        // Both gradient stops get the same color, so the background is a flat fill.
        bgColorfulView.setColors(scheme.secondColor, scheme.secondColor);

        // A recreated activity (for example after rotation) has a non-null bundle, so it does not
        // request a second cool-down.
        if (savedInstanceState == null) {
            // 开始降温
            presenterHolder.getPresenter().startCoolDown();
        }

        TaskResultActivity.showAds(this, taskResultConfig);

        FeatureUsageController.getInstance(this).onFeatureUsed(2);
    }

    @Override
    protected void onDestroy() {
        // Stops the scan animation so it does not outlive the screen; the check covers an onCreate
        // that ended before the view lookup.
        if (coolingDownView != null) {
            coolingDownView.cancelScanAnimation();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the result animation and its delay run, so they cannot
        // cut off the hand-off to TaskResultActivity.
        if (!animationRunning) {
            super.onBackPressed();
        }
    }

    @Override
    public final void showTemperature(float temperature) {
        temperatureView.setText(UiUtils.formatTemperature(this, temperature));
    }

    @Override
    public final void showCoolingDown() {
        titleView.setText(R.string.cooling_down);
        // Keeps running until showResult or onDestroy cancels it.
        coolingDownView.startScanAnimation();
    }

    /**
     * The temperature argument is only the value showResult formats as the drop amount; the color
     * fade itself does not depend on it.
     */
    @Override
    public final void animateTemperatureDrop(final float temperature) {
        // ArgbEvaluator interpolates each ARGB channel separately, so the in-between frames are
        // true blends of the two colors rather than of their integer values.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                ColorThemeManager.getInstance().getCriticalScheme().secondColor,
                ColorThemeManager.getInstance().getNormalScheme().secondColor);
        colorAnimation.setDuration(4000);
        colorAnimation.setInterpolator(new LinearInterpolator());
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int color = (Integer) animator.getAnimatedValue();
                if (Build.VERSION.SDK_INT >= 21) {
                    getWindow().setStatusBarColor(color);
                }
                bgColorfulView.setColors(color, color);
            }
        });

        // The result is shown only after the full 4000 ms fade has finished.
        colorAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showResult(false, temperature);
            }
        });
        colorAnimation.start();
    }

    @Override
    public final void showTemperatureOk() {
        // This path skips the fade: the color jumps straight to the normal scheme, and no
        // cool-down task is involved.
        int color = ColorThemeManager.getInstance().getNormalScheme().secondColor;
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(color);
        }
        bgColorfulView.setColors(color, color);
        // The 0 is never read, because the already branch does not format a temperature.
        showResult(true, 0);
    }

    /**
     * already is true for the OK state and false after a drop; temperature is read only when
     * already is false.
     */
    private void showResult(boolean already, float temperature) {
        coolingDownView.cancelScanAnimation();
        coolingDownView.setVisibility(View.GONE);
        final String resultText;
        long animDuration;
        // A drop keeps the temperature visible and pops the check mark in 500 ms; the OK state
        // hides the temperature and takes 700 ms.
        if (!already) {
            String tempDropValue = UiUtils.formatTemperatureDelta(this, temperature);
            resultText = getString(R.string.text_temperature_dropped, tempDropValue);
            animDuration = 500;
        } else {
            resultText = getString(R.string.text_temperature_is_ok);
            temperatureView.setVisibility(View.GONE);
            animDuration = 700;
        }

        titleView.setText(resultText);

        final ImageView okView = (ImageView) findViewById(R.id.iv_ok);
        okView.setVisibility(View.VISIBLE);
        // Scales the check mark from nothing to full size on both axes.
        ValueAnimator animation = ValueAnimator.ofFloat(0.0f, 1.0f);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                okView.setScaleX(value);
                okView.setScaleY(value);
            }
        });

        animation.setDuration(animDuration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Back presses are ignored from the first frame of the pop-in.
                animationRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Waits 500 ms after the pop-in ends before leaving, so the finished check mark
                // stays on screen briefly.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the finishing check, so it is reset even when
                        // the hand-off is skipped.
                        animationRunning = false;
                        // Skips the launch when the activity is already closing.
                        if (isFinishing()) {
                            return;
                        }

                        StringPair firstPhase = new StringPair(
                                getString(R.string.title_cpu_cooler),
                                resultText);
                        // Passes the title and result text as the first phase, along with the ad
                        // config used in onCreate and the check-mark view.
                        TaskResultActivity.start(
                                CpuCoolerActivity.this,
                                3,
                                firstPhase, taskResultConfig, okView);
                        // Closes this screen once the result page has been started, so it does not
                        // stay in the back stack.
                        finish();
                    }
                }, 500);
            }
        });
        animation.start();
    }

    @Override
    public final Context getContext() {
        // Lets the presenter build the prefs and the temperature task from this activity's
        // context.
        return this;
    }
}
