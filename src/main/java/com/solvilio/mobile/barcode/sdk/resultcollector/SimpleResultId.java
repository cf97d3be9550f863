/*
 * Names a result by its ResultType and integer id so it can serve as a key in hash sets and maps.
 * The hash is computed once at construction, and equality compares the id and the type's getValue.
 */
package com.solvilio.mobile.barcode.sdk.resultcollector;

import com.solvilio.dataman.sdk.ResultType;

public class SimpleResultId {
    private ResultType type;
    private int resultId;
    private int hashCode;

    public SimpleResultId(ResultType type, Integer resultId) {
        this.type = type;
        this.resultId = resultId;
        // A null type or resultId throws NullPointerException here; for id 5 the hash is
        // type.hashCode() ^ 5.
        this.hashCode = type.hashCode() ^ resultId.hashCode();
    }

    public boolean equals(Object aThat) {
        if (!(aThat instanceof SimpleResultId)) {
            return false;
        } else {
            SimpleResultId that = (SimpleResultId) aThat;
            return equals(that, this);
        }
    }

    public static boolean equals(SimpleResultId a, SimpleResultId b) {
        // Types match by their getValue numbers, not by reference.
        return a.resultId == b.resultId && a.type.getValue() == b.type.getValue();
    }

    public int getResultId() {
        return this.resultId;
    }

    public ResultType getType() {
        return this.type;
    }

    public final int hashCode() {
        return this.hashCode;
    }
}
