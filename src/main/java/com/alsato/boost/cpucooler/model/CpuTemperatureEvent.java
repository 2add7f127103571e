/*
 * Carries one temperature reading, which the presenter's event-bus subscriber shows on screen.
 */
package com.alsato.boost.cpucooler.model;

public final class CpuTemperatureEvent {
    public float temperature;

    public CpuTemperatureEvent(float temperature) {
        this.temperature = temperature;
    }
}
