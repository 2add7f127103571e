/*
 * Runs the one-tap memory boost screen. On a fresh create, and again on each new intent, it hides
 * the previous result, asks the presenter to start cleaning, and rebuilds a sized ad slot. The
 * presenter either reports that there is nothing to do through showAlreadyHealthy, or calls
 * startBoostAnimation and later setCleanResult. When the boosting view reports that it has
 * finished, the values stored by setCleanResult are rendered, so that call has to arrive before
 * onBoostingFinished. Both result paths end by scaling the check icon in.
 */
package com.alsato.boost.shortcutboost.ui.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.BoostManager;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.reminder.business.ReminderManager;
import com.alsato.boost.phoneboost.ui.view.PhoneBoostingView;
import com.alsato.boost.resources.R;
import com.alsato.boost.shortcutboost.ui.contract.ShortcutBoostContract;
import com.alsato.boost.shortcutboost.ui.presenter.ShortcutBoostPresenter;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.AdPresenterImpl;
import com.welvelix.common.ad.presenter.callback.SimplePresenterListener;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.util.DensityUtils;
import com.welvelix.common.util.UrlEncoder;

@RequiresPresenter(ShortcutBoostPresenter.class)
public class ShortcutBoostActivity extends BaseCleanLibActivity<ShortcutBoostContract.ShortcutBoostPresenterContract>
        implements PhoneBoostingView.BoostingListener, ShortcutBoostContract.ShortcutBoostViewContract
{
    static final ThLogger LOG = ThLogger.forClass(ShortcutBoostActivity.class);

    private PhoneBoostingView mPhoneBoostingView;
    private ImageView mOkIcon;
    private View mResultView;
    private View mFreedMemoryView;
    private View mAlreadyHealthyView;
    private TextView mResultText;

    /**
     * Scan results are held here between setCleanResult and onBoostingFinished. If the finish
     * callback arrives first, these defaults make the screen show a formatted size of 0.
     */
    private boolean mShowAppCount = false;
    private long mFreedSize = 0;
    private int mAppCount = 0;
    /**
     * Replaced on every loadAd and destroyed in onDestroy. The ad callback reads this field at
     * event time, not the instance it was created with.
     */
    AdPresenterImpl mAdPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Passing 0 for both animations makes the screen appear without a transition.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_shortcut_boost);

        mPhoneBoostingView = findViewById(R.id.phone_boosting);
        mOkIcon = findViewById(R.id.iv_ok);
        mResultView = findViewById(R.id.ll_result_view);
        mResultText = findViewById(R.id.tv_result);
        mFreedMemoryView = findViewById(R.id.ll_freed_memory);
        mAlreadyHealthyView = findViewById(R.id.tv_already_healthy);

        ImageView ivLogo = findViewById(R.id.iv_logo);
        BoostManager.BoostConfig boostConfig = BoostManager.getInstance().config;
        ivLogo.setImageResource(R.drawable.d3);

        ImageView closeImage = findViewById(R.id.btn_close);
        closeImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        mPhoneBoostingView.setPhoneBoostingViewListener(this);


        // Preloads the "OneTapBoost" placement before loadAd creates a presenter for that same
        // placement.
        AdManager.getInstance().preloadAd(this, "OneTapBoost");

        // Runs only on a fresh start. After a recreation with saved state, neither a new clean nor
        // a new ad load is started here.
        if (savedInstanceState == null) {
            loadAd();
        }

        ReminderManager.getInstance(this).dismissNotification(1);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Restarts the whole flow: a new clean plus a new ad presenter. The contents of the intent
        // are not read.
        loadAd();
    }


    /**
     * Hides the previous result, starts a clean through the presenter, then destroys any earlier
     * ad presenter before building a new one in a container sized for the screen.
     */
    private void loadAd()
    {
        mResultView.setVisibility(View.GONE);
        getPresenter().startClean();


        if (mAdPresenter != null) {
            mAdPresenter.destroy(this);
        }

        final LinearLayout llAdContainer = findViewById(R.id.ll_ad_container);
        // The container stays transparent until an ad event arrives; only "Native" events switch
        // it to the content background.
        llAdContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Max content width is 420dp, min is 360dp
        int widthPx = displayMetrics.widthPixels;
        int maxWidthPx = DensityUtils.dpToPx(this, 420);
        int minWidthPx = DensityUtils.dpToPx(this, 360);
        // Clamps the width to the 360–420 dp range. For example, at 2 px per dp the range is
        // 720–840 px, so a 1080 px wide screen gets 840.
        if (widthPx < minWidthPx) {
            widthPx = minWidthPx;
        } else if (widthPx > maxWidthPx) {
            widthPx = maxWidthPx;
        }

        // The height is a 16:9 area for the width minus 10 dp, plus a fixed 113 dp. At 2 px per dp
        // and 840 px wide: (840−20)*9/16 = 461 with integer division, plus 226, gives 687.
        int heightPx = (widthPx - DensityUtils.dpToPx(this, 10)) * 9 / 16
                + DensityUtils.dpToPx(this, 32 + 64 + 16 + 1);
        ViewGroup.LayoutParams params = llAdContainer.getLayoutParams();
        params.width = widthPx;
        params.height = heightPx;
        llAdContainer.requestLayout();

        mAdPresenter = AdManager.getInstance().createPresenter(this, "OneTapBoost", llAdContainer);

        // With no presenter there is no callback, so the container is never made visible.
        if (mAdPresenter == null) {
            LOG.error("Create AdPresenter from AD_PRESENTER_ONE_TAP_BOOST is null");
            return;
        }
        mAdPresenter.callback = new SimplePresenterListener() {
            @Override
            public void onAdLoaded() {
                LOG.error("onAdError");
            }

            @Override
            public void onAdEvent(String s) {
                // Once the activity is finishing, no views are touched.
                if (isFinishing()) {
                    return;
                }

                if (mAdPresenter != null) {
                    llAdContainer.setVisibility(View.VISIBLE);

                    // llAdContainer 设置内容背景
                    if ("Native".equals(s)) {
                        llAdContainer.setBackgroundColor(getResources().getColor(R.color.th_content_bg));
                    }

                    mAdPresenter.showAd(ShortcutBoostActivity.this);

                    LOG.debug("llAdContainer width: " + DensityUtils.pxToDp(ShortcutBoostActivity.this, llAdContainer.getWidth()) +
                            ", height: " + DensityUtils.pxToDp(ShortcutBoostActivity.this, llAdContainer.getHeight()));
                } else {
                    LOG.debug("mAdPresenter is null");
                }
            }
        };
        // Loading starts only after the callback is assigned, so early events still reach it.
        mAdPresenter.loadAd(this);
    }

    @Override
    protected void onDestroy()
    {
        // Stops the boosting animation before releasing the ad and calling into the base class
        // teardown.
        mPhoneBoostingView.stopBoosting();
        if (mAdPresenter != null) {
            mAdPresenter.destroy(this);
            mAdPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void startBoostAnimation()
    {
        mPhoneBoostingView.startBoosting();
    }

    @Override
    public void setCleanResult(boolean showAppCount, long freedSize, int appCount)
    {
        mShowAppCount = showAppCount;
        mFreedSize = freedSize;
        mAppCount = appCount;
    }

    @Override
    public void showAlreadyHealthy()
    {
        mResultView.setVisibility(View.VISIBLE);
        mFreedMemoryView.setVisibility(View.GONE);
        mAlreadyHealthyView.setVisibility(View.VISIBLE);
        animateOkIcon();
    }

    @Override
    public void onBoostingFinished()
    {
        // The app count is shown only when the flag is set and the count is positive. For example,
        // showAppCount true with appCount 0 falls back to the freed byte size formatted by
        // formatFileSize.
        if (mShowAppCount && mAppCount > 0) {
            mResultText.setText(getResources().getQuantityString(R.plurals.apps_count, mAppCount, mAppCount));
        } else {
            mResultText.setText(UrlEncoder.formatFileSize(mFreedSize));
        }

        mResultView.setVisibility(View.VISIBLE);
        mFreedMemoryView.setVisibility(View.VISIBLE);
        mAlreadyHealthyView.setVisibility(View.GONE);
        animateOkIcon();
    }

    private void animateOkIcon()
    {
        // Animates from 0 to 1 over 500 ms, growing the icon from invisible to full size on both
        // axes.
        ValueAnimator okAnim = ValueAnimator.ofFloat(0, 1f);
        okAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float value = (Float) animation.getAnimatedValue();
                mOkIcon.setScaleX(value);
                mOkIcon.setScaleY(value);
            }
        });
        okAnim.setDuration(500);
        okAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        okAnim.start();
    }

    @Override
    public Context getContext()
    {
        // The presenter uses this context for PhoneBoostManager, the scan task and BoostTimeStore.
        return this;
    }
}
