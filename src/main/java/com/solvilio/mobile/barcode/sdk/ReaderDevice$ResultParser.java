package com.solvilio.mobile.barcode.sdk;

/**
 * toString gives the display name. The description states which symbologies must be enabled for
 * the parser to work, and is empty when there is no requirement.
 */
public enum ReaderDevice$ResultParser {
    NONE("None", ""),
    AUTO("Automatically detect and parse", ""),
    AAMVA("AAMVA", ""),
    GS1("GS1", "Requires QR, 128, Data Matrix or Databar to be enabled"),
    HIBC("HIBC", "Requires Data Matrix to be enabled"),
    ISBT128("ISBT 128", "Requires 128 and Data matrix to be enabled, No FIN remote look-up"),
    IUID("IUID", "Requires Data Matrix to be enabled"),
    SCM("Structured Carrier Message (SCM)", "Used predominantly by UPS. Requires MaxiCode to be enabled.");
    
    private String description;
    private String name;

    private ReaderDevice$ResultParser(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Returns the display name, so valueOf(toString()) fails for most constants. For example,
     * ISBT128 prints "ISBT 128".
     */
    public String toString() {
        return this.name;
    }
}
