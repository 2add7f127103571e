/*
 * Bundles the current conditions, the location's geo details and a list of hourly forecasts into
 * one mutable bean whose setters replace each part by reference.
 */
package com.welvelix.common.weathercore.data.model;

import java.util.ArrayList;
import java.util.List;

import serialization.JsonName;

public class RealTimeWeatherInfo {
    @JsonName("current_conditions")
    private CurrentPeriodWeatherInfo currentPeriod;
    @JsonName("geo_info")
    private GeoInfo geoInfo;
    /**
     * Defaults to an empty list, so the getter yields a non-null list until setHourlyWeathers is
     * given another value.
     */
    @JsonName("hourly_forecasts")
    private List<HourlyWeatherInfo> hourlyWeathers = new ArrayList();

    public CurrentPeriodWeatherInfo getCurrentPeriod() {
        return this.currentPeriod;
    }

    public GeoInfo getGeoInfo() {
        return this.geoInfo;
    }

    public List<HourlyWeatherInfo> getHourlyWeathers() {
        return this.hourlyWeathers;
    }

    public void setCurrentPeriod(CurrentPeriodWeatherInfo currentPeriod) {
        this.currentPeriod = currentPeriod;
    }

    public void setGeoInfo(GeoInfo geoInfo) {
        this.geoInfo = geoInfo;
    }

    public void setHourlyWeathers(List<HourlyWeatherInfo> hourlyWeathers) {
        this.hourlyWeathers = hourlyWeathers;
    }
}
