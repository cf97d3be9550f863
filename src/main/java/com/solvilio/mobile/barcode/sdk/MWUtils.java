package com.solvilio.mobile.barcode.sdk;

abstract class MWUtils {

    // Maps a result parser to its native parser mask.
    static int mwParserMaskForParser(ReaderDevice.ResultParser parser) {
        // Keyed on ordinal, so reordering ResultParser constants changes the mask. Ordinal 0 and
        // any unlisted ordinal give 0.
        switch (parser.ordinal()) {
            case 1: return 255;
            case 2: return 8;
            case 3: return 1;
            case 4: return 16;
            case 5: return 4;
            case 6: return 2;
            case 7: return 32;
        }

        return 0;
    }
}
