/*
 * Places an ad view into a host container. It wraps the ad in a frame whose 3 dp padding shows a
 * highlight color when the ad's vendor is on the placement's highlight list from config.
 * providerInfo must be set before addAdView for that vendor check to apply. Subclasses add opt-out
 * handling and native data binding, and destroy empties and releases the container.
 */
package com.welvelix.common.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.common.util.ArrayUtils;
import com.welvelix.common.ad.AdConfigHelper;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.util.DensityUtils;

/**
 * @see SimpleAdView
 * @see NativeAdView
 */
public abstract class BaseAdView implements OptOutAware {
    /**
     * Set by the caller. When it is null or has no vendor name, the highlight check is skipped.
     */
    public AdProviderString providerInfo;
    String placement;
    /**
     * Applied to the ad view only when greater than 0.
     */
    private int padding = 0;
    private int highlightBackground = Color.parseColor("#ffeeeeee");
    /**
     * fallbackBackground is used only when useFallbackBackground is set, and only on the unwrapped
     * path.
     */
    private int fallbackBackground = 0;
    private boolean useFallbackBackground = false;
    private int highlightColor = Color.parseColor("#fac366");
    public Context context;
    public ViewGroup container;
    public OptOutListener optOutListener;

    public BaseAdView(Context context, ViewGroup container, String placement) {
        this.context = context;
        this.container = container;
        this.placement = placement;
    }

    /**
     * Add ads view to container.
     *
     * @param adView the ads view to add
     */
    public void addAdView(View adView) {
        // Clears the container first so it holds a single ad after each call.
        container.removeAllViews();

        String vendorName = null;
        if (providerInfo != null) {
            vendorName = providerInfo.vendorName;
        }

        // Check if should add style View to container
        ViewGroup styleView = null;
        if (!TextUtils.isEmpty(vendorName)) {
            String adsName = AdConfigManager.getInstance().getVendorName();
            String[] vendors = AdConfigHelper.getShowHighlightVendorList(placement, adsName);
            if (ArrayUtils.contains(vendors, vendorName)) {
                styleView = new FrameLayout(context);
                styleView.setBackgroundColor(highlightColor);

                // The frame's padding, converted from 3 dp to pixels, lets the highlight color
                // show as a border around the ad view.
                int stylePadding = DensityUtils.dpToPx(context, 3.0F);
                styleView.setPadding(stylePadding, stylePadding, stylePadding, stylePadding);

                ViewGroup.MarginLayoutParams adWrapParams = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Gives the ad view its own light background so it stands apart from the frame
                // color.
                adView.setBackgroundColor(highlightBackground);
                if (padding > 0) {
                    adView.setPadding(padding, padding, padding, padding);
                }
                styleView.addView(adView, adWrapParams);
            }
        }

        if (styleView != null) {
            // Add styleView
            ViewGroup.MarginLayoutParams adWrapParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(styleView, adWrapParams);
        } else {
            // Add adView
            ViewGroup.MarginLayoutParams adWrapParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (padding > 0) {
                adView.setPadding(padding, padding, padding, padding);
            }
            if (useFallbackBackground) {
                adView.setBackgroundColor(fallbackBackground);
            }
            container.addView(adView, adWrapParams);
        }
    }

    /**
     * Removes all views from the container and releases the container.
     */
    public final void destroy() {
        // The null check makes a second destroy do nothing. After destroy, addAdView would fail
        // because the container is null.
        if (container != null) {
            container.removeAllViews();
        }
        container = null;
    }
}
