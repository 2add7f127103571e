/*
 * One method that reports, as a boolean, whether an ad is ready.
 */
package com.welvelix.common.ad.listeners;

public interface AdReadyChecker {
    boolean isAdReady();
}
