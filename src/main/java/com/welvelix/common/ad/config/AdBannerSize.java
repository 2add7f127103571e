/*
 * Mutable width and height pair that the ad factories turn into a vendor-specific banner size.
 */
package com.welvelix.common.ad.config;

public final class AdBannerSize {
    public int width;
    public int height;

    public AdBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
