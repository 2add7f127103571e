/*
 * Full-screen result page that boosts a given set of processes, animates while it runs, shows the
 * freed amount, then closes itself after a countdown. start passes the mode flag in the intent and
 * parks the process collection in TransientStore; onCreate pops it on first creation and hands it
 * to the presenter. The presenter drives onScanStarted, onScanProgress and, through the boosting
 * view, onBoostingFinished. The overflow menu can turn the countdown off and offer to disable auto
 * boost through DisableAutoBoostDialogFragment. An ad sized from the screen width is loaded into a
 * container below.
 */
package com.alsato.boost.autoboost.ui.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.autoboost.business.AutoBoostSettings;
import com.alsato.boost.autoboost.ui.contract.AutoBoostContract;
import com.alsato.boost.autoboost.ui.presenter.AutoBoostPresenter;
import com.alsato.boost.autoboost.ui.view.CountDownCloseButton;
import com.alsato.boost.autoboost.ui.view.CountDownStarter;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.reminder.business.ReminderManager;
import com.alsato.boost.phoneboost.model.AppProcess;
import com.alsato.boost.phoneboost.ui.view.PhoneBoostingView;
import com.alsato.boost.res.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.AdPresenterImpl;
import com.welvelix.common.ad.presenter.callback.SimplePresenterListener;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.util.DensityUtils;
import com.welvelix.common.util.TransientStore;
import com.welvelix.common.util.UrlEncoder;

import java.util.Collection;

@RequiresPresenter(value = AutoBoostPresenter.class)
public class AutoBoostActivity extends BaseCleanLibActivity<AutoBoostContract.ScanPresenter> implements PopupMenu.OnMenuItemClickListener, AutoBoostContract.ScanView, CountDownCloseButton.OnCountDownFinishedListener, PhoneBoostingView.BoostingListener {
    static final ThLogger LOG = ThLogger.forClass(AutoBoostActivity.class);
    /**
     * Intent extra key for the mode flag; the process collection travels under AUTO_BOOST_APPS
     * through TransientStore instead of the intent.
     */
    private static final String AUTO_BOOST_IS_APP_MODE = "auto_boost://is_app_mode";
    private static final String AUTO_BOOST_APPS = "auto_boost://apps";
    private PhoneBoostingView phoneBoostingView;
    private CountDownCloseButton countDownCloseButton;
    private ImageView okIcon;
    private TextView resultText;
    private TextView freeText;
    /**
     * Cleared from the menu; onBoostingFinished and onCountDownFinished both check it, so the page
     * then stays open until closed by hand.
     */
    private boolean countDownEnabled = true;
    private ImageView moreIcon;
    private ImageView closeIcon;
    PopupMenu pm;
    private boolean isAppMode;
    /**
     * Totals kept from the latest onScanProgress, read only when onBoostingFinished builds the
     * result text.
     */
    private long memorySize = 0;
    private int appCount = 0;
    AdPresenterImpl adPresenter;

    /**
     * The collection is stored before startActivity, so it is waiting when onCreate pops it.
     */
    public static void start(Activity activity, boolean isAppMode, Collection<AppProcess> processes) {
        Intent intent = new Intent(activity, AutoBoostActivity.class);
        intent.putExtra(AUTO_BOOST_IS_APP_MODE, isAppMode);
        TransientStore.getInstance().put(AUTO_BOOST_APPS, processes);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Zero animation ids drop the enter transition.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_auto_boost);

        moreIcon = ((ImageView) findViewById(R.id.iv_more));
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pm.show();
            }
        });
        phoneBoostingView = ((PhoneBoostingView) findViewById(R.id.phone_boosting));
        okIcon = ((ImageView) findViewById(R.id.iv_ok));
        freeText = ((TextView) findViewById(R.id.tv_free));
        resultText = ((TextView) findViewById(R.id.tv_result));
        countDownCloseButton = ((CountDownCloseButton) findViewById(R.id.btn_countdown_close));
        closeIcon = ((ImageView) findViewById(R.id.btn_close));

        pm = new PopupMenu(this, moreIcon);
        pm.inflate(R.menu.disable_optimize_menu);
        pm.setOnMenuItemClickListener(this);

        phoneBoostingView.setPhoneBoostingViewListener(this);
        countDownCloseButton.setCountDownCloseButtonListener(this);

        countDownCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Only on first creation: after a recreation the stored collection has already been
        // popped, so boosting and ad loading are not started again.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            isAppMode = intent.getBooleanExtra(AUTO_BOOST_IS_APP_MODE, false);
            //noinspection unchecked
            Collection<AppProcess> processes = (Collection<AppProcess>) TransientStore.getInstance().pop(AUTO_BOOST_APPS);
            getPresenter().startBoosting(processes);

            // Releases any presenter already held before a new one replaces it.
            if (adPresenter != null) {
                adPresenter.destroy(this);
            }
            final LinearLayout adContainer = (LinearLayout) findViewById(R.id.ll_ad_container);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The width is clamped to 360–420 dp, and the height is a 16:9 area for the width less
            // 10 dp, plus 113 dp. At density 3 with 1080 px: the clamp range is 1080–1260, so
            // width stays 1080 and height is (1080 − 30) × 9 / 16 + 339 = 590 + 339 = 929 px.
            int deviceWidth = displayMetrics.widthPixels;
            int maxWidth = DensityUtils.dpToPx(this, 420);
            int minWidth = DensityUtils.dpToPx(this, 360);
            if (deviceWidth < minWidth) {
                deviceWidth = minWidth;
            } else if (deviceWidth > maxWidth) {
                deviceWidth = maxWidth;
            }
            int deviceHeight = ((deviceWidth - DensityUtils.dpToPx(this, 10)) * 9 / 16) + DensityUtils.dpToPx(this, 113);
            ViewGroup.LayoutParams lp = adContainer.getLayoutParams();
            lp.width = deviceWidth;
            lp.height = deviceHeight;
            adContainer.requestLayout();
            // Transparent until an ad event arrives, so the sized container shows nothing while
            // empty.
            adContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
            adPresenter = AdManager.getInstance().createPresenter(this, "AutoBoost", adContainer);
            if (adPresenter == null) {
                LOG.error("Create AdPresenter from AD_PRESENTER_AUTO_BOOST is null");
            } else {
                // Events that arrive after the page is finishing are ignored. Otherwise the
                // container is shown and the ad displayed, and a "Native" event also gets the
                // content background colour.
                adPresenter.callback = new SimplePresenterListener() {
                    @Override
                    public void onAdEvent(String event) {
                        if (isFinishing()) {
                            return;
                        }
                        if (adPresenter != null) {
                            adContainer.setVisibility(View.VISIBLE);
                            if ("Native".equals(event)) {
                                adContainer.setBackgroundColor(getResources().getColor(R.color.th_content_bg));
                            }
                            adPresenter.showAd(AutoBoostActivity.this);
                        } else {
                            LOG.debug("mAdPresenter is null");
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        LOG.error("onAdError");
                    }
                };
                adPresenter.loadAd(this);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // If the countdown button is still invisible, boosting has not finished, so clearing the
        // flag stops it from ever appearing; otherwise the running countdown is cancelled and
        // hidden. Either way the plain close icon takes its place and the disable dialog opens.
        if (item.getItemId() == R.id.disable) {
            if (countDownCloseButton.getVisibility() == View.INVISIBLE) {
                countDownEnabled = false;
                LOG.debug("Do not startAnimation CountDown");
            } else {
                LOG.debug("Stop CountDown");
                countDownEnabled = false;
                countDownCloseButton.cancelCountDown();
                countDownCloseButton.setVisibility(View.INVISIBLE);
            }
            closeIcon.setVisibility(View.VISIBLE);
            DisableAutoBoostDialogFragment.newInstance().show(getSupportFragmentManager(), "DisableAutoBoostDialogFragment");
        }
        // Returns true for every item, so clicks are consumed even when the id is not the disable
        // item.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the boosting animation, the countdown, the popup and the ad so none of them
        // outlive the activity.
        phoneBoostingView.stopBoosting();
        countDownCloseButton.cancelCountDown();
        if (pm != null) {
            pm.dismiss();
            pm = null;
        }
        if (adPresenter != null) {
            adPresenter.destroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void onScanStarted() {
        phoneBoostingView.startBoosting();
    }

    @Override
    public void onScanProgress(long totalSize, int appCount) {
        // Also dismisses the reminder notification with id 1, since a boost is now under way.
        memorySize = totalSize;
        this.appCount = appCount;
        ReminderManager.getInstance(this).dismissNotification(1);
    }

    @Override
    public void onBoostingFinished() {
        resultText.setVisibility(View.VISIBLE);

        // App mode with a positive count shows a plural count, for example 3 through
        // R.plurals.apps_count; otherwise, including app mode with zero apps, it shows memorySize
        // formatted as a file size.
        if (isAppMode && appCount > 0) {
            resultText.setText(getResources().getQuantityString(R.plurals.apps_count, appCount, appCount));
        } else {
            resultText.setText(UrlEncoder.formatFileSize(memorySize));
        }

        freeText.setVisibility(View.VISIBLE);
        okIcon.setVisibility(View.VISIBLE);

        // Grows the check icon from nothing to full size over 500 ms.
        ValueAnimator okIconScaleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        okIconScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                okIcon.setScaleX(scale);
                okIcon.setScaleY(scale);
            }
        });
        okIconScaleAnimator.setDuration(500);
        okIconScaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        okIconScaleAnimator.start();

        // CountDownStarter is posted to the button rather than run at once, so it runs on a later
        // pass of the UI thread, after the button has been made visible.
        if (countDownEnabled) {
            countDownCloseButton.setVisibility(View.VISIBLE);
            countDownCloseButton.post(new CountDownStarter(countDownCloseButton));
        }
    }

    @Override
    public void onCountDownFinished() {
        LOG.debug("CountDownButton onClose");
        // Checked again because the menu may clear the flag after the countdown has begun.
        if (countDownEnabled) {
            finish();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Confirmation dialog: the negative button, labelled disable, turns auto boost off and sends a
     * "disable_auto_boost" event from "AutoBoostPage"; the positive "not now" button has no
     * listener and only dismisses.
     */
    public static final class DisableAutoBoostDialogFragment extends ThemedDialogFragment<AutoBoostActivity> {
        public static DisableAutoBoostDialogFragment newInstance() {
            return new DisableAutoBoostDialogFragment();
        }

        @Override
        public void onStart() {
            super.onStart();

            // Nothing to style once the fragment is detached from its context.
            if (getContext() == null) {
                return;
            }

            // 对话框取消按钮
            AlertDialog alertDialog = (AlertDialog) getDialog();
            // The button can be fetched here because onStart runs after the dialog has been shown
            // and its buttons created.
            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.th_text_gray));
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Builder builder = new Builder(getActivity())
                    .setTitle(R.string.title_auto_boost);
            // The description is put straight into the builder's comment field, built from the
            // builder's own context.
            builder.comment = builder.context.getString(R.string.desc_disable_auto_boost);
            return builder
                    .setNegativeButton(R.string.disable, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The click can come after the fragment has lost its activity, and the
                            // settings write needs one.
                            if (getActivity() == null) {
                                return;
                            }
                            AutoBoostSettings.setAutoBoostEnabled(getActivity(), false);
                            AnalyticsManager.getInstance().sendEvent("disable_auto_boost", new AnalyticsManager.ParamBuilder().put("where", "AutoBoostPage").params);
                        }
                    }).setPositiveButton(R.string.not_now, (DialogInterface.OnClickListener) null)
                    .create();
        }
    }
}
