package com.welvelix.common.ad.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.util.ArrayUtils;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdConfigHelper;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.info.NativeAdViews;
import com.welvelix.common.ad.preload.AdResourcePreloader;
import com.welvelix.common.ad.provider2.nativead.NativeAdData;

/**
 * The base class for a native ads view and target for data binding.
 */
public abstract class NativeAdView extends TemplateAdView {
    private static final ThLogger logger = ThLogger.getLogger(ThLogger.decodeString("250E1C011106020E190A253B371A060C0A093A0902"));
    private ImageView iconView;
    private TextView titleView;
    private TextView bodyView;
    private Button ctaButton;
    private View optOutView;
    private View rootView;
    private ImageView adFlagView;
    private ViewGroup mediaContainer;
    private ViewGroup adChoicesContainer;
    private ViewGroup iconContainer;

    public NativeAdView(Context context, ViewGroup container, String placement) {
        super(context, container, placement);
    }

    /**
     * Find the subviews of the ad view.
     */
    @Override
    public final void bindViews() {
        // Only findRootView gets the container. Every other finder gets the root view, so this
        // must come first.
        rootView = findRootView(container);
        if (rootView == null) {
            throw new NullPointerException("RootView should not be null");
        }

        // This view is only checked for presence; it is not kept.
        View adFlagTextView = findAdFlagTextView(rootView);
        if (adFlagTextView == null) {
            throw new NullPointerException("AdFlagTextView should not be null");
        }

        // Media, body, opt out, ad flag image, ad choices and icon containers are not checked
        // here. Of these, bindAd and getAdViews handle null only for the media container, opt out
        // view and ad flag image.
        mediaContainer = findMediaContainer(rootView);

        iconView = findIconView(rootView);
        if (iconView == null) {
            throw new NullPointerException("IconImageView should not be null");
        }

        titleView = findTitleView(rootView);
        if (titleView == null) {
            throw new NullPointerException("NameTextView should not be null");
        }

        bodyView = findBodyView(rootView);

        ctaButton = findCtaButton(rootView);
        if (ctaButton == null) {
            throw new NullPointerException("ActionButton should not be null");
        }

        optOutView = findOptOutView(rootView);

        adFlagView = findAdFlagView(rootView);
        adChoicesContainer = findAdChoicesContainer(rootView);
        iconContainer = findIconContainer(rootView);
    }

    /**
     * Find the ad flag TextView from the rootView and return.
     *
     * @param rootView It must not be null.
     * @return The ad flag TextView
     */
    protected abstract View findAdFlagTextView(View rootView);

    /**
     * Find the root view of the ad view.
     *
     * @param container The container used to inflate ad view.
     * @return The subview of given container.
     */
    protected abstract View findRootView(ViewGroup container);

    /**
     * Find the media container.
     *
     * @param rootView The rootView returned by {@link #findRootView(ViewGroup)}.
     */
    protected abstract ViewGroup findMediaContainer(View rootView);

    /**
     * Find the opt out view.
     *
     * @param rootView The rootView returned by {@link #findRootView(ViewGroup)}.
     */
    protected abstract View findOptOutView(View rootView);

    /**
     * Find the title view. It must not return null.
     *
     * @param rootView The rootView returned by {@link #findRootView(ViewGroup)}.
     */
    protected abstract TextView findTitleView(View rootView);

    /**
     * Find the body view.
     *
     * @param rootView The rootView returned by {@link #findRootView(ViewGroup)}.
     */
    protected abstract TextView findBodyView(View rootView);

    /**
     * Find the call to action button. It must not return null.
     *
     * @param rootView The rootView returned by {@link #findRootView(ViewGroup)}.
     */
    protected abstract Button findCtaButton(View rootView);

    /**
     * Find the icon view. It must not return null.
     *
     * @param rootView The rootView returned by {@link #findRootView(ViewGroup)}.
     */
    protected abstract ImageView findIconView(View rootView);

    /**
     * Find the ad flag image view.
     *
     * @param rootView The rootView returned by {@link #findRootView(ViewGroup)}.
     */
    protected abstract ImageView findAdFlagView(View rootView);

    /**
     * Find the ad choices container.
     *
     * @param rootView The rootView returned by {@link #findRootView(ViewGroup)}.
     */
    protected abstract ViewGroup findAdChoicesContainer(View rootView);

    /**
     * Find the icon container.
     *
     * @param rootView The rootView returned by {@link #findRootView(ViewGroup)}.
     */
    protected abstract ViewGroup findIconContainer(View rootView);

    /**
     * Bind data with views.
     *
     * @param data Native ads data
     */
    @Override
    public void bindAd(final NativeAdData data) {
        // The ad flag is shown only when adFlagVisible is set and the click URL is non-empty.
        if (adFlagView != null) {
            if (data.adFlagVisible && !TextUtils.isEmpty(data.adFlagClickUrl)) {
                adFlagView.setVisibility(View.VISIBLE);

                adFlagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The URL is read from data at click time, not at binding time, so it may
                        // have changed since.
                        if (data.adFlagClickUrl == null) {
                            logger.warn("No adFlagClickUrl");
                            return;
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(data.adFlagClickUrl));
                        // Starting an activity from a non-Activity context requires this flag, and
                        // context is not guaranteed to be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            // When no app can open the URL, the error is logged and the click is
                            // ignored.
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            logger.error("Exception when open url", e);
                        }
                    }
                });

                // Icon source order is resource id, then URL, then drawable. With none of these,
                // the flag is hidden, but its click listener stays attached.
                if (data.adChoiceResId != 0) {
                    adFlagView.setImageResource(data.adChoiceResId);
                } else if (!TextUtils.isEmpty(data.adChoiceUrl)) {
                    AdResourcePreloader.getInstance().loadImage(adFlagView, data.adChoiceUrl);
                } else if (data.adChoiceIcon != null) {
                    adFlagView.setImageDrawable(data.adChoiceIcon);
                } else {
                    logger.warn("No adChoice res id or adChoiceIcon url");
                    adFlagView.setVisibility(View.GONE);
                }
            } else {
                adFlagView.setVisibility(View.GONE);
            }
        }

        if (optOutView != null) {
            // When disabled, the view is only hidden. A listener attached by an earlier bind stays
            // in place.
            if (isOptOutEnabled()) {
                optOutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // optOutListener is read at click time, so it may be set after binding.
                        if (optOutListener != null) {
                            optOutListener.onOptOutClicked();
                        }
                    }
                });
                optOutView.setClickable(true);
                optOutView.setVisibility(View.VISIBLE);
            } else {
                optOutView.setVisibility(View.GONE);
            }
        }

        // Only a null URL hides the icon container. An empty URL still shows it and is passed to
        // the loader.
        if (data.iconUrl == null) {
            iconContainer.setVisibility(View.GONE);
        } else {
            iconContainer.setVisibility(View.VISIBLE);
            AdResourcePreloader.getInstance().loadImage(iconView, data.iconUrl);
        }

        titleView.setText(data.title);

        // body takes precedence over fallbackBody. When both are empty, the body view is hidden.
        if (!TextUtils.isEmpty(data.body)) {
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(data.body);
        } else if (!TextUtils.isEmpty(data.fallbackBody)) {
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(data.fallbackBody);
        } else {
            bodyView.setVisibility(View.GONE);
        }

        // An empty call to action hides the button, which makes getAdViews fall back to the root
        // view as the only clickable view.
        if (!TextUtils.isEmpty(data.callToAction)) {
            ctaButton.setText(data.callToAction);
            ctaButton.setVisibility(View.VISIBLE);
        } else {
            ctaButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final NativeAdViews getAdViews() {
        // Call this after bindViews and bindAd, because the clickable views depend on the button
        // visibility that bindAd sets.
        NativeAdViews nativeAdViews = new NativeAdViews();
        nativeAdViews.titleView = titleView;
        nativeAdViews.bodyView = bodyView;
        nativeAdViews.iconView = iconView;
        nativeAdViews.callToActionView = ctaButton;
        nativeAdViews.rootView = rootView;
        nativeAdViews.mediaView = mediaContainer;
        nativeAdViews.adChoicesView = adChoicesContainer;
        nativeAdViews.iconContainer = iconContainer;

        // With a visible button, vendors on the placement's only-button-clickable list get just
        // the button. All others get the button, the icon container and the media container when
        // it exists.
        if (ctaButton.getVisibility() == View.VISIBLE) {
            boolean overWritten = false;

            // Check if Only button is clickable
            String vendorName = null;
            if (providerInfo != null) {
                vendorName = providerInfo.vendorName;
            }
            // Without a vendor name there is no config lookup, and the default clickable set is
            // used.
            if (!TextUtils.isEmpty(vendorName)) {
                String adsName = AdConfigManager.getInstance().getVendorName();
                String[] vendors = AdConfigHelper.getOnlyButtonClickableVendorList(placement, adsName);
                if (ArrayUtils.contains(vendors, vendorName)) {
                    nativeAdViews.clickableViews = new View[]{ctaButton};
                    overWritten = true;
                }
            }
            if (!overWritten) {
                if (mediaContainer == null) {
                    nativeAdViews.clickableViews = new View[]{ctaButton, iconContainer};
                } else {
                    nativeAdViews.clickableViews = new View[]{ctaButton, iconContainer, mediaContainer};
                }
            }
        } else {
            // Root view is clickable when the action button is hidden.
            nativeAdViews.clickableViews = new View[]{rootView};
        }
        return nativeAdViews;
    }

    /**
     * Whether the opt out feature is enabled.
     */
    protected abstract boolean isOptOutEnabled();

    @Override
    public final boolean isOptOutVisible() {
        // False before bindViews, and when the layout has no opt out view.
        return optOutView != null && optOutView.getVisibility() == View.VISIBLE;
    }
}
