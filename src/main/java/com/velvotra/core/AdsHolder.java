package com.velvotra.core;

/**
 * Ads that the director has put on screen.
 */
public final class AdsHolder {

    private AdsHolder() {
    }

    /**
     * A shown ad view; release takes it off the screen and frees it.
     */
    public interface Handle {
        void release();
    }
}
