/*
 * Shows the state of the current charge session: its status, charge time, percent charged and time
 * elapsed since full charge, plus an ad slot. On creation, a roughly three-second animation cycles
 * the status icon while a loading text is shown, and its end draws the real data through
 * refreshData. After that, refreshData runs on each onStart and on each ChargeStatusChangedEvent
 * received through EventBus, but is held back while the animation plays. All values are read from
 * the ChargeMonitorManager singleton and its chargeStatusData.
 */
package com.alsato.boost.chargemonitor.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.BoostManager;
import com.alsato.boost.chargemonitor.core.BatteryUtils;
import com.alsato.boost.chargemonitor.core.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.core.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.model.ChargeStatus;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.AdPresenterImpl;
import com.welvelix.common.ad.presenter.callback.SimplePresenterListener;
import com.welvelix.common.util.UrlEncoder;

import dcmobile.welvelix.launcher.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChargeMonitorActivity extends BaseCleanLibActivity {
    static final ThLogger logger = ThLogger.forClass(ChargeMonitorActivity.class);
    private View mainCard;
    AdPresenterImpl adPresenter;
    /**
     * True while the opening status animation runs; onStart and the event handler skip refreshData
     * while it is set, and the animation's end clears it and calls refreshData itself.
     */
    boolean isAnimating;
    private TextView commentView;
    TextView loadingView;
    ImageView statusIcon;
    TextView statusValueView;
    private TextView overchargeValueView;
    private TextView chargeTimeView;
    private TextView totalChargeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called with zero resources before super.onCreate so the activity opens without a window
        // transition animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_charge_monitor);

        statusIcon = findViewById(R.id.iv_charging_status);
        commentView = findViewById(R.id.tv_charging_status_comment);
        statusValueView = findViewById(R.id.tv_charging_status_value);
        loadingView = findViewById(R.id.tv_loading);
        chargeTimeView = findViewById(R.id.tv_charge_time_value);
        totalChargeView = findViewById(R.id.tv_total_charge_value);
        overchargeValueView = findViewById(R.id.tv_overcharge_value);

        mainCard = findViewById(R.id.cv_main);

        ImageView closeView = findViewById(R.id.iv_close);
        ImageView settingView = findViewById(R.id.iv_setting);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargeMonitorActivity.this, ChargeMonitorSettingActivity.class);
                startActivity(intent);
            }
        });

        ImageView launcherIv = findViewById(R.id.iv_launcher);
        BoostManager.BoostConfig config = BoostManager.getInstance().config;
        launcherIv.setImageResource(R.drawable.d3);

        // isAnimating starts false on a new instance, so this branch runs on each creation.
        if (!isAnimating) {
            isAnimating = true;
            mainCard.setVisibility(View.GONE);
            mainCard.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));

            loadingView.setVisibility(View.VISIBLE);
            statusValueView.setVisibility(View.GONE);

            // Animates from 1 to 4 linearly over 1000 ms; with a repeat count of 2 it plays three
            // times, about 3 seconds, before onAnimationEnd fires once.
            ValueAnimator repeatAnimator = ValueAnimator.ofInt(1, 4);
            repeatAnimator.setDuration(1000);
            repeatAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Animated values map to icons as 1 good, 2 slow, and 3 or 4 overcharge, so
                    // each pass steps the icon through all three states.
                    int status = (int) animation.getAnimatedValue();
                    int iconRes;
                    if (status == 1) {
                        iconRes = R.drawable.ic_charge_monitor_status_good;
                    } else if (status == 2) {
                        iconRes = R.drawable.ic_charge_monitor_status_slow;
                    } else {
                        iconRes = R.drawable.ic_charge_monitor_status_overcharge;
                    }
                    statusIcon.setImageResource(iconRes);
                }
            });
            repeatAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimating = false;
                    // Fades the real status value in to replace the loading text, then fills every
                    // field with live data.
                    Animation animation1 = AnimationUtils.loadAnimation(ChargeMonitorActivity.this, R.anim.fade_in);
                    statusValueView.startAnimation(animation1);
                    loadingView.setVisibility(View.GONE);
                    statusValueView.setVisibility(View.VISIBLE);
                    refreshData();
                }

                @Override
                public void onAnimationStart(Animator animation) {

                }
            });
            repeatAnimator.setInterpolator(new LinearInterpolator());
            repeatAnimator.setRepeatCount(2);
            repeatAnimator.start();
            mainCard.setVisibility(View.VISIBLE);

            // Charge time is shown at once; overcharge and total charge keep placeholders until
            // refreshData runs at the animation's end.
            chargeTimeView.setText(ChargeMonitorManager.getInstance(this).getChargeTimeText());
            overchargeValueView.setText("--");
            totalChargeView.setText("--");
        }

        // Any existing presenter is destroyed before a new one replaces it.
        if (adPresenter != null) {
            adPresenter.destroy(this);
        }

        // The ad container stays hidden until the presenter reports an ad event.
        final LinearLayout layout = findViewById(R.id.ll_ad_container);
        layout.setVisibility(View.GONE);

        adPresenter = AdManager.getInstance().createPresenter(this, "ChargeMonitor", layout);
        if (adPresenter == null) {
            logger.error("Create AdPresenter from AD_PRESENTER_CHARGE_MONITOR_PAGE is null");
        } else {
            // On an ad event the container is shown and the ad displayed, unless the activity is
            // finishing or onDestroy has already cleared the presenter.
            adPresenter.callback = new SimplePresenterListener() {
                @Override
                public void onAdEvent(String eventName) {
                    if (isFinishing()) {
                        return;
                    }

                    if (adPresenter != null) {
                        layout.setVisibility(View.VISIBLE);
                        adPresenter.showAd(ChargeMonitorActivity.this);
                    } else {
                        logger.debug("mAdPresenter is null");
                    }
                }

                @Override
                public void onAdLoaded() {
                    logger.debug("==> onAdError");
                }
            };
            adPresenter.loadAd(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check comes first because EventBus throws if a subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (!isAnimating) {
            refreshData();
        }
    }

    @Override
    protected void onStop() {
        // Paired with the registration in onStart, so events arrive only while the activity is
        // started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clearing the field also stops the ad callback from showing an ad, since the callback
        // checks it for null.
        if (adPresenter != null) {
            adPresenter.destroy(this);
            adPresenter = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargeStatusChanged(ChargeMonitorManager.ChargeStatusChangedEvent event) {
        // Events arriving while isPaused is set, or during the opening animation, are dropped; the
        // animation's end calls refreshData itself.
        if (isPaused) {
            return;
        }

        if (isAnimating) {
            logger.debug("Is Play animation, delay refresh data");
            return;
        }
        refreshData();
    }

    /**
     * Recomputes every field from the manager's session data on each call, so it can run any
     * number of times.
     */
    void refreshData() {
        ChargeMonitorManager manager = ChargeMonitorManager.getInstance(this);
        chargeTimeView.setText(manager.getChargeTimeText());

        String totalChargeText;
        // While charging, total charge is the current percent minus the session's starting
        // percent, so a start of 40 and a current 55 give 15%. A level equal to or below the start
        // shows 0%, and an unreadable current level shows --. Missing session data or a negative
        // start shows 0%.
        if (manager.chargeStatusData != null && manager.chargeStatusData.startBatteryPercent >= 0) {
            if (BatteryUtils.isCharging(manager.appContext)) {
                int currentPercent = BatteryUtils.getBatteryPercent(manager.appContext);
                if (currentPercent < 0) {
                    totalChargeText = "--";
                } else {
                    int chargedPercent = currentPercent - manager.chargeStatusData.startBatteryPercent;
                    totalChargeText = chargedPercent > 0 ? chargedPercent + "%" : "0%";
                }
            } else {
                // When not charging, the stamped end level is used: start 40 and end 90 shows 50%.
                // A negative end level, or one below the start, shows 0%.
                totalChargeText = manager.chargeStatusData.endBatteryPercent >= 0
                        ? Math.max(0, manager.chargeStatusData.endBatteryPercent - manager.chargeStatusData.startBatteryPercent) + "%"
                        : "0%";
            }
        } else {
            totalChargeText = "0%";
        }
        totalChargeView.setText(totalChargeText);

        // Overcharge time runs from the session's fullChargedTime to now; a stamp from 90 minutes
        // ago yields a 90-minute duration formatted by UrlEncoder.formatDuration. With no stamp, a
        // zero stamp, or a clock earlier than the stamp, the text stays 0h0m.
        String overchargeText = "0h0m";
        if (manager.chargeStatusData != null && manager.chargeStatusData.fullChargedTime > 0) {
            long overchargeDuration = System.currentTimeMillis() - manager.chargeStatusData.fullChargedTime;
            if (overchargeDuration >= 0) {
                overchargeText = UrlEncoder.formatDuration(overchargeDuration);
            }
        }
        overchargeValueView.setText(overchargeText);

        // With no session data the status falls back to GOOD; any status other than GOOD or SLOW
        // is drawn as overcharge.
        ChargeMonitorManager statusManager = ChargeMonitorManager.getInstance(this);
        int status;
        if (statusManager.chargeStatusData == null) {
            ChargeMonitorManager.LOG.warn("mChargeStatusData is null. Return Good status.");
            status = ChargeStatus.GOOD;
        } else {
            status = statusManager.chargeStatusData.status;
        }

        if (status == ChargeStatus.GOOD) {
            statusValueView.setTextColor(getResources().getColor(R.color.charge_good));
            statusIcon.setImageResource(R.drawable.ic_charge_monitor_status_good);
            statusValueView.setText(R.string.good);
            updateCommentView(false);
        } else if (status == ChargeStatus.SLOW) {
            statusValueView.setTextColor(getResources().getColor(R.color.charge_slow));
            statusIcon.setImageResource(R.drawable.ic_charge_monitor_status_slow);
            statusValueView.setText(R.string.slow);
            updateCommentView(false);
        } else {
            statusValueView.setTextColor(getResources().getColor(R.color.charge_overcharge));
            statusIcon.setImageResource(R.drawable.ic_charge_monitor_status_overcharge);
            statusValueView.setText(R.string.overcharge);
            // In the overcharge state, the comment becomes a link to enable the alert when the
            // alert is off; otherwise it shows the battery level.
            if (!ChargeMonitorPrefs.isOverchargeAlertEnabled(ChargeMonitorManager.getInstance(this).appContext)) {
                updateCommentView(true);
            } else {
                updateCommentView(false);
            }
        }
    }

    /**
     * When isEnableAlert is set, the whole comment text is one clickable span that opens the
     * settings screen with prompt_enable_overcharge_alert set to true. LinkMovementMethod is what
     * routes taps to that span. Otherwise the comment shows the current battery percent, for
     * example 85%.
     */
    private void updateCommentView(boolean isEnableAlert) {
        commentView.setVisibility(View.VISIBLE);
        if (isEnableAlert) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View tv) {
                    Intent intent = new Intent(ChargeMonitorActivity.this, ChargeMonitorSettingActivity.class);
                    intent.putExtra("prompt_enable_overcharge_alert", true);
                    startActivity(intent);
                }
            };
            String fullText = getString(R.string.enable_alert);
            SpannableString spannableString = new SpannableString(fullText);
            spannableString.setSpan(clickableSpan, 0, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            commentView.setText(spannableString);
            commentView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            int batteryPercent = BatteryUtils.getBatteryPercent(this);
            commentView.setText(getString(R.string.current_battery, batteryPercent + "%"));
        }
    }
}
