/*
 * Gives the NativeAdView base the views of the generic card layout, each found by id in the
 * inflated view. findRootView is the only lookup that subclasses can override, so they can inflate
 * another layout that keeps the same ids. The body text view is saved during lookup so that, once
 * the ad is added, a body that wraps past one line gets a smaller font.
 */
package com.alsato.boost.applockads;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.res.R;
import com.welvelix.common.ad.view.NativeAdView;
import com.welvelix.common.ui.view.AreaClickableButton;
import com.welvelix.common.ui.view.FlashButton;
import com.welvelix.common.util.DensityUtils;

public class CardAdPresenter extends NativeAdView {
    /**
     * Package-private so AdPresenterFactory can clear it right after construction.
     */
    boolean showAdFlag = true;
    private TextView promotionTextView;

    public CardAdPresenter(Context context, ViewGroup containerView, String adPresenterName) {
        super(context, containerView, adPresenterName);
    }

    @Override
    protected View findRootView(ViewGroup containerView) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View adView = null;
        if (layoutInflater != null) {
            adView = layoutInflater.inflate(R.layout.view_native_ads_card, containerView, false);
        }
        return adView;
    }

    @Override
    protected final View findAdFlagTextView(View adView) {
        return adView.findViewById(R.id.v_ad_flag);
    }

    @Override
    protected final ViewGroup findMediaContainer(View adView) {
        return adView.findViewById(R.id.fl_cover_view_container);
    }

    @Override
    protected final ImageView findIconView(View adView) {
        return adView.findViewById(R.id.iv_app_icon);
    }

    @Override
    protected final TextView findTitleView(View adView) {
        return adView.findViewById(R.id.tv_display_name);
    }

    @Override
    protected final TextView findBodyView(View adView) {
        // Cached because addAdView reads it later, and it stays null until this lookup runs.
        promotionTextView = adView.findViewById(R.id.tv_promotion_text);
        return promotionTextView;
    }

    @Override
    protected final Button findCtaButton(View adView) {
        Button button = adView.findViewById(R.id.btn_primary);
        // Only a FlashButton gets the flash effect, and any other button is returned unchanged.
        if (button instanceof FlashButton) {
            FlashButton flashButton = (FlashButton) button;
            flashButton.setFlashEnabled(true);
        }
        return button;
    }

    @Override
    protected final ImageView findAdFlagView(View adView) {
        return adView.findViewById(R.id.iv_ad_choice);
    }

    @Override
    protected final ViewGroup findAdChoicesContainer(View adView) {
        return adView.findViewById(R.id.fl_ad_choice_container);
    }

    @Override
    protected final ViewGroup findIconContainer(View adView) {
        return adView.findViewById(R.id.fl_icon);
    }

    @Override
    protected final boolean isOptOutEnabled() {
        return showAdFlag;
    }

    @Override
    public final void addAdView(View adView) {
        super.addAdView(adView);

        // Posted because getLineCount reports 0 until the text has been laid out. The no-argument
        // Handler binds to the calling thread's Looper, so addAdView must run on a thread that has
        // one, such as the main thread.
        new Handler().post(new Runnable() {
            @Override
            public final void run() {
                // Example: a body that wraps to two lines gets a 2dp top margin and 11sp text,
                // while a single line keeps the layout's values.
                if (promotionTextView != null && promotionTextView.getLineCount() > 1) {
                    ViewGroup.LayoutParams lp = promotionTextView.getLayoutParams();
                    if (lp instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) lp).topMargin = DensityUtils.dpToPx(context, 2.0F);
                    }
                    promotionTextView.setTextSize(11);
                    promotionTextView.requestLayout();
                }
            }
        });
    }

    @Override
    protected final View findOptOutView(View adView) {
        // The cast throws ClassCastException if the view with this id is not an
        // AreaClickableButton.
        return (AreaClickableButton) adView.findViewById(R.id.iv_ad_close);
    }
}
