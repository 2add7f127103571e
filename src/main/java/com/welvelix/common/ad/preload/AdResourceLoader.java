/*
 * Contract for a pluggable ad resource loader: loadAd reports through AdLoadCallback, and
 * loadImage fills an ImageView from a URL.
 */
package com.welvelix.common.ad.preload;

import android.widget.ImageView;

import com.welvelix.common.ad.config.AdImageType;

public interface AdResourceLoader {

    public interface AdLoadCallback {
        void onFailed();

        void onLoaded(AdImageType adImageType);
    }

    boolean loadAd(String str, AdImageType adImageType, AdLoadCallback adLoadCallback);

    void loadImage(ImageView imageView, String str);
}
