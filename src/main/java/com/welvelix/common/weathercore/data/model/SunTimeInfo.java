/*
 * Carries a day's sunrise and sunset twice, as long epoch values and as String forms, with plain
 * getters and setters and an explicit no-argument constructor.
 */
package com.welvelix.common.weathercore.data.model;

import serialization.JsonName;

public class SunTimeInfo {
    /**
     * The epoch fields read 0 until set. Nothing ties them to the String forms, so setting one
     * does not update the other.
     */
    @JsonName(
            "epoch_rise"
    )
    private long epochRise;
    @JsonName(
            "epoch_set"
    )
    private long epochSet;
    private String rise;
    private String set;

    public SunTimeInfo() {
    }

    public long getEpochRise() {
        return this.epochRise;
    }

    public long getEpochSet() {
        return this.epochSet;
    }

    public String getRise() {
        return this.rise;
    }

    public String getSet() {
        return this.set;
    }

    public void setEpochRise(long epochRise) {
        this.epochRise = epochRise;
    }

    public void setEpochSet(long epochSet) {
        this.epochSet = epochSet;
    }

    public void setRise(String rise) {
        this.rise = rise;
    }

    public void setSet(String set) {
        this.set = set;
    }
}
