package com.solvilio.dataman.sdk;

/**
 * Size of a live image: the number of times the full frame is halved.
 */
public enum ImageSize {
    FULL(0),
    HALF(1),
    QUARTER(2),
    EIGHTH(3);

    private final int value;

    ImageSize(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
