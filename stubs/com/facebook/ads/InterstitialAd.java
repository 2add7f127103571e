// Stand-in for Facebook Audience Network's InterstitialAd (not served by any registry here): its
// loads end in no fill, so it is never loaded and never shows.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {

    public InterstitialAd(Context context, String placementId) {
    }
}
