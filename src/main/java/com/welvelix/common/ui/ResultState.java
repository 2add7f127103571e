package com.welvelix.common.ui;

/**
 * How a finished progress dialog ended; the value is what is saved across recreation.
 */
public enum ResultState {
    SUCCESS(0), FAILED(1), WARNING(2);

    public final int value;

    ResultState(int value) {
        this.value = value;
    }

    public static ResultState fromValue(int value) {
        for (ResultState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return SUCCESS;
    }
}
