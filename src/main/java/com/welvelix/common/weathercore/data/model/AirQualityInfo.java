package com.welvelix.common.weathercore.data.model;

/**
 * One air-quality reading of a forecast day.
 */
public class AirQualityInfo {
    private String name;
    private int value;
}
