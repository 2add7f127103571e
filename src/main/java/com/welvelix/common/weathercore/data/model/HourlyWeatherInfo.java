package com.welvelix.common.weathercore.data.model;

import serialization.JsonName;

/**
 * One hour of the hourly forecast.
 */
public class HourlyWeatherInfo {
    @JsonName("epoch_time")
    private long epochTime;
    private float temperature;
    @JsonName("weather_id")
    private int weatherId;

    public long getEpochTime() {
        return epochTime;
    }

    public float getTemperature() {
        return temperature;
    }

    public int getWeatherId() {
        return weatherId;
    }
}
