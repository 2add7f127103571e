/*
 * Delivers a failure message to PromotionAppsCallback.onFailure when run; refreshPromotionApps
 * posts it to the main thread through AppHolder.runOnMainThread.
 */
package com.welvelix.common.ad.think;

final class FailureCallbackRunnable implements Runnable {
    final AppPromotionController.PromotionAppsCallback callback;
    final AppPromotionController controller;
    final String errorMessage;

    FailureCallbackRunnable(AppPromotionController appPromotionController, AppPromotionController.PromotionAppsCallback promotionAppsCallback, String str) {
        this.controller = appPromotionController;
        this.callback = promotionAppsCallback;
        this.errorMessage = str;
    }

    @Override
    public final void run() {
        // Every caller checks that callback is non-null before building this runnable.
        this.callback.onFailure(this.errorMessage);
    }
}
