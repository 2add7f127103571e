/*
 * Process-wide entry point for ad resource loading that forwards each request to whatever
 * AdResourceLoader has been assigned. When none is assigned, requests are logged and dropped.
 */
package com.welvelix.common.ad.preload;

import android.widget.ImageView;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdImageType;

public class AdResourcePreloader {
    private static volatile AdResourcePreloader instance;
    private static ThLogger logger = ThLogger.getLogger(ThLogger.decodeString("260B3D012C0803150C0A342D021A080E0B27300902150003083A15"));
    /**
     * Null until a caller assigns it; while null, loadAd returns false without ever calling the
     * callback and loadImage leaves the view untouched.
     */
    public AdResourceLoader loader;

    /**
     * Double-checked locking over the volatile field, so only one instance is ever created.
     */
    public static AdResourcePreloader getInstance() {
        if (instance == null) {
            synchronized (AdResourcePreloader.class) {
                if (instance == null) {
                    instance = new AdResourcePreloader();
                }
            }
        }
        return instance;
    }

    private AdResourcePreloader() {
    }

    /**
     * The return value is the loader's own result, or false when no loader is set.
     */
    public final boolean loadAd(String adUrl, AdImageType adImageType, AdResourceLoader.AdLoadCallback callback) {
        if (this.loader != null) {
            return this.loader.loadAd(adUrl, adImageType, callback);
        }
        logger.debug("AdResourcePreloader not set, cancel load: " + adUrl);
        return false;
    }

    public final void loadImage(ImageView imageView, String url) {
        if (this.loader != null) {
            this.loader.loadImage(imageView, url);
        } else {
            logger.debug("AdResourcePreloader not set, cancel load: " + url);
        }
    }
}
