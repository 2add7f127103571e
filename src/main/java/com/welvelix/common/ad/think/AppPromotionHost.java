/*
 * Values and the store-jump setting that AppPromotionController reads from the embedding app.
 */
package com.welvelix.common.ad.think;

public interface AppPromotionHost {
    String getAppVersion();

    String getProductCode();

    String getRegion();

    boolean isPlayStoreJumpDisabled();
}
