/*
 * Groups a wind direction and a wind speed object. Both references are null until set, so callers
 * need to check them before reading their fields.
 */
package com.welvelix.common.weathercore.data.model;

public class WindInfo {
    private WindDirectionInfo direction;
    private WindSpeedInfo speed;

    public WindDirectionInfo getDirection() {
        return this.direction;
    }

    public WindSpeedInfo getSpeed() {
        return this.speed;
    }

    public void setDirection(WindDirectionInfo direction) {
        this.direction = direction;
    }

    public void setSpeed(WindSpeedInfo speed) {
        this.speed = speed;
    }
}
