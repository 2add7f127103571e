package com.alsato.boost.phoneboost.business;

import com.alsato.boost.phoneboost.model.AppProcess;

/**
 * Hears each app a running-apps scan finds, and may stop the scan.
 */
public interface BoostProgressListener {
    /**
     * @param totalSize the memory of the apps found so far, in bytes
     * @param appMode   true where only the apps are known, not the memory each one holds
     * @param process   the app just found
     */
    void onProgress(long totalSize, boolean appMode, AppProcess process);

    boolean isCancelled();
}
