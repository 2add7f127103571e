package com.welvelix.common.weathercore.data.model;

import serialization.JsonName;

/**
 * The current conditions.
 */
public class CurrentPeriodWeatherInfo {
    @JsonName("real_feel_temperature")
    private Float realFeelTemperature;
    private float temperature;
    @JsonName("weather_id")
    private int weatherId;
    @JsonName("weather_text")
    private String weatherText;
    private WindInfo wind;
    @JsonName("relative_humidity")
    private int relativeHumidity;
    @JsonName("epoch_time")
    private long epochTime;

    public Float getRealFeelTemperature() {
        return realFeelTemperature;
    }

    public float getTemperature() {
        return temperature;
    }

    public int getWeatherId() {
        return weatherId;
    }

    public String getWeatherText() {
        return weatherText;
    }

    public WindInfo getWind() {
        return wind;
    }

    public int getRelativeHumidity() {
        return relativeHumidity;
    }

    public long getEpochTime() {
        return epochTime;
    }
}
