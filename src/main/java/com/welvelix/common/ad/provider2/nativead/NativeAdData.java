package com.welvelix.common.ad.provider2.nativead;

import android.graphics.drawable.Drawable;

/**
 * The assets of one loaded native ad, as a provider fills them and a NativeAdView binds them.
 */
public class NativeAdData {
    public String iconUrl;
    public String title;
    /**
     * Shown under the title; fallbackBody is shown when this is empty.
     */
    public String body;
    public String fallbackBody;
    public String callToAction;

    /**
     * The ad flag (ad choices) shows only when this is set and adFlagClickUrl is not empty. Its
     * icon is adChoiceResId, else adChoiceUrl, else adChoiceIcon.
     */
    public boolean adFlagVisible;
    public String adFlagClickUrl;
    public int adChoiceResId;
    public String adChoiceUrl;
    public Drawable adChoiceIcon;

    /**
     * The app lock top card then puts a 20 dp margin above its content.
     */
    public boolean needTopMargin;
}
