package com.welvelix.common.weathercore.data.model;

import serialization.JsonName;

/**
 * Precipitation of a forecast day.
 */
public class LiquidInfo {
    @JsonName("rain_probability")
    private Integer rainProbability;

    public Integer getRainProbability() {
        return rainProbability;
    }
}
