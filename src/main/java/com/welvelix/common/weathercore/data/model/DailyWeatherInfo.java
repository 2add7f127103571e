package com.welvelix.common.weathercore.data.model;

import java.util.ArrayList;
import java.util.List;

import serialization.JsonName;

/**
 * The daily forecast: one entry a day.
 */
public class DailyWeatherInfo {
    @JsonName("daily_forecasts")
    private List<OneDayWeatherInfo> dayWeathers = new ArrayList<>();

    public List<OneDayWeatherInfo> getDayWeathers() {
        return dayWeathers;
    }

    public void setDayWeathers(List<OneDayWeatherInfo> dayWeathers) {
        this.dayWeathers = dayWeathers;
    }
}
