/*
 * Adds shown and closed callbacks to AdLoadedListener's failed-load callback.
 */
package com.welvelix.common.ad.listeners;

public interface AdShowListener extends AdLoadedListener {

    void onAdShown();

    void onAdClosed();
}
