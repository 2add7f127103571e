/*
 * Holds today's weather as a mutable bean shaped much like OneDayWeatherInfo: temperature and
 * real-feel extremes, day and night DayWeatherInfo parts, sun and moon times and air-quality
 * entries, but no liquid or wind fields. Getters return stored values or references unchanged, and
 * setters overwrite them without checks.
 */
package com.welvelix.common.weathercore.data.model;

import java.util.ArrayList;
import java.util.List;

import serialization.JsonName;

public class TodayWeatherInfo {
    /**
     * Begins as an empty list, so getAirQualities is non-null until a setter call replaces it.
     * Callers get this same list, not a copy.
     */
    private List<AirQualityInfo> airQualities = new ArrayList();
    /**
     * The day appears both as this long, which is 0 until set, and as the localDate String.
     * Nothing keeps the two in step.
     */
    private long date;
    private DayWeatherInfo day;
    @JsonName("local_date")
    private String localDate;
    /**
     * These floats are 0.0f until set, so a missing temperature looks the same as zero degrees.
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
    private DayWeatherInfo night;
    private SunTimeInfo sun;

    public List<AirQualityInfo> getAirQualities() {
        return this.airQualities;
    }

    public long getDate() {
        return this.date;
    }

    public DayWeatherInfo getDay() {
        return this.day;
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

    public DayWeatherInfo getNight() {
        return this.night;
    }

    public SunTimeInfo getSun() {
        return this.sun;
    }

    public void setAirQualities(List<AirQualityInfo> airQualities) {
        this.airQualities = airQualities;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDay(DayWeatherInfo day) {
        this.day = day;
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

    public void setNight(DayWeatherInfo night) {
        this.night = night;
    }

    public void setSun(SunTimeInfo sun) {
        this.sun = sun;
    }
}
