/*
 * Adds an opened callback to AdLoadedListener's failed-load callback.
 */
package com.welvelix.common.ad.listeners;

public interface AdOpenListener extends AdLoadedListener {

    void onAdOpened();
}
