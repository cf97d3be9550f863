package com.solvilio.mobile.barcode.sdk;

/**
 * The character set a read string is decoded with. AUTO leaves the choice to the decoder: an ECI
 * prefix on MX readers, else UTF-8 when the bytes are valid UTF-8 and ISO-8859-1 otherwise.
 */
public enum ReadStringEncoding {
    AUTO(null),
    UTF_8("UTF-8"),
    ISO_8859_1("ISO-8859-1"),
    SHIFT_JIS("Shift_JIS"),
    WINDOWS_1252("windows-1252");

    private final String charsetName;

    ReadStringEncoding(String charsetName) {
        this.charsetName = charsetName;
    }

    /**
     * Null for AUTO.
     */
    public String getCharsetName() {
        return charsetName;
    }
}
