package com.welvelix.common.weathercore.data.model;

import serialization.JsonName;

/**
 * The combined reply: real-time conditions, the daily forecast and the background images.
 */
public class CombinedWeatherInfo {
    @JsonName("real_time")
    public RealTimeWeatherInfo realTimeWeatherInfo;
    @JsonName("daily")
    public DailyWeatherInfo dailyWeatherInfo;
    @JsonName("background_image")
    public WeatherBackgroundImageInfo weatherBackgroundImageInfo;

    public RealTimeWeatherInfo getRealTimeWeatherInfo() {
        return realTimeWeatherInfo;
    }

    public DailyWeatherInfo getDailyWeatherInfo() {
        return dailyWeatherInfo;
    }

    public WeatherBackgroundImageInfo getWeatherBackgroundImageInfo() {
        return weatherBackgroundImageInfo;
    }
}
