/*
 * Pairs a decoded barcode result with its id and decode time. Only the symbology group can change
 * after construction.
 */
package com.solvilio.dataman.sdk;

import com.lormebex.BarcodeScanner;

final class ScanResult {

    private final int decodeTimeMillis;
    private final BarcodeScanner.MWResult result;
    private final int id;
    /**
     * Stays 0 until setSymbologyGroup is called, since the constructor leaves it unset.
     */
    private int symbologyGroup;

    ScanResult(int id, BarcodeScanner.MWResult result, int decodeTimeMillis) {
        this.id = id;
        this.result = result;
        this.decodeTimeMillis = decodeTimeMillis;
    }

    public int getDecodeTimeMillis() {
        return decodeTimeMillis;
    }

    public int getID() {
        return id;
    }

    public BarcodeScanner.MWResult getResult() {
        return result;
    }

    public int getSymbologyGroup() {
        return symbologyGroup;
    }

    public void setSymbologyGroup(int symbologyGroup) {
        this.symbologyGroup = symbologyGroup;
    }
}
