/*
 * Registers a vendor named Think with the ad factory base class and turns a placement id into a
 * provider object; setListener stores the host on the shared AppPromotionController instance that
 * both providers also use.
 */
package com.welvelix.common.ad.think;

import android.content.Context;

import com.welvelix.common.ad.AdProviderFactory2;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.provider2.AdProvider;
import com.welvelix.common.ad.think.provider.AppWallProvider;
import com.welvelix.common.ad.think.provider.NativeProvider;

public final class ThinkAdNetwork extends AdProviderFactory2 {

    public static void setListener(Context context, AppPromotionHost appPromotionHost) {
        AppPromotionController.getInstance(context).host = appPromotionHost;
    }

    public ThinkAdNetwork() {
        super("Think");
    }

    @Override
    public boolean initVendor(Context context) {
        return true;
    }

    @Override
    public AdProvider createPresenter(Context context, String unitTag, AdProviderString providerString) {
        switch (providerString.placementId) {
            case "Native":
                return new NativeProvider(context, providerString);
            case "AppWall":
                return new AppWallProvider(context, providerString);
            default:
                return null;
        }
    }
}
