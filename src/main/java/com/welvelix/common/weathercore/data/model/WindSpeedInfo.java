/*
 * Gives a wind speed as a float value with a unit String and an int unit type, the last paired
 * with the snake_case name unit_type. The numeric fields default to zero.
 */
package com.welvelix.common.weathercore.data.model;

import serialization.JsonName;

public class WindSpeedInfo {
    private String unit;
    @JsonName("unit_type")
    private int unitType;
    private float value;

    public String getUnit() {
        return this.unit;
    }

    public int getUnitType() {
        return this.unitType;
    }

    public float getValue() {
        return this.value;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
