package com.solvilio.dataman.sdk;

/**
 * The kinds of result a reader sends; "SET DATA.RESULT-TYPE" takes the sum of their bits.
 */
public enum ResultType {
    NONE(0),
    READ_STRING(1),
    READ_XML(2),
    XML_STATISTICS(4),
    IMAGE(8),
    IMAGE_GRAPHICS(16),
    CODE_QUALITY_DATA(32),
    TRAINING_RESULTS(64),
    XML_CONTENT(128);

    private final int value;

    ResultType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
