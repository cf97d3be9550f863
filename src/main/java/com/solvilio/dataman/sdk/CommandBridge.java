/*
 * Turns text requests (operation word, command name, string arguments) into calls on per-command
 * CameraCommands objects and returns a status code or result as a string. The constructor fills a
 * name-to-object map from index-aligned arrays inherited from CommonData, so index i of each array
 * describes one command. run() codes the operation, rejects unsupported, unknown or read-only
 * commands, casts up to three arguments to ints, then handles device name, result type and C11/MSI
 * checksum inline or delegates to the mapped object. resetSDK clears active codes through
 * BarcodeScanner and reapplies stored defaults from index 34 onward.
 */
package com.solvilio.dataman.sdk;

import com.lormebex.BarcodeScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class that implements all the basic functionality of the library:<br>
 * Linking command [String] - object [CameraCommands],<br>
 * Resetting parameters for all the commands to their default values,<br>
 * Running SDK commands received as strings (through parser) and returning data as strings:<br>
 * how to parse, what kind of operation, how many and what arguments, how to return data result.<br>
 */
final class CommandBridge extends CommonData {

    /**
     * Connector shared by every CameraCommands built in the constructor; resetSDK and run also
     * read and write its fields directly (vibrateOnDecode, partialView, param_resultType,
     * param_resultTypeArray).
     */
    private CameraConnector cameraConnector;

    /**
     * Integer forms of the first three arguments of the current run call. Each is -1 when the
     * argument is absent, null or failed to parse, so a literal "-1" argument looks the same as no
     * argument, which matters for the SET check that refuses arg1_cast == -1 with "102".
     */
    int arg1_cast, arg2_cast, arg3_cast;
    /**
     * Length of the parameters array for the current call, counting null entries and any entries
     * past the third that are never parsed; 0 when parameters is null. It is passed unchanged as
     * the last argument of CameraCommands.run.
     */
    int arg_count;
    /**
     * Operation code for the current call: 3 for plain execution (empty string), 1 for GET, 2 for
     * SET. It stays 0 when the operation word is not recognised, and resetSDK passes 2 to the
     * command objects directly without touching this field.
     */
    int operation;

    /**
     * Raw map from command name to its CameraCommands object, so every get needs a cast. run()
     * uses containsKey to validate names before looking one up; if commandStrings held a name
     * twice, the later put would replace the earlier object and only one of them would be
     * reachable.
     */
    HashMap commandStringToObjectLink = new HashMap<String, Object>();

    /**
     * Number of map entries the constructor builds (indexes 0 to 111) and the upper bound of the
     * resetSDK loops. Adding a command means adding a put in the constructor, raising this count,
     * and making sure commandStrings, dmccCommandsArray and commandData have an entry at the new
     * index.
     */
    public final int implementedCommands = 112;

    /**
     * Builds one CameraCommands per index, each sharing the connector and keyed by
     * commandStrings[i]. Rows call different CameraCommands constructors, chosen by the types and
     * positions of their arguments (some put commandData[i] third, some fourth, some pass ints
     * instead of booleans), so reordering a row's arguments can change which constructor it binds
     * to. Entries 34 and 40 are also fetched by index in run for the C11 and MSI checksum routes,
     * so their positions must stay fixed.
     */
    public CommandBridge(CameraConnector cameraConnector) {
        // The superclass is built first with the same connector; the arrays indexed below are
        // inherited from CommonData.
        super(cameraConnector);

        // Entry 0 passes the parameter and every later entry passes this field; after this
        // assignment both refer to the same connector.
        this.cameraConnector = cameraConnector;
        //0
        commandStringToObjectLink.put(commandStrings[0],
                new CameraCommands(cameraConnector, dmccCommandsArray[0], commandData[0], 0, true, false, false, 0));
        //1
        commandStringToObjectLink.put(commandStrings[1],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[1], commandData[1], 0, true, false, false, 0));
        //2
        commandStringToObjectLink.put(commandStrings[2],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[2], commandData[2], 0, true, false, false, 0));
        //3
        commandStringToObjectLink.put(commandStrings[3],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[3], commandData[3], 0, true, false, false, 0));
        //4
        commandStringToObjectLink.put(commandStrings[4],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[4], commandData[4], 0, true, false, false, 0));
        //5
        commandStringToObjectLink.put(commandStrings[5],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[5], commandData[5], 0, true, false, false, 0));
        //6
        commandStringToObjectLink.put(commandStrings[6],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[6], commandData[6], 0, true, false, false, 0));
        //7
        commandStringToObjectLink.put(commandStrings[7],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[7], commandData[7], 0, true, false, false, 0));
        //8
        commandStringToObjectLink.put(commandStrings[8],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[8], commandData[8], 0, true, false, false, 0));
        //9
        commandStringToObjectLink.put(commandStrings[9],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[9], commandData[9], 0, true, false, false, 0));
        //10
        commandStringToObjectLink.put(commandStrings[10],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[10], commandData[10], 1, true, false, false, 0));
        //11
        commandStringToObjectLink.put(commandStrings[11],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[11], commandData[11], 0, true, false, false, 0));
        //12
        commandStringToObjectLink.put(commandStrings[12],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[12], commandData[12], 5, true, false, false, 0));
        //13
        commandStringToObjectLink.put(commandStrings[13],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[13], commandData[13], 15, true, false, false, 0));
        //14
        commandStringToObjectLink.put(commandStrings[14],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[14], 4, commandData[14], true, false, false, 0));
        //15
        commandStringToObjectLink.put(commandStrings[15],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[15], 4, commandData[15], true, false, false, 0));
        //16
        commandStringToObjectLink.put(commandStrings[16],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[16], 4, commandData[16], true, false, false, 0));
        //17
        commandStringToObjectLink.put(commandStrings[17],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[17], 4, commandData[17], true, false, false, 0));
        //18
        commandStringToObjectLink.put(commandStrings[18],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[18], 256, commandData[18], true, false, false, 0));
        //19
        commandStringToObjectLink.put(commandStrings[19],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[19], 256, commandData[19], true, false, false, 0));
        //20
        commandStringToObjectLink.put(commandStrings[20],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[20], 256, commandData[20], true, false, false, 0));
        //21
        commandStringToObjectLink.put(commandStrings[21],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[21], 256, commandData[21], true, false, false, 0));
        //22
        commandStringToObjectLink.put(commandStrings[22],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[22], 256, commandData[22], true, false, false, 0));
        //23
        commandStringToObjectLink.put(commandStrings[23],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[23], 256, commandData[23], true, false, false, 0));
        //24
        commandStringToObjectLink.put(commandStrings[24],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[24], 256, commandData[24], true, false, false, 0));
        //25
        commandStringToObjectLink.put(commandStrings[25],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[25], 16, commandData[25], true, false, false, 0));
        //26
        commandStringToObjectLink.put(commandStrings[26],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[26], 16, commandData[26], true, false, false, 0));
        //27
        commandStringToObjectLink.put(commandStrings[27],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[27], 16, commandData[27], true, false, false, 0));
        //28
        commandStringToObjectLink.put(commandStrings[28],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[28], 16, commandData[28], true, false, false, 0));
        //29
        commandStringToObjectLink.put(commandStrings[29],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[29], 16, commandData[29], true, false, false, 0));
        //30
        commandStringToObjectLink.put(commandStrings[30],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[30], 32768, commandData[30], true, false, false, 0));
        //31
        commandStringToObjectLink.put(commandStrings[31],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[31], 32768, commandData[31], true, false, false, 0));
        //32
        commandStringToObjectLink.put(commandStrings[32],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[32], 32768, commandData[32], true, false, false, 0));
        //33
        commandStringToObjectLink.put(commandStrings[33],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[33], 32768, commandData[33], true, false, false, 0));
        //34
        commandStringToObjectLink.put(commandStrings[34],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[34], 4096, commandData[34], true, true, true, 0));
        //35
        commandStringToObjectLink.put(commandStrings[35],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[35], 256, commandData[35], true, true, true, 0));
        //36
        commandStringToObjectLink.put(commandStrings[36],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[36], 8, commandData[36], true, true, true, 0));
        //37
        commandStringToObjectLink.put(commandStrings[37],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[37], 8, commandData[37], true, true, true, 0));
        //38
        commandStringToObjectLink.put(commandStrings[38],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[38], 512, commandData[38], true, true, true, 0));
        //39
        commandStringToObjectLink.put(commandStrings[39],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[39], 16, commandData[39], true, true, true, 0));
        //40
        commandStringToObjectLink.put(commandStrings[40],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[40], 8192, commandData[40], true, true, true, 0));
        //41
        commandStringToObjectLink.put(commandStrings[41],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[41], commandData[41], 4, 0, 4, 50));
        //42
        commandStringToObjectLink.put(commandStrings[42],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[42], commandData[42], 4, 0, 4, 50));
        //43
        commandStringToObjectLink.put(commandStrings[43],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[43], commandData[43], 4, 0, 4, 50));
        //44
        commandStringToObjectLink.put(commandStrings[44],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[44], commandData[44], 4, 0, 4, 50));
        //45
        commandStringToObjectLink.put(commandStrings[45],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[45], commandData[45], 4, 0, 4, 50));
        //46
        commandStringToObjectLink.put(commandStrings[46],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[46], commandData[46], 4, 0, 4, 50));
        //47
        commandStringToObjectLink.put(commandStrings[47],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[47], commandData[47], 4, 0, 4, 50));
        //48
        commandStringToObjectLink.put(commandStrings[48],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[48], 0, commandData[48], false, false, false, 0));
        //49
        commandStringToObjectLink.put(commandStrings[49],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[49], 0, commandData[49], true, true, true, commandData[49]));
        //50
        commandStringToObjectLink.put(commandStrings[50],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[50], 0, commandData[50], true, true, true, commandData[50]));
        //51
        commandStringToObjectLink.put(commandStrings[51],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[51], 0, commandData[51], true, true, true, commandData[51]));
        //52
        commandStringToObjectLink.put(commandStrings[52],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[52], 0, 0, true, false, false, commandData[52]));
        //53
        commandStringToObjectLink.put(commandStrings[53],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[53], 0, commandData[53], true, true, false, commandData[53]));
        //54
        commandStringToObjectLink.put(commandStrings[54],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[54], 0, commandData[54], true, false, false, 0));
        //55
        commandStringToObjectLink.put(commandStrings[55],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[55], 0, commandData[55], true, true, true, commandData[55]));
        //56
        commandStringToObjectLink.put(commandStrings[56],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[56], 0, 0, true, false, false, commandData[56]));
        //57
        commandStringToObjectLink.put(commandStrings[57],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[57], 0, commandData[57], true, true, true, commandData[57]));
        //58
        commandStringToObjectLink.put(commandStrings[58],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[58], 0, commandData[58], true, true, true, commandData[58]));
        //59
        commandStringToObjectLink.put(commandStrings[59],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[59], 0, commandData[59], true, true, true, commandData[59]));
        //60
        commandStringToObjectLink.put(commandStrings[60],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[60], 0, commandData[60], true, true, false, commandData[60]));
        //61
        commandStringToObjectLink.put(commandStrings[61],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[61], 0, 0, true, false, false, commandData[61]));
        //62
        commandStringToObjectLink.put(commandStrings[62],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[62], 0, 0, true, false, false, commandData[62]));
        //63
        commandStringToObjectLink.put(commandStrings[63],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[63], 0, commandData[63], true, false, false, commandData[63]));
        //64
        commandStringToObjectLink.put(commandStrings[64],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[64], 0, commandData[64], true, true, true, commandData[64]));
        //65
        commandStringToObjectLink.put(commandStrings[65],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[65], 0, commandData[65], true, false, false, commandData[65]));
        //66
        commandStringToObjectLink.put(commandStrings[66],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[66], 0, 0, true, false, false, commandData[66]));
        //67
        commandStringToObjectLink.put(commandStrings[67],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[67], 0, commandData[67], true, true, true, commandData[67]));
        //68
        commandStringToObjectLink.put(commandStrings[68],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[68], 0, commandData[68], true, true, true, commandData[68]));
        //69
        commandStringToObjectLink.put(commandStrings[69],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[69], 0, commandData[69], true, true, false, commandData[69]));
        //70
        commandStringToObjectLink.put(commandStrings[70],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[70], 0, commandData[70], true, true, false, commandData[70]));
        //71
        commandStringToObjectLink.put(commandStrings[71],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[71], 0, 0, true, false, false, commandData[71]));
        //72
        commandStringToObjectLink.put(commandStrings[72],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[72], commandData[72], commandData[72], commandData[72], commandData[72]));
        //73
        commandStringToObjectLink.put(commandStrings[73],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[73], commandData[73], 2, true, false, false, 0));
        //74
        commandStringToObjectLink.put(commandStrings[74],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[74], 0, 0, true, true, true, commandData[74]));
        //75
        commandStringToObjectLink.put(commandStrings[75],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[75], 0, 0, true, true, true, commandData[75]));
        //76
        commandStringToObjectLink.put(commandStrings[76],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[76], 0, 0, true, true, true, commandData[76]));
        //77
        commandStringToObjectLink.put(commandStrings[77],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[77], 0, 0, 0, commandData[77]));
        //78
        commandStringToObjectLink.put(commandStrings[78],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[78], commandData[78], 0, true, false, false, 0));
        //79
        commandStringToObjectLink.put(commandStrings[79],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[79], 0, 0, true, true, true, commandData[79]));
        //80
        commandStringToObjectLink.put(commandStrings[80],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[80], 0, 0, true, true, true, commandData[80]));
        //81
        commandStringToObjectLink.put(commandStrings[81],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[81], commandData[81], 0, 50, 10, 10));
        //82
        commandStringToObjectLink.put(commandStrings[82],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[82], 0, 0, true, true, true, commandData[82]));
        //83
        commandStringToObjectLink.put(commandStrings[83],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[83], commandData[83], 0, this.cameraConnector.RECT_FULL.right, this.cameraConnector.RECT_FULL.top, this.cameraConnector.RECT_FULL.bottom));
        //84
        commandStringToObjectLink.put(commandStrings[84],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[84], 0, 0, true, true, true, commandData[84]));
        //85
        commandStringToObjectLink.put(commandStrings[85],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[85], 0, 0, commandData[85], commandData[85]));
        //86
        commandStringToObjectLink.put(commandStrings[86],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[86], 0, 0, true, true, true, commandData[86]));
        //87
        commandStringToObjectLink.put(commandStrings[87],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[87], 32768, commandData[87], true, false, false, 0));
        //88
        commandStringToObjectLink.put(commandStrings[88],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[88], 8, commandData[88], true, true, true, 0));
        //89
        commandStringToObjectLink.put(commandStrings[89],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[89], 0, 0, true, true, true, commandData[89]));
        //90
        commandStringToObjectLink.put(commandStrings[90],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[90], 4, commandData[90], true, false, false, 0));
        //91
        commandStringToObjectLink.put(commandStrings[91],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[91], commandData[91], 128, true, true, true, 50));
        //92
        commandStringToObjectLink.put(commandStrings[92],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[92], commandData[92], 128, true, true, true, 50));
        //93
        commandStringToObjectLink.put(commandStrings[93],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[93], commandData[93], 128, true, true, true, 50));
        //94
        commandStringToObjectLink.put(commandStrings[94],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[94], commandData[94], 128, true, true, true, 50));
        //95
        commandStringToObjectLink.put(commandStrings[95],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[95], 1, commandData[95], true, true, true, 1));
        //96
        commandStringToObjectLink.put(commandStrings[96],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[96], 1, commandData[96], true, true, true, 1));
        //97
        commandStringToObjectLink.put(commandStrings[97],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[97], commandData[97], 32, true, true, true, 0));
        //98
        commandStringToObjectLink.put(commandStrings[98],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[98], commandData[98], 32, true, true, true, 1));
        //99
        commandStringToObjectLink.put(commandStrings[99],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[99], commandData[99], 32, true, true, true, 1));
        //100
        commandStringToObjectLink.put(commandStrings[100],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[100], commandData[100], 32, true, true, true, 1));
        //101
        commandStringToObjectLink.put(commandStrings[101],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[101], commandData[101], 32, true, true, true, 0));
        //102
        commandStringToObjectLink.put(commandStrings[102],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[102], commandData[102], 32, true, true, true, 1));
        //103
        commandStringToObjectLink.put(commandStrings[103],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[103], commandData[103], 32, true, true, true, 1));
        //104
        commandStringToObjectLink.put(commandStrings[104],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[104], commandData[104], 32, true, true, true, 1));
        //105
        commandStringToObjectLink.put(commandStrings[105],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[105], commandData[105], 32, true, true, true, 0));
        //106
        commandStringToObjectLink.put(commandStrings[106],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[106], commandData[106], 32, true, true, true, 1));
        //107
        commandStringToObjectLink.put(commandStrings[107],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[107], commandData[107], 32, true, true, true, 1));
        //108
        commandStringToObjectLink.put(commandStrings[108],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[108], commandData[108], 1, true, true, true, 0));
        //109
        commandStringToObjectLink.put(commandStrings[109],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[109], commandData[109], 128, true, true, true, 50));
        //110
        commandStringToObjectLink.put(commandStrings[110],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[110], commandData[110], 128, true, true, true, 50));
        //111
        commandStringToObjectLink.put(commandStrings[111],
                new CameraCommands(this.cameraConnector, dmccCommandsArray[111], commandData[111], 128, true, true, true, 50));

    }

    /**
     * Reset SDK to startup values
     * such as default state of codes and their parameters
     * optional parameters and their default values
     */
    public final void resetSDK(boolean defaultsOnly) {
        //Disable all codes and reset subcodes
        BarcodeScanner.MWBsetActiveCodes(0);
        // With all codes deactivated, each group's subcodes are set to a fixed mask. The first
        // arguments 4, 256, 16 and 32768 are the same values several constructor rows pass as
        // their first number (for example 4 for entries 14 to 17 and 16 for entries 25 to 29).
        BarcodeScanner.MWBsetActiveSubcodes(4, 5);
        BarcodeScanner.MWBsetActiveSubcodes(256, 0);
        BarcodeScanner.MWBsetActiveSubcodes(16, 15);
        BarcodeScanner.MWBsetActiveSubcodes(32768, 0);
        BarcodeScanner.MWBsetActiveSubcodes(64, 0);

        // Everything up to the catch is one unit: an exception partway through, such as a null map
        // entry, leaves the later commands without their defaults and skips the checksum reset,
        // and it is swallowed without a report. The device name, vibration and ROI steps after the
        // catch still run.
        try {
            // When defaultsOnly is true every command that has defaults gets them; when false only
            // commands that have defaults and are also marked resets are rerun.
            if (defaultsOnly) {
                // The loop starts at index 34, so entries 0 to 33 are not revisited here. It ends
                // before implementedCommands, which must not exceed the length of commandStrings.
                for (int cmd = 34; cmd < implementedCommands; cmd++) {
                    // Looked up by name through commandStrings, so the array entry and the map key
                    // must agree; a missing key yields null and the next line throws, ending the
                    // try block.
                    CameraCommands dCmd = ((CameraCommands) commandStringToObjectLink.get(commandStrings[cmd]));
                    if (dCmd.defaults) {
                        // Each default is applied as a SET (operation 2) with the three stored
                        // default values, the same route a client SET takes. The count -1 is never
                        // produced by run(), where arg_count is 0 or an array length.
                        dCmd.run(2, dCmd.default1, dCmd.default2, dCmd.default3, -1);
                    }
                }
            } else { //Reset only "Reset" commands
                for (int cmd = 34; cmd < implementedCommands; cmd++) {
                    CameraCommands dCmd = ((CameraCommands) commandStringToObjectLink.get(commandStrings[cmd]));
                    if (dCmd.defaults && dCmd.resets) {
                        // Same application of defaults, limited to commands whose defaults and
                        // resets flags are both set.
                        dCmd.run(2, dCmd.default1, dCmd.default2, dCmd.default3, -1);
                    }
                }
            }

            //Disable C11/MSI checksum flags
            CommonData.C11_CHKCHAR_STATE = false;
            // Both stored states are cleared so that a later GET on C11.CHKCHAR or MSI.CHKCHAR,
            // which reads these fields, reports OFF in line with the flags disabled below.
            CommonData.MSI_CHKCHAR_STATE = false;
            // 4096 is also the value run() passes when it disables the C11 checksum options on a
            // SET with any value other than 1.
            CameraCommands.disableAllFlags(4096, CommonData.C11_CHKCHAR_OPTION);
            if (!CommonData.MSI_CHKCHAR_STATE) {
                // 8192 is also the value run() passes when it disables the MSI checksum options.
                CameraCommands.disableAllFlags(8192, CommonData.MSI_CHKCHAR_OPTION);
            }
        } catch (Exception e) {
            //Ignored
        }

        // Placed after the catch so the name is restored even when a command reset threw.
        CommonData.deviceName = CommonData.DEFAULT_DEVICE_NAME;

        //Vibrate on decode by default
        this.cameraConnector.vibrateOnDecode = true;

        //Reset decoder ROI to default
        if (this.cameraConnector.partialView != null) {
            // Runs only when the connector has a partialView; the same fixed ROI array and flags
            // are applied on every reset, and the ROI is left untouched when no view exists.
            this.cameraConnector.partialView.setDecoderROI(new int[]{2, 96, 2, 96}, true, true);
        }
    }

    /**
     * Identifies the incoming command,
     * then determines the operation and the number and values of the arguments
     * and passes all the necessary information to the matching CameraCommands object
     * that holds data and can run this specific command
     *
     * @param inputString   operation: "" (run), "GET" or "SET"
     * @param commandString command name
     * @param parameters    command arguments, may be null
     * @return status code or the command result
     */
    public final String run(String inputString, String commandString, String[] parameters) {
        // Internal routing value built up by the checks: "0" means delegate to the command object,
        // "61", "57", "x34" and "x40" pick an inline handler, and "101", "102" or "501" are errors
        // returned as they are. The x-prefixed values never reach the caller.
        String status = "";
        // Goes false at the first rejection; each later step checks it, so the first error status
        // set is the one returned.
        boolean commandRecognised = true;
        // These are instance fields, so they are cleared on every call; otherwise a call with
        // fewer arguments would reuse values left by the previous call.
        operation = 0;
        arg1_cast = -1;
        arg2_cast = -1;
        arg3_cast = -1;
        arg_count = 0;

        // Matching is exact and case-sensitive, so "get" is rejected; a null inputString makes the
        // string switch throw NullPointerException before any status is set.
        switch (inputString) {
            /**
             * Recognise the operation, that can be
             * Execution (No operation) = 3,
             * Query = GET = 1,
             * Control = SET = 2
             */
            case "":
                // An empty operation word means plain execution of the command.
                operation = 3;
                break;
            case "GET":
                operation = 1;
                break;
            case "SET":
                operation = 2;
                break;
            default:
                // An unknown operation word gets "101" without the command name being checked, the
                // same code an unknown command name gets.
                status = "101";
                commandRecognised = false;
        }

        if (commandRecognised) {
            /**
             * Determine no of parameters passed
             */
            if (parameters != null)
                arg_count = parameters.length;

            //Special case commands
            List<String> specialSave = new ArrayList<String>();
            // The list is rebuilt on each call. Names in it answer "501" for every operation
            // before the map is consulted, even when the name is also a map key, so these commands
            // cannot be reached through this method.
            specialSave.add("BATTERY.CHARGE");
            specialSave.add("LIVEIMG.MODE");
            specialSave.add("LIVEIMG.SEND");
            specialSave.add("CAMERA.ZOOM");
            specialSave.add("CAMERA.ZOOM-PERCENT");
            specialSave.add("DECODER.MAX-THREADS");
            specialSave.add("DECODER.THREADS-USED");
            specialSave.add("VIBRATION.GOOD");
            specialSave.add("DECODER.ROI-PERCENT");
            specialSave.add("DECODER.TARGET-DECODING");
            specialSave.add("DECODER.CENTERING-WINDOW");
            specialSave.add("DECODER.DISPLAY-TARGET");
            specialSave.add("LIGHT.INTERNAL-ENABLE");
            specialSave.add("DECODER.USE-CENTERING");

            if (specialSave.contains(commandString)) {
                //Special cases are not supported here
                commandRecognised = false;
                status = "501";
            } else {
                // The two checksum names skip the map check, the DEVICE.NAME test and the
                // read-only test, so a SET on them is never refused here; their arguments are
                // still parsed below and status then routes them to their inline handlers.
                if (commandString.equals("C11.CHKCHAR") || commandString.equals("MSI.CHKCHAR")) {
                    //Special cases, handled after the parameters are parsed
                } else {
                    // Only names present in the map go further; any other name ends with "101".
                    if (commandStringToObjectLink.containsKey(commandString)) { //Only valid commands allowed

                        // A SET on DEVICE.NAME turns commandRecognised off so its quoted argument
                        // is never given to Integer.parseInt, which would fail with "102"; status
                        // "61" sends it to the device-name handler. A GET on DEVICE.NAME takes the
                        // normal route.
                        if (operation == 2 && commandString.equals("DEVICE.NAME")) {
                            //Device name is set without parsing the parameters
                            commandRecognised = false;
                            status = "61";
                        } else {
                            CameraCommands tCmd = ((CameraCommands) commandStringToObjectLink.get(commandString));
                            // A default1 of -501 makes an entry answer "501" for every operation,
                            // like the names in the special list.
                            if (tCmd.default1 == -501) {
                                status = "501";
                                commandRecognised = false;
                            }

                            if (commandRecognised) {
                                if (operation == 2) {
                                    // Commands whose sets flag is false are read-only: SET gets
                                    // "101", while GET and plain execution go on.
                                    if (tCmd.sets == false) { //Read only command, cant SET
                                        status = "101";
                                        commandRecognised = false;
                                    }
                                }
                            }
                        }
                    } else {
                        commandRecognised = false;
                        status = "101";
                    }
                }

                /**
                 * Save passed parameters into fields,
                 * casting them into int values
                 */
                if (commandRecognised) {
                    // Arguments are parsed in order and only while no error has occurred. A null
                    // entry keeps its -1 without error; "ON" and "OFF" map to 1 and 0; anything
                    // else goes through Integer.parseInt, and a failure sets "102". For example
                    // {"on", "12"} gives arg1_cast 1, arg2_cast 12, arg3_cast -1 and arg_count 2,
                    // while {"abc"} stops with "102".
                    if (arg_count > 0) {
                        if (parameters[0] != null) {
                            // toUpperCase makes "on", "On" and "ON" equivalent.
                            switch (parameters[0].toUpperCase()) {
                                case "ON":
                                    arg1_cast = 1;
                                    break;
                                case "OFF":
                                    arg1_cast = 0;
                                    break;
                                default:
                                    try {
                                        arg1_cast = Integer.parseInt(parameters[0]);
                                    } catch (NumberFormatException exc) {
                                        arg1_cast = -1;
                                        commandRecognised = false;
                                        status = "102";
                                    }
                            }
                        }
                    }
                    // The second argument is parsed only when the first did not fail, so one bad
                    // value is reported once and the later ones stay at -1.
                    if (commandRecognised && arg_count > 1) {
                        if (parameters[1] != null) {
                            switch (parameters[1].toUpperCase()) {
                                case "ON":
                                    arg2_cast = 1;
                                    break;
                                case "OFF":
                                    arg2_cast = 0;
                                    break;
                                default:
                                    try {
                                        arg2_cast = Integer.parseInt(parameters[1]);
                                    } catch (NumberFormatException exc) {
                                        arg2_cast = -1;
                                        commandRecognised = false;
                                        status = "102";
                                    }
                            }
                        }
                    }
                    // Arguments after the third are counted in arg_count but never parsed.
                    if (commandRecognised && arg_count > 2) {
                        if (parameters[2] != null) {
                            switch (parameters[2].toUpperCase()) {
                                case "ON":
                                    arg3_cast = 1;
                                    break;
                                case "OFF":
                                    arg3_cast = 0;
                                    break;
                                default:
                                    try {
                                        arg3_cast = Integer.parseInt(parameters[2]);
                                    } catch (NumberFormatException exc) {
                                        arg3_cast = -1;
                                        commandRecognised = false;
                                        status = "102";
                                    }
                            }
                        }
                    }

                    // With the name and arguments accepted, status chooses the route: the checksum
                    // names get their markers, only a SET on DATA.RESULT-TYPE is handled inline
                    // (GET and execution of it are delegated), and everything else is delegated
                    // with "0".
                    if (commandRecognised) {
                        if (commandString.equals("C11.CHKCHAR")) {
                            status = "x34";
                        } else if (commandString.equals("MSI.CHKCHAR")) {
                            status = "x40";
                        } else if (operation == 2 && commandString.equals("DATA.RESULT-TYPE")) {
                            status = "57";
                        } else {
                            status = "0";
                        }
                    }
                }
            }
        }

        /**
         * Finally, pass all the parameters
         * to the specific command object,
         * and send back the returned status
         */
        String stringStatus = "";

        //After the status is decided execute the status handler or the command
        if (("0".equals(status)) && (operation == 2) && (arg1_cast == -1)) {
            // A delegated SET whose first argument is missing, null or literally -1 is refused
            // with "102" before the command object runs. The checksum, result-type and device-name
            // routes do not pass through this check and validate their own arguments.
            stringStatus = "102";
        } else if ("61".equals(status)) {//Device name set
            // The device name must be exactly one argument, at least two characters long, starting
            // and ending with a double quote. For example the parameter "Cam1", quotes included,
            // stores Cam1, and a parameter of just two quotes stores an empty name; a lone quote
            // has length 1 and gets "102". On success stringStatus stays empty, which is what the
            // caller receives.
            if ((arg_count == 1) && (parameters[0] != null) && (parameters[0].length() > 1)
                    && (parameters[0].startsWith("\"") && parameters[0].endsWith("\""))) {
                // The substring drops the first and last characters, the quotes; quotes inside the
                // name are kept. deviceName is the inherited field that resetSDK sets back to
                // DEFAULT_DEVICE_NAME.
                deviceName = parameters[0].substring(1, parameters[0].length() - 1);
            } else {
                stringStatus = "102";
            }
        } else if ("57".equals(status)) {//Data RESULT-TYPE set
            // The result type takes exactly one non-negative integer; another count, a failed
            // parse or a negative value gives "102".
            if (arg_count == 1) {
                if (arg1_cast >= 0) {
                    // The binary text is reversed so that character i is bit i of the value. For
                    // 5, "101" stays "101" with bits 0 and 2 set; for 8, "1000" becomes "0001"
                    // with bit 3 set.
                    String binary = "" + Integer.toBinaryString(arg1_cast) + "";
                    binary = new StringBuilder(binary).reverse().toString();
                    // toBinaryString emits no leading zeros, so this is the count of significant
                    // bits; 0 gives "0" of length 1.
                    int binaryLength = binary.length();
                    int total = 0;
                    // bits holds the accepted pattern and available marks which bit positions may
                    // be set; positions 0 to 4 and 7 are allowed, so the largest accepted value is
                    // 31 + 128 = 159.
                    boolean[] bits = new boolean[11];
                    boolean[] available = new boolean[11];
                    available[0] = true;
                    available[1] = true;
                    available[2] = true;
                    available[3] = true;
                    available[4] = true;
                    available[5] = false;
                    available[6] = false;
                    available[7] = true;
                    available[8] = false;
                    available[9] = false;
                    available[10] = false;

                    // Values needing more than 11 bits (2048 and up) are refused before the loop,
                    // keeping charAt and both arrays within bounds.
                    if (binaryLength <= 11) {
                        for (int i = 0; i < binaryLength; i++) {
                            if (available[i]) {
                                // total only adds bits at available positions; Math.pow returns a
                                // double and the compound assignment narrows it back to int, which
                                // is exact for these small powers of two.
                                total += (binary.charAt(i) == '1' ? java.lang.Math.pow(2, i) : 0);
                                bits[i] = binary.charAt(i) == '1';
                            }
                        }

                        // total equals the argument only when no unavailable bit was set. For 5
                        // the total is 1 + 4 = 5 and it is accepted; for 32 bit 5 is unavailable,
                        // total stays 0 and the answer is "102"; 0 is accepted and clears every
                        // available entry.
                        if (total == arg1_cast) {
                            // Both the integer and the per-bit array on the connector are updated;
                            // only available positions are written, so entries 5, 6, 8, 9 and 10
                            // of param_resultTypeArray keep their previous values, and the array
                            // needs at least 8 entries.
                            this.cameraConnector.param_resultType = total;
                            for (int i = 0; i < 11; i++) {
                                if (available[i]) {
                                    this.cameraConnector.param_resultTypeArray[i] = bits[i];
                                }
                            }
                            // "0" here only marks success inside this block; it is replaced before
                            // the method returns.
                            stringStatus = "0";
                        } else {
                            stringStatus = "102";
                        }
                    } else {
                        stringStatus = "102";
                    }
                } else {
                    stringStatus = "102";
                }
            } else {
                stringStatus = "102";
            }

            // Errors return at once; success becomes an empty string so that, like the other
            // inline routes, the caller gets an empty string rather than "0".
            if (!("0".equals(stringStatus))) {
                return stringStatus;
            } else {
                stringStatus = "";
            }
        } else if ("x34".equals(status)) {//C11 Checksum
            // The C11 entry is fetched by index 34, not by name; its mw_command_arg1 and
            // mw_command_arg2 choose the flag and the C11_CHKCHAR_OPTION element enabled when the
            // checksum is switched on. Only GET and SET are handled; plain execution gets "101".
            CameraCommands c11 = (CameraCommands) commandStringToObjectLink.get(commandStrings[34]);
            if (operation == 1) {
                if (arg_count == 0) {
                    // GET reports the stored C11_CHKCHAR_STATE as ON or OFF rather than asking the
                    // library.
                    if (C11_CHKCHAR_STATE) {
                        stringStatus = "ON";
                    } else {
                        stringStatus = "OFF";
                    }
                } else {
                    // A GET with any argument is refused with "102".
                    stringStatus = "102";
                }
            } else if (operation == 2) {
                if (arg_count == 1) {
                    // Only 1 (given as 1 or ON) enables; every other value, including 0, 5 or the
                    // -1 left by a null argument, disables. Success leaves stringStatus empty.
                    if (arg1_cast == 1) {
                        C11_CHKCHAR_STATE = true;
                        //Enable C11 checksum
                        BarcodeScanner.MWBenableFlag(c11.mw_command_arg1, C11_CHKCHAR_OPTION[c11.mw_command_arg2]);
                    } else {
                        // Switching off clears every option in C11_CHKCHAR_OPTION for the group,
                        // not only the one a SET ON enabled.
                        C11_CHKCHAR_STATE = false;
                        //Disable All Checksum options
                        CameraCommands.disableAllFlags(4096, C11_CHKCHAR_OPTION);
                    }
                } else {
                    // SET needs exactly one argument; none or more than one gives "102".
                    stringStatus = "102";
                }
            } else {
                stringStatus = "101";
            }
        } else if ("x40".equals(status)) {//MSI Checksum
            // Mirrors the C11 handler with entry 40, MSI_CHKCHAR_STATE and MSI_CHKCHAR_OPTION, so
            // this route depends on what the constructor puts at index 40.
            CameraCommands msi = (CameraCommands) commandStringToObjectLink.get(commandStrings[40]);
            if (operation == 1) {
                if (arg_count == 0) {
                    if (MSI_CHKCHAR_STATE) {
                        stringStatus = "ON";
                    } else {
                        stringStatus = "OFF";
                    }
                } else {
                    stringStatus = "102";
                }
            } else if (operation == 2) {
                if (arg_count == 1) {
                    // As for C11, only an argument of 1 or ON enables; any other value clears all
                    // MSI options.
                    if (arg1_cast == 1) {
                        MSI_CHKCHAR_STATE = true;
                        //Enable MSI checksum
                        BarcodeScanner.MWBenableFlag(msi.mw_command_arg1, MSI_CHKCHAR_OPTION[msi.mw_command_arg2]);
                    } else {
                        MSI_CHKCHAR_STATE = false;
                        //Disable All Checksum options
                        CameraCommands.disableAllFlags(8192, MSI_CHKCHAR_OPTION);
                    }
                } else {
                    stringStatus = "102";
                }
            } else {
                stringStatus = "101";
            }
        } else if ("0".equals(status)) {
            // All other accepted requests go to the command object's run with the operation, the
            // three parsed arguments (-1 where absent) and the argument count; its return value is
            // passed back unchanged, whether a status code or GET data.
            stringStatus = ((CameraCommands) commandStringToObjectLink.get(commandString)).run(operation, arg1_cast, arg2_cast, arg3_cast, arg_count);
        } else {
            // Error codes from the checks above ("101", "102", "501") are returned as they are.
            stringStatus = status;
        }

        // Returns an empty string after a successful inline SET, ON or OFF for a checksum GET, an
        // error code, or whatever the delegated command returned.
        return stringStatus;
    }
}
