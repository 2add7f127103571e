// Stand-in for Facebook Audience Network's NativeAd (not served by any registry here): its loads
// end in no fill, so it never has assets.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        AdError.noFill(this, listener);
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdChoicesLinkUrl() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public boolean isAdInvalidated() {
        return true;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    @Override
    public void destroy() {
    }

    public static final class Image {
        private Image() {
        }
    }
}
