package com.alsato.boost.common.taskresult.model;

/**
 * The ad placements of one task result screen: the native ad card at the top, the interstitial
 * shown shortly after the screen opens ("Enter"), and the interstitial shown when it closes
 * ("Exit").
 */
public final class TaskResultCardConfig {
    public String nativeTopCardAdKey;
    public String interstitialTaskFinishAdKey;
    public String interstitialPageExitAdKey;

    public TaskResultCardConfig(String nativeTopCardAdKey, String interstitialTaskFinishAdKey,
                                String interstitialPageExitAdKey) {
        this.nativeTopCardAdKey = nativeTopCardAdKey;
        this.interstitialTaskFinishAdKey = interstitialTaskFinishAdKey;
        this.interstitialPageExitAdKey = interstitialPageExitAdKey;
    }
}
