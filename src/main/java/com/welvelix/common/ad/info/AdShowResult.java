package com.welvelix.common.ad.info;

/**
 * The information of a ads showing result.
 */
public final class AdShowResult {
    /**
     * Indicate that should show, and ads is loaded and showed.
     */
    public boolean success;
    /**
     * Indicate ads has been showed
     */
    public boolean shown;
}
