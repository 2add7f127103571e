/*
 * Plain holder for one native ad layout's views, filled by NativeAdView.getAdViews, including
 * which views should accept clicks.
 */
package com.welvelix.common.ad.info;

import android.view.View;
import android.view.ViewGroup;

/**
 * The information of a native ad views
 */
public final class NativeAdViews {
    public View[] clickableViews;

    public ViewGroup iconContainer;
    public View iconView;

    public ViewGroup mediaView;
    public ViewGroup adChoicesView;
    public View titleView;
    public View bodyView;
    public View callToActionView;
    public View rootView;
}
