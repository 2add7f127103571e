/*
 * The same top-card ad as its parent, but the parent's findRootView picks up the small layout
 * through this getLayoutId override.
 */
package com.alsato.boost.applockads;

import android.content.Context;
import android.view.ViewGroup;

import com.alsato.boost.res.R;

public final class AppLockTopCardSmallAd extends AppLockTopCardAd {

    public AppLockTopCardSmallAd(Context context, ViewGroup containerView, String adPresenterName) {
        super(context, containerView, adPresenterName);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.view_applock_top_card_ads_small;
    }
}
