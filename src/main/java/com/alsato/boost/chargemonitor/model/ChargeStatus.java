package com.alsato.boost.chargemonitor.model;

/**
 * How the current charge goes. Screens treat any value other than GOOD and SLOW as overcharge.
 */
public final class ChargeStatus {
    public static final int GOOD = 1;
    /**
     * Less than 1% gained per 5 minutes of charging.
     */
    public static final int SLOW = 2;
    /**
     * Still on the charger after the battery became full.
     */
    public static final int OVERCHARGE = 3;

    private ChargeStatus() {
    }
}
