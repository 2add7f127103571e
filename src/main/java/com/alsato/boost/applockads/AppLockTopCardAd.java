/*
 * Card ad presenter whose layout comes from getLayoutId, so subclasses can swap layouts. It keeps
 * the inflated view so that bindAd can push the ad content down by 20dp when the bound data sets
 * needTopMargin.
 */
package com.alsato.boost.applockads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsato.boost.res.R;
import com.welvelix.common.ad.provider2.nativead.NativeAdData;
import com.welvelix.common.util.DensityUtils;

public class AppLockTopCardAd extends CardAdPresenter {
    private View adView;

    public AppLockTopCardAd(Context context, ViewGroup containerView, String adPresenterName) {
        super(context, containerView, adPresenterName);
    }

    @Override
    protected final View findRootView(ViewGroup containerView) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            // Inflated without attaching, and kept in the field because bindAd looks up ad_content
            // in it, so findRootView must run before bindAd.
            adView = layoutInflater.inflate(getLayoutId(), containerView, false);
        }
        return adView;
    }

    @Override
    public final void bindAd(NativeAdData adData) {
        super.bindAd(adData);
        if (adData.needTopMargin) {
            View adContentView = adView.findViewById(R.id.ad_content);
            ViewGroup.LayoutParams lp = adContentView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).setMargins(0, DensityUtils.dpToPx(context, 20.0F), 0, 0);
                adContentView.requestLayout();
            }
        }
    }

    protected int getLayoutId() {
        return R.layout.view_applock_top_card_ads;
    }
}
