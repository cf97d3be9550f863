/*
 * Holds the fixed command table and the starting value of each command for one device. Three
 * parallel arrays share one index: commandStrings gives the command name, dmccCommandsArray its
 * number (the index plus one), and commandData its starting value. The constructor fills
 * commandData, copying some entries from a CameraConnector. Static fields add a device name built
 * from the BarcodeScanner library's device ID, that library's version text, and small option
 * tables.
 */
package com.solvilio.dataman.sdk;

import com.lormebex.BarcodeScanner;

/**
 * Abstract, so only subclasses are instantiated. Each instance gets its own commandData, while the
 * tables and device fields are static and shared by every instance.
 */
@SuppressWarnings({"MalformedFormatString", "SpellCheckingInspection", "unused"})
abstract class CommonData {

    // Holds 1 through 112 inclusive, so dmccCommandsArray[i] is always i + 1 and lines up with
    // commandStrings[i] and commandData[i]. Its length must stay equal to both.
    static final int[] dmccCommandsArray = java.util.stream.IntStream.rangeClosed(1, 112).toArray();

    static final int[] commandGroups = {14, 34, 41, 48, 51, 79, 91};

    // Position is the only link between a name and its value. The constructor assigns commandData
    // by fixed index, so inserting or removing an entry here shifts every later name against its
    // value. There are 112 entries, matching the other two arrays.
    static final String[] commandStrings = {
            "SYMBOL.AZTECCODE",
            "SYMBOL.CODABAR",
            "SYMBOL.C11",
            "SYMBOL.C128",
            "SYMBOL.C39",
            "SYMBOL.C93",
            "SYMBOL.DATAMATRIX",
            "SYMBOL.DOTCODE",
            "SYMBOL.MAXICODE",
            "SYMBOL.MSI",
            "SYMBOL.PDF417",
            "SYMBOL.QR",
            "SYMBOL.DATABAR",
            "SYMBOL.UPC-EAN",
            "DATABAR.EXPANDED",
            "DATABAR.LIMITED",
            "DATABAR.RSS14",
            "DATABAR.RSS14STACK",
            "SYMBOL.C25",
            "SYMBOL.COOP",
            "SYMBOL.IATA",
            "SYMBOL.I2O5",
            "SYMBOL.INVERTED",
            "SYMBOL.ITF14",
            "SYMBOL.MATRIX",
            "UPC-EAN.EAN13",
            "UPC-EAN.EAN8",
            "UPC-EAN.UPC-A",
            "UPC-EAN.UPC-E",
            "UPC-EAN.UPCE1",
            "SYMBOL.POSTNET",
            "SYMBOL.PLANET",
            "SYMBOL.4STATE-IMB",
            "SYMBOL.4STATE-RMC",
            "C11.CHKCHAR-OPTION",
            "I2O5.CHKCHAR",
            "C39.CHKCHAR",
            "C39.ASCII",
            "C93.ASCII",
            "UPC-EAN.SUPPLEMENT",
            "MSI.CHKCHAR-OPTION",
// Max codesize commands
            "C11.CODESIZE",
            "C25.CODESIZE",
            "I2O5.CODESIZE",
            "C39.CODESIZE",
            "C93.CODESIZE",
            "CODABAR.CODESIZE",
            "MSI.CODESIZE",
            "DEVICE.FIRMWARE-VER",
            "DECODER.EFFORT",
            "DECODER.1D-SYMBOLORIENTATION",
            "TRIGGER.TYPE",
            "TRIGGER",
            "__DISABLED_DMCC_LIGHT.AIMER",
            "__DISABLED_DMCC_LIGHT.AIMER-TIMEOUT",
            "LIGHT.INTERNAL-ENABLE",
            "IMAGE.LOAD",
            "IMAGE.FORMAT",
            "IMAGE.QUALITY",
            "IMAGE.SIZE",
            "DATA.RESULT-TYPE",
            "CONFIG.DEFAULT",
            "DEVICE.DEFAULT",
            "DEVICE.ID",
            "DEVICE.NAME",
            "DEVICE.SERIAL-NUMBER",
            "DEVICE.TYPE",
            "FOCUS.FOCUSTIME",
            "DECODER.MAX-SCAN-TIMEOUT",
            "COM.DMCC-RESPONSE",
            "COM.DMCC-HEADER",
            "BEEP",
            "BEEP.GOOD",
            "SYMBOL.MICROPDF417",
            "MULTICODE.NUM-CODES",
            "MULTICODE.PARTIAL-RESULTS",
            "DECODER.REREAD-NOT-LAST-N",
            "MULTICODE.MAX-NUM-CODES",
            "SYMBOL.TELEPEN",
            "DECODER.THREADS-USED",
            "DECODER.TARGET-DECODING",
            "DECODER.CENTERING-WINDOW",
            "DECODER.DISPLAY-TARGET",
            "DECODER.ROI-PERCENT",
            "CAMERA.ZOOM",
            "CAMERA.ZOOM-PERCENT",
            "DECODER.REREAD-TIME",
            "SYMBOL.4STATE-AUS",
            "SYMBOL.C39-CONVERT-TO-C32",
            "DECODER.USE-CENTERING",
            "DATABAR.GROUP",
            "C25.QZ-SIZE",
            "CODABAR.QZ-SIZE",
            "I2O5.QZ-SIZE",
            "MSI.QZ-SIZE",
            "QR.MODEL2",
            "QR.MICRO",
            "TELEPEN.VERIFICATION",
            "C11.VERIFICATION",
            "C128.VERIFICATION",
            "C25.VERIFICATION",
            "C93.VERIFICATION",
            "C39.VERIFICATION",
            "CODABAR.VERIFICATION",
            "I2O5.VERIFICATION",
            "UPC-EAN.VERIFICATION",
            "MSI.VERIFICATION",
            "DATABAR.VERIFICATION",
            "TELEPEN.FORCE-NUMERIC",
            "C11.QZ-SIZE",
            "C39.QZ-SIZE",
            "C128.QZ-SIZE",
    };

    // Sized 112 to match commandStrings. The reference is final, but any element can still be
    // overwritten after construction.
    final int[] commandData;

    // The connector must be non-null. Its int fields are copied once here, so later changes to the
    // connector do not reach commandData.
    public CommonData(CameraConnector connector) {

        //  Value of each command, in the order of commandStrings
        commandData = new int[112];

        // Entries 0 to 13, the SYMBOL.* commands, hold distinct powers of two, as do the UPC-EAN
        // entries 25 to 29 (1, 2, 4, 8, 16).
        commandData[0] = 128;
        commandData[1] = 1024;
        commandData[2] = 4096;
        commandData[3] = 32;
        commandData[4] = 8;
        commandData[5] = 512;
        commandData[6] = 2;
        commandData[7] = 2048;
        commandData[8] = 16384;
        commandData[9] = 8192;
        commandData[10] = 64;
        commandData[11] = 1;
        commandData[12] = 4;
        commandData[13] = 16;
        commandData[14] = 8;
        commandData[15] = 4;
        commandData[16] = 1;
        commandData[17] = 1;
        commandData[18] = 2;
        commandData[19] = 32;
        commandData[20] = 8;
        commandData[21] = 1;
        commandData[22] = 64;
        commandData[23] = 4;
        commandData[24] = 16;
        commandData[25] = 1;
        commandData[26] = 2;
        commandData[27] = 4;
        commandData[28] = 8;
        commandData[29] = 16;
        commandData[30] = 1;
        commandData[31] = 2;
        commandData[32] = 4;
        commandData[33] = 8;
        commandData[34] = 0;
        commandData[35] = 1;
        commandData[36] = 2;
        commandData[37] = 8;
        commandData[38] = 8;
        commandData[39] = 0;
        commandData[40] = 0;
        commandData[41] = 4096;
        commandData[42] = 256;
        commandData[43] = 256;
        commandData[44] = 8;
        commandData[45] = 512;
        commandData[46] = 1024;
        commandData[47] = 8192;
        commandData[48] = 0;
        commandData[49] = 2;
        commandData[50] = 1;
        commandData[51] = connector.param_triggerType;
        // -501 is the value given to TRIGGER, IMAGE.LOAD, CONFIG.DEFAULT, DEVICE.DEFAULT,
        // DEVICE.TYPE and BEEP.
        commandData[52] = -501;
        // The disabled aimer entry is 1 for any camera mode other than 0 and 3. For example, mode
        // 2 gives 1 and mode 3 gives 0.
        commandData[53] = connector.param_cameraMode != 0 && connector.param_cameraMode != 3 ? 1 : 0;
        // Integer division truncates: a param_timeout of 2500 gives 2, and any value under 1000
        // gives 0.
        commandData[54] = connector.param_timeout / 1000;
        commandData[55] = 0;
        commandData[56] = -501;
        commandData[57] = connector.param_imageFormat;
        commandData[58] = connector.param_jpegQuality;
        commandData[59] = connector.param_imageSize;
        commandData[60] = connector.param_resultType;
        commandData[61] = -501;
        commandData[62] = -501;
        commandData[63] = 53;
        commandData[64] = 0;
        commandData[65] = 0;
        commandData[66] = -501;
        // Truncated the same way as the timeout, so 1500 becomes 1.
        commandData[67] = connector.param_focusTime / 1000;
        // MAX-SCAN-TIMEOUT copies the already derived timeout, so this line must stay after index
        // 54 is set. If it ran earlier, it would copy 0.
        commandData[68] = commandData[54];
        commandData[69] = 1;
        commandData[70] = 1;
        commandData[71] = -501;
        commandData[72] = 1;
        commandData[73] = 64;
        commandData[74] = 1;
        commandData[75] = 0;
        commandData[76] = 0;
        commandData[77] = 1;
        commandData[78] = 65536;
        commandData[79] = connector.MAX_THREADS;
        commandData[80] = 0;
        commandData[81] = 50;
        commandData[82] = 0;
        // ROI-PERCENT takes only the left field of the connector's RECT_FULL.
        commandData[83] = connector.RECT_FULL.left;
        commandData[84] = 0;
        commandData[85] = 0;
        commandData[86] = 1000;
        commandData[87] = 16;
        commandData[88] = 16;
        commandData[89] = 1;
        commandData[90] = 1;
        commandData[91] = 256;
        commandData[92] = 1024;
        commandData[93] = 256;
        commandData[94] = 8192;
        commandData[95] = 1;
        commandData[96] = 2;
        commandData[97] = 65536;
        commandData[98] = 4096;
        commandData[99] = 32;
        commandData[100] = 256;
        commandData[101] = 512;
        commandData[102] = 8;
        commandData[103] = 1024;
        commandData[104] = 256;
        commandData[105] = 16;
        commandData[106] = 8192;
        commandData[107] = 4;
        commandData[108] = 65536;
        commandData[109] = 4096;
        commandData[110] = 8;
        commandData[111] = 32;
    }

    // Built from the last six characters of the device ID, so an ID ending in 4F21A9 gives
    // MX-4F21A9. An ID shorter than six characters gives substring a negative start, which throws
    // and fails class initialization. The ID is fetched twice, once for its text and once for its
    // length.
    public static final String DEFAULT_DEVICE_NAME = "MX-"
            + BarcodeScanner.MWBgetDeviceID().substring(BarcodeScanner.MWBgetDeviceID().length() - 6);

    // A distinct String object equal to DEFAULT_DEVICE_NAME, so the two compare unequal with ==
    // even before deviceName is reassigned.
    public static String deviceName = new String(DEFAULT_DEVICE_NAME);

    // Both flags start false and, being static, hold one value shared by every instance.
    public static boolean C11_CHKCHAR_STATE;
    public static boolean MSI_CHKCHAR_STATE;

    //  Lib version
    protected static final String libVersion = BarcodeScanner.MWBgetLibVersionText();

    //  Group values
    static final int[] C11_CHKCHAR_OPTION = {1, 2};
    // In this table and the next, position and value differ: 4 sits at index 1 here and at index 0
    // in the orientation table.
    static final int[] MSI_CHKCHAR_OPTION = {1, 4, 2, 16, 8, 32};
    static final int[] DECODER_1D_SYMBOLORIENTATION = {4, 3, 2, 1};
}
