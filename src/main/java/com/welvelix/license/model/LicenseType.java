/*
 * License kinds, each paired with a fixed integer code; fromValue maps a code back and rejects
 * anything outside -1 to 3.
 */
package com.welvelix.license.model;

public enum LicenseType {
    Unknown(-1),
    Free(0),
    ProLifetime(1),
    ProSubs(2),
    Trial(3);

    public int value;

    private LicenseType(int value) {
        this.value = value;
    }

    public static LicenseType fromValue(int value) {
        switch (value) {
            case -1:
                return Unknown;
            case 0:
                return Free;
            case 1:
                return ProLifetime;
            case 2:
                return ProSubs;
            case 3:
                return Trial;
            default:
                throw new IllegalArgumentException("Unexpected LicenseType value, value: " + value);
        }
    }

    /**
     * Only the two paid kinds count as pro, so Trial, Free, Unknown and a null argument all give
     * false.
     */
    public static boolean isPro(LicenseType licenseType) {
        return (licenseType == ProLifetime || licenseType == ProSubs);
    }
}
