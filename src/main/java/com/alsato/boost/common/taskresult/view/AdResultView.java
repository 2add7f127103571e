/*
 * Result card that shows an ad in its container instead of static content. bindView hides the
 * card, drops any earlier presenter, creates one for the result's placement and starts loading it.
 * The card becomes visible only once the presenter reports an ad event or a shown ad, and
 * unbindView destroys the presenter. setData must run before bindView, or bindView throws.
 */
package com.alsato.boost.common.taskresult.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alsato.boost.BoostManager;
import com.alsato.boost.res.R;
import com.alsato.boost.common.taskresult.model.AdResult;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.callback.SimplePresenterListener;
import com.welvelix.common.ad.presenter.AdPresenterImpl;
import com.welvelix.common.ThLogger;

public class AdResultView extends BaseResultCard<AdResult> {
    static final ThLogger logger = ThLogger.forClass(AdResultView.class);

    private ViewGroup adContainer;
    private View removeAdsView;

    /**
     * Presenter for the current bind; bindView replaces it and unbindView destroys it.
     */
    AdPresenterImpl adPresenter;

    Context context;

    public AdResultView(Context context) {
        super(context);
        this.context = context;

        View view = View.inflate(this.context, R.layout.view_task_result_ads_card_view, null);

        adContainer = view.findViewById(R.id.v_ad_container);
        removeAdsView = view.findViewById(R.id.remove_ads_view);

        removeAdsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The remove-ads entry starts hidden, and bindView keeps it hidden.
        removeAdsView.setVisibility(View.GONE);

        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void unbindView() {
        if (adPresenter != null) {
            adPresenter.destroy(context);
        }
    }

    @Override
    public void bindView() {
        // Kept hidden until an ad is ready, so a card with no ad takes no space.
        setVisibility(View.GONE);

        // Destroys the presenter from an earlier bind before a new one is created, so rebinding
        // does not leave two loaders attached to the same container.
        if (adPresenter != null) {
            adPresenter.destroy(context);
        }

        AdResult adResult = getData();
        if (adResult == null) {
            throw new IllegalStateException("Data isn't set.");
        }

        BoostManager.BoostConfig config = BoostManager.getInstance().config;
        removeAdsView.setVisibility(View.GONE);

        AdManager am = AdManager.getInstance();
        adPresenter = am.createPresenter(context, adResult.adPlacement, adContainer);
        // createPresenter may return null; then nothing loads and the card stays hidden.
        if (adPresenter != null) {
            adPresenter.callback = new SimplePresenterListener() {
                @Override
                public void onAdLoaded() {
                    // The presenter reports a failed load through onAdLoaded().
                    logger.debug("==> onAdError");
                }

                @Override
                public void onAdEvent(String adType) {
                    // Skips showing the ad when the hosting activity is already finishing.
                    if (context instanceof Activity && ((Activity) context).isFinishing()) {
                        return;
                    }

                    if (adPresenter != null) {
                        AdResultView.this.setVisibility(View.VISIBLE);
                        adPresenter.showAd(context);
                    } else {
                        logger.debug("mAdPresenter is null");
                    }
                }

                @Override
                public void onAdShown() {
                    setVisibility(View.VISIBLE);
                }
            };

            // Loading starts only after the callback is assigned, so the events it raises reach
            // this listener.
            adPresenter.loadAd(context);
        }
    }
}
