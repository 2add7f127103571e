package com.alsato.boost.chargemonitor.model;

/**
 * One charging session, from power connected to power disconnected. Times are wall-clock
 * milliseconds, 0 while unknown; percents are -1 while unknown.
 */
public final class ChargeStatusData {
    public long startTime;
    public long endTime;
    /**
     * When the battery first read 100% in this session.
     */
    public long fullChargedTime;
    /**
     * The power source at the start (BatteryManager.BATTERY_PLUGGED_*), 0 when none was seen.
     */
    public int chargeType;
    public int startBatteryPercent = -1;
    public int endBatteryPercent = -1;
    public int status = ChargeStatus.GOOD;
}
