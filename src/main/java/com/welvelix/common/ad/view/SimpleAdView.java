package com.welvelix.common.ad.view;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A simple ad view that never shows the opt out view.
 */
public final class SimpleAdView extends BaseAdView {

    public SimpleAdView(Context context, ViewGroup container, String placement) {
        super(context, container, placement);
    }

    /**
     * Always false, so callers never treat this view as showing opt out.
     */
    @Override
    public final boolean isOptOutVisible() {
        return false;
    }
}
