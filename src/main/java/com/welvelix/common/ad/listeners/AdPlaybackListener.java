/*
 * Extends AdOpenListener with callbacks for when an ad is displayed and dismissed.
 */
package com.welvelix.common.ad.listeners;

public interface AdPlaybackListener extends AdOpenListener {

    void onAdDisplayed();

    void onAdDismissed();
}
