/*
 * Contract behind AdConfigManager: ad settings per placement (unit id, size, switches, intervals,
 * limits) plus stored show bookkeeping (last show time, show count, last show date).
 * PreferenceAdDataProvider implements the bookkeeping methods over AdPreferences, and
 * GtmAdDataProvider implements the settings methods through AdConfigHelper.
 */
package com.welvelix.common.ad.config;

import com.welvelix.common.ad.info.AdProviderString;

public interface AdDataProvider {

    // 广告大小 （宽高)
    AdBannerSize getAdSize(String placement, AdProviderString adProviderString);

    /**
     * 广告开关
     * true : 打开
     * false : 关闭
     */
    boolean isAdAvailable(String placement);

    /**
     * GtmAdDataProvider answers this with AdConfigHelper.getDelaySinceFreshInstall for the
     * placement.
     */
    long getMaxShowTimes(String placement);

    // 单个广告位展示间隔
    long getShowInterval(String placement);

    // 单个广告具体的 provider下个cooldown
    long getCooldown(String placement, AdProviderString mAdProviderString);

    // 单个广告位preload是否支持
    boolean isWithinDailyLimit(AdProviderString adProviderString, String placement);

    /**
     * GtmAdDataProvider returns the provider's preload timeout period from AdConfigHelper.
     */
    long getPlacementInterval(AdProviderString adProviderString);

    /**
     * GtmAdDataProvider returns AdConfigHelper.getAdMaxShowTimes for the placement and its own
     * vendor name.
     */
    long getDailyLimit(String placement);

    long getFreshInstallTime();

    // 单个广告位具体的Provider上次展示时间
    long getLastShowTime(String placement, AdProviderString adProviderString);

    // 单个广告位上次展示时间
    long getLastShowTime(String placement);

    // 取得广告初始化信息
    String getVendorConfig(String vendor);

    // 刷新禁用的广告 Vendor 列表
    void refreshDailyState();

    /**
     * GtmAdDataProvider builds these from the vendor, its own vendor name and its show limit.
     */
    AdProviderString[] getPlacements(String vendor);

    boolean isVendorEnabled(String vendor);

    boolean isWithinShowLimit(String placement, AdProviderString adProviderString);

    boolean isAdEnabled();

    /**
     * GtmAdDataProvider reports ready when ad show and click tracking is enabled for its vendor
     * name.
     */
    boolean isDataReady();

    int getShowTimes(String placement);

    String getLastShowDate(String placement);

    void setLastShowTime(String placement, long time);

    void setLastShowTime(String placement, AdProviderString adProviderString, long time);

    boolean setShowTimes(String placement, int count);

    boolean setLastShowDate(String placement, String date);

    String getVendorName();

    String getAdUnitId(String placement, AdProviderString adProviderString);
}
