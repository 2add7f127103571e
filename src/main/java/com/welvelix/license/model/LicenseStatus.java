/*
 * Status codes with a stable integer value, so a status can be stored as a number and read back
 * through fromValue.
 */
package com.welvelix.license.model;

public enum LicenseStatus {
    OK(1),
    PENDING(2);

    public int value;


    private LicenseStatus(int value) {
        this.value = value;
    }

    public static LicenseStatus fromValue(int value) {
        switch (value) {
            case 1:
                return OK;
            case 2:
                return PENDING;
        }
        throw new IllegalArgumentException("Unexpected LicenseStatus value, value: " + value);
    }
}
