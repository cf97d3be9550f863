package com.solvilio.mobile.barcode.sdk.resultcollector;

import java.util.ArrayList;
import java.util.List;

/**
 * The simple results (read string, XML, image, graphics, ...) that belong to one read.
 */
public class ComplexResult {
    private List<SimpleResult> simpleResults = new ArrayList<>();

    public ComplexResult() {
    }

    /**
     * The live list: the collector adds to it.
     */
    public List<SimpleResult> getSimpleResults() {
        return simpleResults;
    }
}
