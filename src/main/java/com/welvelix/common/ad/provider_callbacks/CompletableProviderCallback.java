/*
 * Closable callback plus a completion event, fired by Facebook rewarded video.
 */
package com.welvelix.common.ad.provider_callbacks;

public interface CompletableProviderCallback extends ClosableProviderCallback {

    void onAdCompleted();
}
