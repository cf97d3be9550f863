package com.solvilio.dataman.sdk;

/**
 * JPEG quality (0 to 100) of a live image.
 */
public enum ImageQuality {
    LOW(30),
    MEDIUM(60),
    HIGH(90);

    private final int value;

    ImageQuality(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
