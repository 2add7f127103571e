package com.welvelix.common.weathercore.data.model;

import serialization.JsonName;

/**
 * The weather of the day or night half of a forecast day.
 */
public class DayWeatherInfo {
    @JsonName("weather_id")
    private int weatherId;
    @JsonName("weather_text")
    private String weatherText;

    public int getWeatherId() {
        return weatherId;
    }

    public String getWeatherText() {
        return weatherText;
    }
}
