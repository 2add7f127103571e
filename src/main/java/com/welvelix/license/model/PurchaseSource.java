/*
 * Where a license was bought from, with a numeric code.
 */
package com.welvelix.license.model;

public enum  PurchaseSource {
    NONE(0),
    THINK_STORE(1),
    PLAY_PRO_KEY(2),
    PLAY_PRO_IAB(3);

    public int value;

    private PurchaseSource(int value) {
        this.value = value;
    }

    /**
     * Any code outside 0 to 3 falls back to NONE instead of throwing, e.g. 7 gives NONE.
     */
    public static PurchaseSource fromValue(int value) {
        switch (value) {
            case 0:
                return NONE;
            case 1:
                return THINK_STORE;
            case 2:
                return PLAY_PRO_KEY;
            case 3:
                return PLAY_PRO_IAB;
            default:
                return NONE;
        }
    }
}
