/*
 * Holds one day of forecast data as a plain mutable bean: temperature and real-feel extremes,
 * separate day and night DayWeatherInfo parts, sun and moon times, liquid and wind details, and a
 * list of air-quality entries. Each getter returns the stored value or reference, and each setter
 * overwrites it with no checks or copying. The @JsonName values pair several fields with
 * snake_case names such as local_date and max_temperature.
 */
package com.welvelix.common.weathercore.data.model;

import java.util.ArrayList;
import java.util.List;

import serialization.JsonName;

public class OneDayWeatherInfo {
    /**
     * Starts as an empty list, so getAirQualities returns a non-null list until setAirQualities
     * stores something else, null included. The getter hands out this same list, so a caller
     * adding to it changes this object.
     */
    private List<AirQualityInfo> airQualities = new ArrayList();
    /**
     * The day is described both by this long, which reads 0 until set, and by the localDate
     * String. Nothing keeps the two in step.
     */
    private long date;
    @JsonName("day")
    private DayWeatherInfo dayWeather;
    private LiquidInfo liquid;
    @JsonName("local_date")
    private String localDate;
    /**
     * The four temperature floats read 0.0f until set, so an unset value cannot be told apart from
     * a real zero degrees.
     */
    @JsonName("max_real_feel_temperature")
    private float maxRealFeelTemperature;
    @JsonName("max_temperature")
    private float maxTemperature;
    @JsonName("min_real_feel_temperature")
    private float minRealFeelTemperature;
    @JsonName("min_temperature")
    private float minTemperature;
    private MoonTimeInfo moon;
    @JsonName("night")
    private DayWeatherInfo nightWeather;
    private SunTimeInfo sun;
    private WindInfo wind;

    public List<AirQualityInfo> getAirQualities() {
        return this.airQualities;
    }

    public long getDate() {
        return this.date;
    }

    public DayWeatherInfo getDayWeather() {
        return this.dayWeather;
    }

    public LiquidInfo getLiquid() {
        return this.liquid;
    }

    public String getLocalDate() {
        return this.localDate;
    }

    public float getMaxRealFeelTemperature() {
        return this.maxRealFeelTemperature;
    }

    public float getMaxTemperature() {
        return this.maxTemperature;
    }

    public float getMinRealFeelTemperature() {
        return this.minRealFeelTemperature;
    }

    public float getMinTemperature() {
        return this.minTemperature;
    }

    public MoonTimeInfo getMoon() {
        return this.moon;
    }

    public DayWeatherInfo getNightWeather() {
        return this.nightWeather;
    }

    public SunTimeInfo getSun() {
        return this.sun;
    }

    public WindInfo getWind() {
        return this.wind;
    }

    public void setAirQualities(List<AirQualityInfo> airQualities) {
        this.airQualities = airQualities;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDayWeather(DayWeatherInfo dayWeather) {
        this.dayWeather = dayWeather;
    }

    public void setLiquid(LiquidInfo liquid) {
        this.liquid = liquid;
    }

    public void setLocalDate(String localDate) {
        this.localDate = localDate;
    }

    public void setMaxRealFeelTemperature(float maxRealFeelTemperature) {
        this.maxRealFeelTemperature = maxRealFeelTemperature;
    }

    public void setMaxTemperature(float maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public void setMinRealFeelTemperature(float minRealFeelTemperature) {
        this.minRealFeelTemperature = minRealFeelTemperature;
    }

    public void setMinTemperature(float minTemperature) {
        this.minTemperature = minTemperature;
    }

    public void setMoon(MoonTimeInfo moon) {
        this.moon = moon;
    }

    public void setNightWeather(DayWeatherInfo nightWeather) {
        this.nightWeather = nightWeather;
    }

    public void setSun(SunTimeInfo sun) {
        this.sun = sun;
    }

    public void setWind(WindInfo wind) {
        this.wind = wind;
    }
}
