package com.welvelix.common.weathercore.data.model;

/**
 * Moonrise and moonset of a forecast day.
 */
public class MoonTimeInfo {
    private String rise;
    private String set;
}
