/*
 * Pairs a day and a night String for a weather background image; both are null until their setters
 * run.
 */
package com.welvelix.common.weathercore.data.model;

public class WeatherBackgroundImageInfo {
    private String day;
    private String night;

    public String getDay() {
        return this.day;
    }

    public String getNight() {
        return this.night;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setNight(String night) {
        this.night = night;
    }
}
