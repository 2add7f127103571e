/*
 * Template for native ad views. bindViews finds the layout's subviews, bindAd fills them from
 * NativeAdData, and getAdViews returns them as NativeAdViews. In NativeAdView, bindAd uses the
 * fields bindViews sets, so bindViews must run first.
 */
package com.welvelix.common.ad.view;

import android.content.Context;
import android.view.ViewGroup;

import com.welvelix.common.ad.info.NativeAdViews;
import com.welvelix.common.ad.provider2.nativead.NativeAdData;

/**
 * Provide template structure for Native Ads.
 */
public abstract class TemplateAdView extends BaseAdView {

    public TemplateAdView(Context context, ViewGroup container, String placement) {
        super(context, container, placement);
    }

    public abstract void bindViews();

    public abstract void bindAd(NativeAdData nativeAdData);

    public abstract NativeAdViews getAdViews();
}
