package com.welvelix.common.ad.config;

/**
 * 广告图片类型。包括应用图标和封面图。
 */
public enum AdImageType {
    /**
     * 应用图标
     */
    AdIcon,
    /**
     * 封面图
     */
    AdCoverImage
}
