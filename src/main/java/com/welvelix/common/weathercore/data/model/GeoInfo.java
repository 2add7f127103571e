package com.welvelix.common.weathercore.data.model;

/**
 * Where the weather is for.
 */
public class GeoInfo {
    private String city;

    public String getCity() {
        return city;
    }
}
