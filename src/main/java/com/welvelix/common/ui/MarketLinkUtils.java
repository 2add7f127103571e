package com.welvelix.common.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.UrlEncoder;

/**
 * Links to an app's store page, with the campaign it was reached from.
 */
public final class MarketLinkUtils {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public enum MarketLinkType {
        GOOGLE_PLAY("https://play.google.com/store/apps/details?id="),
        MARKET("market://details?id=");

        final String prefix;

        MarketLinkType(String prefix) {
            this.prefix = prefix;
        }
    }

    private MarketLinkUtils() {
    }

    /** The store page of the package; the campaign values go into the install referrer. */
    public static String buildMarketUrl(MarketLinkType type, String packageName, String source, String medium, String campaign) {
        StringBuilder url = new StringBuilder(type.prefix).append(packageName);
        if (!TextUtils.isEmpty(source) || !TextUtils.isEmpty(medium) || !TextUtils.isEmpty(campaign)) {
            String referrer = "utm_source=" + UrlEncoder.nullToEmpty(source)
                    + "&utm_medium=" + UrlEncoder.nullToEmpty(medium)
                    + "&utm_campaign=" + UrlEncoder.nullToEmpty(campaign);
            url.append("&referrer=").append(Uri.encode(referrer));
        }
        return url.toString();
    }

    public static void openAppInMarket(Context context, String packageName) {
        openAppInMarket(context, packageName, null, null, null, true);
    }

    /**
     * Opens the store page, in the Play Store when it is installed and preferred, else in any
     * app that handles market links, else in a browser.
     */
    public static void openAppInMarket(Context context, String packageName, String source, String medium,
                                       String campaign, boolean preferPlayStore) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(buildMarketUrl(MarketLinkType.MARKET, packageName, source, medium, campaign)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (preferPlayStore && AndroidUtils.isPackageInstalled(context, PLAY_STORE_PACKAGE)) {
            intent.setPackage(PLAY_STORE_PACKAGE);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(buildMarketUrl(MarketLinkType.GOOGLE_PLAY, packageName, source, medium, campaign)))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
