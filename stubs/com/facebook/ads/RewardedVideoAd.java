// Stand-in for Facebook Audience Network's RewardedVideoAd (not served by any registry here): its
// loads end in no fill, so it is never loaded and never shows.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {

    public RewardedVideoAd(Context context, String placementId) {
    }
}
