package com.solvilio.dataman.sdk;

/**
 * Image format of a live image, as "LIVEIMG.SEND" takes it.
 */
public enum ImageFormat {
    BITMAP(0),
    JPEG(1);

    private final int value;

    ImageFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
