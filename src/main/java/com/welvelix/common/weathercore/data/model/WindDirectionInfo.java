/*
 * Describes wind direction as a float degree value plus an English and a localized text label. The
 * degree value reads 0.0f until set, and the three fields are independent of one another.
 */
package com.welvelix.common.weathercore.data.model;

public class WindDirectionInfo {
    private float degrees;
    private String english;
    private String localized;

    public float getDegrees() {
        return this.degrees;
    }

    public String getEnglish() {
        return this.english;
    }

    public String getLocalized() {
        return this.localized;
    }

    public void setDegrees(float degrees) {
        this.degrees = degrees;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public void setLocalized(String localized) {
        this.localized = localized;
    }
}
