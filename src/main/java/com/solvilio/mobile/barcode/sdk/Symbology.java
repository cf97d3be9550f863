/*
 * Maps each barcode symbology to a display label and a DMCC setting key. ReaderDevice builds its
 * "GET" and "SET" symbology commands from getDMCC, and toString supplies the label for display.
 */
package com.solvilio.mobile.barcode.sdk;

public enum Symbology {

    UNKNOWN("Unknown", ""),
    DATAMATRIX("Data Matrix", "SYMBOL.DATAMATRIX"),
    QR("QR", "SYMBOL.QR"),
    C128("Code 128", "SYMBOL.C128"),
    UPC_EAN("UPC/EAN", "SYMBOL.UPC-EAN"),
    C11("Code 11", "SYMBOL.C11"),
    C39("Code 39", "SYMBOL.C39"),
    C93("Code 93", "SYMBOL.C93"),
    I2O5("Interleaved 2 of 5", "SYMBOL.I2O5"),
    CODABAR("Codabar", "SYMBOL.CODABAR"),
    EAN_UCC("EAN-UCC", "SYMBOL.EAN-UCC"),
    PHARMACODE("Pharmacode", "SYMBOL.PHARMACODE"),
    MAXICODE("MaxiCode", "SYMBOL.MAXICODE"),
    PDF417("PDF417", "SYMBOL.PDF417"),
    MICROPDF417("Micro PDF417", "SYMBOL.MICROPDF417"),
    DATABAR("Databar", "SYMBOL.DATABAR"),
    PLANET("PLANET", "SYMBOL.PLANET"),
    POSTNET("POSTNET", "SYMBOL.POSTNET"),
    FOUR_STATE_JAP("Japan Post", "SYMBOL.4STATE-JAP"),
    FOUR_STATE_AUS("Australia Post", "SYMBOL.4STATE-AUS"),
    FOUR_STATE_UPU("UPU", "SYMBOL.4STATE-UPU"),
    FOUR_STATE_IMB("IMB", "SYMBOL.4STATE-IMB"),
    VERICODE("VERICODE", "SYMBOL.VERICODE"),
    RPC("RPC", "SYMBOL.RPC"),
    MSI("MSI", "SYMBOL.MSI"),
    AZTECCODE("AztecCode", "SYMBOL.AZTECCODE"),
    DOTCODE("DotCode", "SYMBOL.DOTCODE"),
    C25("Code 25", "SYMBOL.C25"),
    C39_CONVERT_TO_C32("C39 to C32", "SYMBOL.C39-CONVERT-TO-C32"),
    OCR("OCR", "SYMBOL.OCR"),
    FOUR_STATE_RMC("RMC", "SYMBOL.4STATE-RMC"),
    TELEPEN("Telepen", "SYMBOL.TELEPEN");

    private final String name;
    private final String dmcc;

    private Symbology(String name, String dmcc) {
        this.name = name;
        this.dmcc = dmcc;
    }

    /**
     * ReaderDevice puts this key verbatim after "GET " or "SET ", so it must match the device's
     * setting name exactly; for example, C128 enabled yields "SET SYMBOL.C128 ON".
     */
    public String getDMCC() {
        return dmcc;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns the label rather than the constant name, so C128 shows as "Code 128"; use name() to
     * get the enum identifier.
     */
    @Override
    public String toString() {
        return name;
    }

}
