/*
 * Maps one numbered configuration command onto the barcode decoder and the shared CameraConnector
 * settings. Each instance fixes a 1-based command number, the decoder arguments it acts on and any
 * defaults. run takes a read (cmd 1) or write (cmd 2) request and finds the command's band by
 * comparing its 0-based ordinal against the ascending commandGroups boundaries inherited from
 * CommonData. It then either calls BarcodeScanner static methods or reads and writes fields on the
 * connector. The result is a reply string: a value, "ON"/"OFF", "" for success or nothing to
 * report, or a short numeric code when the request is rejected.
 */
package com.solvilio.dataman.sdk;

import com.lormebex.BarcodeScanner;
import com.lormebex.cameramanager.SolvilioCameraManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One instance per command. It holds the BarcodeScanner arguments and defaults for that command,
 * and run maps a read or write onto decoder calls or connector fields, returning ""
 * on success or an error string.
 */
final class CameraCommands extends CommonData
{
    /**
     * command keeps the 1-based number as given; commandOrdinal (command - 1) is what run compares
     * against commandGroups and switches on.
     */
    public final int command;
    public final int commandOrdinal;
    /**
     * mw_command_arg1 is usually the symbology or code mask passed to BarcodeScanner; in case 81
     * it is copied into the target-decoding left position instead.
     */
    public final int mw_command_arg1;
    /**
     * Not final because some writes overwrite it. In cases 34, 39, 40, 49, 50, 53, 54 and the
     * min-length band it caches the last accepted value so a read can echo it back. In the other
     * bands it stays a subcode or flag mask.
     */
    public int mw_command_arg2;
    /**
     * Upper bound of the min-length band. It is only stored and echoed as the third word of the
     * read reply and is never passed to the decoder; 40 is what a read shows before any write.
     */
    private int mw_command_arg3 = 40;
    /**
     * default1 is returned by a read of case 63; default2 and default3 are -1 when a constructor
     * does not receive them.
     */
    public final int default1;
    public final int default2;
    public final int default3;
    public final boolean sets;
    public final boolean defaults;
    public final boolean resets;
    /**
     * Whether the min-length limit is applied. A read reports it even after a write with val 0 has
     * set the decoder minimum to 0.
     */
    private boolean minlen_state_ON_OFF = true;
    // Symbologies that are switched on and off together with their subcodes
    private final ArrayList typesThatAreToggledBySubtypes = new ArrayList(Arrays.asList(new Integer[]{256, 32768, 64}));
    /**
     * The same connector is also passed to CommonData. It is kept here because run reads and
     * writes many param_ fields on it and on partialView directly.
     */
    private CameraConnector cameraConnector;


    /**
     * Takes explicit sets/defaults/resets flags and a single default; default2 and default3 become
     * -1.
     */
    CameraCommands(CameraConnector cameraConnector, int cmd, int mw_cmd_arg1, int mw_cmd_arg2, boolean sets, boolean defaults, boolean resets, int def1)
    {
        super(cameraConnector);
        this.cameraConnector = cameraConnector;
        command = cmd;
        // A command number of 0 would give ordinal -1, so it is rejected by throwing a
        // NullPointerException through throw null.
        if (cmd == 0) {
            throw null;
        }
        commandOrdinal = cmd - 1;
        mw_command_arg1 = mw_cmd_arg1;
        mw_command_arg2 = mw_cmd_arg2;
        this.sets = sets;
        this.defaults = defaults;
        this.resets = resets;
        default1 = def1;
        default2 = -1;
        default3 = -1;
    }


    /**
     * Sets sets, defaults and resets to true and records two defaults, with default3 left at -1.
     */
    CameraCommands(CameraConnector cameraConnector, int cmd, int mw_cmd_arg1, int mw_cmd_arg2, int def1, int def2)
    {
        super(cameraConnector);
        this.cameraConnector = cameraConnector;
        command = cmd;
        if (cmd == 0) {
            throw null;
        }
        commandOrdinal = cmd - 1;
        mw_command_arg1 = mw_cmd_arg1;
        mw_command_arg2 = mw_cmd_arg2;
        sets = true;
        defaults = true;
        resets = true;
        default1 = def1;
        default2 = def2;
        default3 = -1;
    }


    /**
     * Same as the two-default form, but all three defaults are supplied.
     */
    CameraCommands(CameraConnector cameraConnector, int cmd, int mw_cmd_arg1, int mw_cmd_arg2, int def1, int def2, int def3)
    {
        super(cameraConnector);
        this.cameraConnector = cameraConnector;
        command = cmd;
        if (cmd == 0) {
            throw null;
        }
        commandOrdinal = cmd - 1;
        mw_command_arg1 = mw_cmd_arg1;
        mw_command_arg2 = mw_cmd_arg2;
        sets = true;
        defaults = true;
        resets = true;
        default1 = def1;
        default2 = def2;
        default3 = def3;
    }


    // cmd 1 reads the command's setting, cmd 2 writes it
    public final String run(int cmd, int val, int idx1, int idx2, int dataLen)
    {
        // The bands are half-open ranges [commandGroups[k-1], commandGroups[k]), with the first
        // band also requiring a non-negative ordinal and the last band having no upper bound. An
        // ordinal that matches no band falls to the final return "".
        int i = commandOrdinal;
        if (i >= 0 && commandGroups[0] > i) {
            // Throughout run only val == 1 means enable; 0, 2 or any other number all mean
            // disable.
            boolean enable = val == 1;
            if (cmd == 1) {
                // Reads in every band except case 77 reject any positive dataLen with "102", so
                // reads take no data.
                if (dataLen > 0) {
                    return "102";
                }
                i = mw_command_arg1;
                // Symbology 64 is switched through its subcode (mw_command_arg2) rather than as a
                // whole code. Both the read and the write go through the subcode helpers for it.
                if (i == 64) {
                    if (isBarcodeSymbologySubcodeActive(i, mw_command_arg2)) {
                        return "ON";
                    }
                } else if ((BarcodeScanner.MWBgetActiveCodes() & i) == i) {
                    return "ON";
                }
                return "OFF";
            } else if (cmd != 2) {
                return "";
            } else {
                i = dataLen;
                // Writes accept dataLen -1 or the exact number of values the command uses, here 1;
                // anything else gives "102".
                if (i != -1 && i != 1) {
                    return "102";
                }
                if (enable) {
                    i = mw_command_arg1;
                    if (i == 64) {
                        setSymbologySubcode(i, mw_command_arg2, true);
                    } else {
                        BarcodeScanner.MWBenableCode(i);
                    }
                } else {
                    i = mw_command_arg1;
                    if (i == 64) {
                        setSymbologySubcode(i, mw_command_arg2, false);
                    } else {
                        BarcodeScanner.MWBdisableCode(i);
                    }
                }
                return "";
            }
        } else if (i >= commandGroups[0] && commandGroups[1] > i) {
            if (cmd == 1) {
                if (dataLen > 0) {
                    return "102";
                }
                if (isBarcodeSymbologySubcodeActive(mw_command_arg1, mw_command_arg2)) {
                    return "ON";
                }
                return "OFF";
            } else if (cmd != 2) {
                return "";
            } else {
                i = dataLen;
                if (i != -1 && i != 1) {
                    return "102";
                }
                setSymbologySubcode(mw_command_arg1, mw_command_arg2, val == 1);
                return "";
            }
        } else if (i >= commandGroups[1] && commandGroups[2] > i) {
            if (cmd == 1) {
                if (dataLen > 0) {
                    return "102";
                }
                switch (commandOrdinal) {
                    case 34:
                        return String.valueOf(mw_command_arg2);
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                        if (isBarcodeSymbologySettingActive(mw_command_arg1, mw_command_arg2)) {
                            return "ON";
                        }
                        return "OFF";
                    case 39:
                        return String.valueOf(mw_command_arg2);
                    case 40:
                        return String.valueOf(mw_command_arg2);
                    default:
                        return "";
                }
            } else if (cmd != 2) {
                return "";
            } else {
                i = dataLen;
                if (i != -1 && i != 1) {
                    return "102";
                }
                boolean enable = val == 1;
                switch (commandOrdinal) {
                    case 34:
                        i = val;
                        if (i == 0 || i == 1) {
                            // The state flag is copied before the option flags are cleared.
                            // Afterwards, only the chosen option is re-enabled, and only if that
                            // state was on.
                            boolean C11_CHKCHAR_STATE_current = C11_CHKCHAR_STATE;
                            mw_command_arg2 = val;
                            // Clearing every option flag first leaves at most one of them set. For
                            // example, val 1 disables all of C11_CHKCHAR_OPTION and then enables
                            // only C11_CHKCHAR_OPTION[1].
                            disableAllFlags(mw_command_arg1, C11_CHKCHAR_OPTION);
                            if (C11_CHKCHAR_STATE_current) {
                                BarcodeScanner.MWBenableFlag(mw_command_arg1, C11_CHKCHAR_OPTION[mw_command_arg2]);
                                return "";
                            }
                            return "";
                        }
                        return "102";
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                        if (enable) {
                            BarcodeScanner.MWBenableFlag(mw_command_arg1, mw_command_arg2);
                            return "";
                        }
                        BarcodeScanner.MWBdisableFlag(mw_command_arg1, mw_command_arg2);
                        return "";
                    case 39:
                        // Accepts 0 to 4 and stores it for reading. The decoder only sees flag 1:
                        // enabled for 0 and disabled for 1 to 4, so 2, 3 and 4 are
                        // indistinguishable to it.
                        if (val >= 0 && val <= 4) {
                            mw_command_arg2 = val;
                            if (val > 0) {
                                BarcodeScanner.MWBdisableFlag(mw_command_arg1, 1);
                                return "";
                            }
                            BarcodeScanner.MWBenableFlag(mw_command_arg1, 1);
                            return "";
                        }
                        return "102";
                    case 40:
                        i = val;
                        // Same pattern as case 34 but with indices 0 to 5 into MSI_CHKCHAR_OPTION,
                        // which therefore needs at least six entries.
                        if (i >= 0 && i <= 5) {
                            boolean MSI_CHKCHAR_STATE_current = MSI_CHKCHAR_STATE;
                            mw_command_arg2 = i;
                            disableAllFlags(mw_command_arg1, MSI_CHKCHAR_OPTION);
                            if (MSI_CHKCHAR_STATE_current) {
                                BarcodeScanner.MWBenableFlag(mw_command_arg1, MSI_CHKCHAR_OPTION[mw_command_arg2]);
                                return "";
                            }
                            return "";
                        }
                        return "102";
                    default:
                        return "";
                }
            }
        } else if (i >= commandGroups[2] && commandGroups[3] > i) {
            boolean enable = val == 1;
            if (cmd == 1) {
                if (dataLen <= 0) {
                    // With state on, mw_command_arg2 = 4 and mw_command_arg3 = 20, the reply is
                    // "ON 4 20".
                    String output = minlen_state_ON_OFF ? "ON" : "OFF";
                    return output + " " + String.valueOf(mw_command_arg2) + " " + String.valueOf(mw_command_arg3);
                }
                return "102";
            } else if (cmd != 2) {
                return "";
            } else {
                i = dataLen;
                // Needs dataLen -1 or 3 and 2 <= idx1 <= idx2 <= 50. For example, val 1, idx1 4,
                // idx2 20 passes. idx1 1 fails, and so does idx1 30 with idx2 10, giving "102"
                // with nothing stored.
                if (((i == -1 || i == 3) && 2 <= idx1 && 50 >= idx1 && idx2 >= idx1) && 50 >= idx2) {
                    minlen_state_ON_OFF = enable;
                    mw_command_arg2 = idx1;
                    mw_command_arg3 = idx2;
                    if (enable) {
                        BarcodeScanner.MWBsetMinLength(mw_command_arg1, idx1);
                        return "";
                    }
                    // When turned off, the bounds are still stored so a later read shows them, but
                    // the decoder minimum becomes 0.
                    BarcodeScanner.MWBsetMinLength(mw_command_arg1, 0);
                    return "";
                }
                return "102";
            }
        } else if (i >= commandGroups[3] && commandGroups[4] > i) {
            if (cmd == 1) {
                if (dataLen <= 0) {
                    switch (commandOrdinal) {
                        case 48:
                            return libVersion;
                        case 49:
                            return String.valueOf(mw_command_arg2);
                        case 50:
                            return String.valueOf(mw_command_arg2);
                        default:
                            return "";
                    }
                }
                return "102";
            } else if (cmd != 2) {
                return "";
            }
            switch (commandOrdinal) {
                case 48:
                    return "101";
                case 49:
                    // Effort 1 to 5 goes to three places, the connector, the cached arg2 and the
                    // decoder, so a read returns the same value that was applied.
                    if ((dataLen != -1 && dataLen != 1) || val < 1 || val > 5) {
                        return "102";
                    }
                    cameraConnector.param_effortLevel = val;
                    mw_command_arg2 = val;
                    BarcodeScanner.MWBsetLevel(val);
                    return "";
                case 50:
                    if ((dataLen != -1 && dataLen != 1) || val < 0 || val > 3) {
                        return "102";
                    }
                    mw_command_arg2 = val;
                    // val 0 to 3 indexes DECODER_1D_SYMBOLORIENTATION, and that entry, not val
                    // itself, is what the decoder receives.
                    BarcodeScanner.MWBsetDirection(DECODER_1D_SYMBOLORIENTATION[val]);
                    return "";
                default:
                    return "";
            }
        } else if (i >= commandGroups[4] && commandGroups[5] > i) {
            if (cmd == 1) {
                switch (commandOrdinal) {
                    case 51:
                        if (dataLen <= 0) {
                            return String.valueOf(cameraConnector.param_triggerType);
                        }
                        return "102";
                    case 53:
                        if (dataLen <= 0) {
                            return String.valueOf(mw_command_arg2);
                        }
                        return "102";
                    case 54:
                        if (dataLen <= 0) {
                            return String.valueOf(mw_command_arg2);
                        }
                        return "102";
                    case 57:
                        if (dataLen <= 0) {
                            return String.valueOf(cameraConnector.param_imageFormat);
                        }
                        return "102";
                    case 58:
                        if (dataLen <= 0) {
                            return String.valueOf(cameraConnector.param_jpegQuality);
                        }
                        return "102";
                    case 59:
                        if (dataLen <= 0) {
                            return String.valueOf(cameraConnector.param_imageSize);
                        }
                        return "102";
                    case 60:
                        if (dataLen <= 0) {
                            return String.valueOf(cameraConnector.param_resultType);
                        }
                        return "102";
                    case 63:
                        if (dataLen <= 0) {
                            return String.valueOf(default1);
                        }
                        return "102";
                    case 64:
                        if (dataLen <= 0) {
                            return deviceName;
                        }
                        return "102";
                    case 65:
                        if (dataLen <= 0) {
                            return BarcodeScanner.MWBgetDeviceID();
                        }
                        return "102";
                    case 67:
                        if (dataLen <= 0) {
                            return String.valueOf(cameraConnector.param_focusTime / 1000);
                        }
                        return "102";
                    case 68:
                        if (dataLen <= 0) {
                            return String.valueOf(cameraConnector.param_timeout / 1000);
                        }
                        return "102";
                    case 69:
                        if (dataLen <= 0) {
                            return String.valueOf(cameraConnector.param_dmcc_response);
                        }
                        return "102";
                    case 70:
                        if (dataLen <= 0) {
                            return String.valueOf(cameraConnector.param_dmcc_header);
                        }
                        return "102";
                    case 72:
                        // The reply joins two connector fields, for example 2 beeps at pitch 1
                        // gives "2 1"; case 72 writes take both values.
                        if (dataLen <= 0) {
                            return String.valueOf(cameraConnector.numberOfBeeps) + " " + String.valueOf(cameraConnector.beepPitch);
                        }
                        return "102";
                    case 73:
                        if (dataLen <= 0) {
                            if (isBarcodeSymbologySubcodeActive(mw_command_arg1, mw_command_arg2)) {
                                return "ON";
                            }
                            return "OFF";
                        }
                        return "102";
                    case 74:
                        if (dataLen <= 0) {
                            return String.valueOf(cameraConnector.param_numberOfCodes);
                        }
                        return "102";
                    case 75:
                        if (dataLen <= 0) {
                            if (cameraConnector.param_allowPartial) {
                                return "ON";
                            }
                            return "OFF";
                        }
                        return "102";
                    case 76:
                        if (dataLen <= 0) {
                            return String.valueOf(cameraConnector.param_allowReRead);
                        }
                        return "102";
                    case 77:
                        // The only read that takes a value. val selects the category (0 total, 1,
                        // 2, 3 or 5 per-type maxima), and any other selector, including 4, gives
                        // "102".
                        if (dataLen != -1 && dataLen != 1) {
                            return "102";
                        }
                        switch (val) {
                            case 0:
                                return String.valueOf(cameraConnector.param_numberOfCodes);
                            case 1:
                                return String.valueOf(cameraConnector.param_max_DM);
                            case 2:
                                return String.valueOf(cameraConnector.param_max_QR_Maxi_Aztec);
                            case 3:
                                return String.valueOf(cameraConnector.param_max_1D_Stacked_Postal);
                            case 5:
                                return String.valueOf(cameraConnector.param_max_DotCode);
                            default:
                                return "102";
                        }
                    case 78:
                        if (dataLen <= 0) {
                            if ((BarcodeScanner.MWBgetActiveCodes() & mw_command_arg1) == mw_command_arg1) {
                                return "ON";
                            }
                            return "OFF";
                        }
                        return "102";
                    default:
                        return "";
                }
            } else if (cmd != 2) {
                // cmd 3 answers "501" only for ordinals 52 and 71, and "" for every other ordinal
                // in this band.
                if (cmd == 3) {
                    if (commandOrdinal != 52 && commandOrdinal != 71) {
                        return "";
                    }
                    return "501";
                }
                return "";
            }
            switch (commandOrdinal) {
                case 51:
                    // Only the two values 2 and 5 are accepted for the trigger type; every other
                    // number gives "102".
                    if ((dataLen != -1 && dataLen != 1) || (val != 2 && val != 5)) {
                        return "102";
                    }
                    cameraConnector.param_triggerType = val;
                    return "";
                case 53:
                    if ((dataLen != -1 && dataLen != 1) || (val != 0 && val != 1)) {
                        return "102";
                    }
                    mw_command_arg2 = val;
                    return "";
                case 54:
                    if ((dataLen != -1 && dataLen != 1) || val < 0 || val > 600) {
                        return "102";
                    }
                    mw_command_arg2 = val;
                    return "";
                case 55: {
                    if (dataLen != -1 && dataLen != 1) {
                        return "102";
                    }
                    // The flash setting is changed only when the connector's camera mode is 0 or
                    // 3. In any other mode the write still returns "" but nothing is stored.
                    int mode = cameraConnector.param_cameraMode;
                    if (mode != 0 && mode != 3) {
                        return "";
                    }
                    cameraConnector.param_startWithFlash = val == 1;
                    return "";
                }
                case 57:
                    if ((dataLen != -1 && dataLen != 1) || val < 0 || val > 2) {
                        return "102";
                    }
                    cameraConnector.param_imageFormat = val;
                    return "";
                case 58:
                    if ((dataLen != -1 && dataLen != 1) || val < 0 || val > 100) {
                        return "102";
                    }
                    cameraConnector.param_jpegQuality = val;
                    return "";
                case 59:
                    if ((dataLen != -1 && dataLen != 1) || val < 0 || val > 3) {
                        return "102";
                    }
                    cameraConnector.param_imageSize = val;
                    return "";
                case 60:
                    if (dataLen != -1 && dataLen != 1) {
                        return "102";
                    }
                    cameraConnector.param_resultType = val;
                    // Copies only bits 0 to 4 and 7 of val into the flag array, which therefore
                    // needs at least eight entries. For example, val 133 (binary 10000101) sets
                    // indices 0, 2 and 7 true and 1, 3 and 4 false, while indices 5 and 6 keep
                    // their earlier values.
                    for (int bit : new int[]{0, 1, 2, 3, 4, 7}) {
                        cameraConnector.param_resultTypeArray[bit] = ((val >> bit) & 1) == 1;
                    }
                    return "";
                case 63:
                case 65:
                    return "101";
                case 67:
                    if ((dataLen != -1 && dataLen != 1) || val < 0 || val > 10) {
                        return "102";
                    }
                    // The value is in seconds (0..10) and is stored in milliseconds in both the
                    // connector and SolvilioCameraManager.REFOCUSING_DELAY; for example, 3 becomes
                    // 3000, and the read in case 67 divides by 1000 to give "3" again.
                    SolvilioCameraManager.REFOCUSING_DELAY = cameraConnector.param_focusTime = val * 1000;
                    return "";
                case 68:
                    if ((dataLen != -1 && dataLen != 1) || val < 0 || val > 120) {
                        return "102";
                    }
                    // Same seconds-to-milliseconds storage as the focus time. For example, 30
                    // becomes 30000, and the read in case 68 gives "30" back.
                    cameraConnector.param_timeout = val * 1000;
                    return "";
                case 69:
                    if ((dataLen != -1 && dataLen != 1) || val < 0 || val > 2) {
                        return "102";
                    }
                    cameraConnector.param_dmcc_response = val;
                    return "";
                case 70:
                    if ((dataLen != -1 && dataLen != 1) || val < 0 || val > 2) {
                        return "102";
                    }
                    cameraConnector.param_dmcc_header = val;
                    return "";
                case 72:
                    // Needs dataLen -1 or 2, a beep count of 0 to 3 in val and a pitch of 0 to 2
                    // in idx1.
                    if ((dataLen != -1 && dataLen != 2) || val < 0 || val > 3 || idx1 < 0 || idx1 > 2) {
                        return "102";
                    }
                    cameraConnector.numberOfBeeps = val;
                    cameraConnector.beepPitch = idx1;
                    return "";
                case 73:
                    if (dataLen != -1 && dataLen != 1) {
                        return "102";
                    }
                    setSymbologySubcode(mw_command_arg1, mw_command_arg2, val == 1);
                    return "";
                case 74:
                    if ((dataLen != -1 && dataLen != 1) || val < 1 || val > 255) {
                        return "102";
                    }
                    // The total caps every per-type maximum. Lowering it clamps them down, for
                    // example total 2 turns a DotCode maximum of 4 into 2, but raising it never
                    // raises them.
                    cameraConnector.param_numberOfCodes = val;
                    if (cameraConnector.param_max_DM > val) {
                        cameraConnector.param_max_DM = val;
                    }
                    if (cameraConnector.param_max_QR_Maxi_Aztec > val) {
                        cameraConnector.param_max_QR_Maxi_Aztec = val;
                    }
                    if (cameraConnector.param_max_1D_Stacked_Postal > val) {
                        cameraConnector.param_max_1D_Stacked_Postal = val;
                    }
                    if (cameraConnector.param_max_DotCode > val) {
                        cameraConnector.param_max_DotCode = val;
                    }
                    // Flag 256 on code 0 follows the total: enabled when more than one code is
                    // allowed and disabled for exactly one. Case 77 selector 0 applies the same
                    // rule.
                    if (val > 1) {
                        BarcodeScanner.MWBenableFlag(0, 256);
                        return "";
                    }
                    BarcodeScanner.MWBdisableFlag(0, 256);
                    return "";
                case 75:
                    if (dataLen != -1 && dataLen != 1) {
                        return "102";
                    }
                    cameraConnector.param_allowPartial = val == 1;
                    return "";
                case 76:
                    if ((dataLen != -1 && dataLen != 1) || val < 0 || val > 100) {
                        return "102";
                    }
                    cameraConnector.param_allowReRead = val;
                    return "";
                case 77:
                    // Needs dataLen -1 or 2, a selector of 0 to 5 and a count of 0 to 255. A total
                    // of 0 is refused, although a per-type maximum of 0 is allowed.
                    if ((dataLen != -1 && dataLen != 2) || val < 0 || val > 5
                            || idx1 < 0 || idx1 > 255 || (val == 0 && idx1 == 0)) {
                        return "102";
                    }
                    i = idx1;
                    switch (val) {
                        case 0:
                            cameraConnector.param_numberOfCodes = i;
                            if (cameraConnector.param_max_DM > i) {
                                cameraConnector.param_max_DM = i;
                            }
                            if (cameraConnector.param_max_QR_Maxi_Aztec > i) {
                                cameraConnector.param_max_QR_Maxi_Aztec = i;
                            }
                            if (cameraConnector.param_max_1D_Stacked_Postal > i) {
                                cameraConnector.param_max_1D_Stacked_Postal = i;
                            }
                            if (cameraConnector.param_max_DotCode > i) {
                                cameraConnector.param_max_DotCode = i;
                            }
                            // Selector 0 repeats case 74's clamping and flag handling, so either
                            // command leaves the maxima no greater than the total.
                            if (i <= 1) {
                                BarcodeScanner.MWBdisableFlag(0, 256);
                                return "";
                            }
                            BarcodeScanner.MWBenableFlag(0, 256);
                            return "";
                        case 1:
                            // A per-type maximum above the current total is refused with "104"
                            // instead of raising the total. For example, total 3 with selector 1
                            // and idx1 5 gives "104".
                            if (i <= cameraConnector.param_numberOfCodes) {
                                cameraConnector.param_max_DM = i;
                                return "";
                            }
                            return "104";
                        case 2:
                            if (i <= cameraConnector.param_numberOfCodes) {
                                cameraConnector.param_max_QR_Maxi_Aztec = i;
                                return "";
                            }
                            return "104";
                        case 3:
                            if (i <= cameraConnector.param_numberOfCodes) {
                                cameraConnector.param_max_1D_Stacked_Postal = i;
                                return "";
                            }
                            return "104";
                        case 5:
                            if (i <= cameraConnector.param_numberOfCodes) {
                                cameraConnector.param_max_DotCode = i;
                                return "";
                            }
                            return "104";
                        default:
                            return "102";
                    }
                case 78:
                    if (dataLen != -1 && dataLen != 1) {
                        return "102";
                    }
                    if (val == 1) {
                        BarcodeScanner.MWBenableCode(mw_command_arg1);
                        return "";
                    }
                    BarcodeScanner.MWBdisableCode(mw_command_arg1);
                    return "";
                default:
                    return "";
            }
        } else if (i >= commandGroups[5] && commandGroups[6] > i) {
            if (cmd == 1) {
                switch (commandOrdinal) {
                    case 86:
                        if (dataLen <= 0) {
                            return String.valueOf(cameraConnector.param_duplicates_timeout);
                        }
                        return "102";
                    case 87:
                    case 90:
                        if (dataLen <= 0) {
                            if (isBarcodeSymbologySubcodeActive(mw_command_arg1, mw_command_arg2)) {
                                return "ON";
                            }
                            return "OFF";
                        }
                        return "102";
                    case 88:
                        if (dataLen <= 0) {
                            if (isBarcodeSymbologySettingActive(mw_command_arg1, mw_command_arg2)) {
                                return "ON";
                            }
                            return "OFF";
                        }
                        return "102";
                    default:
                        return "";
                }
            } else if (cmd != 2) {
                return "";
            } else {
                switch (commandOrdinal) {
                    case 79:
                        if (dataLen != -1 && dataLen != 1) {
                            return "102";
                        }
                        i = val;
                        // Out-of-range thread counts are clamped rather than rejected. For
                        // example, 0 or MAX_THREADS + 1 both store MAX_THREADS and still return
                        // "".
                        if (i >= 1 && i <= cameraConnector.MAX_THREADS) {
                            cameraConnector.param_maxThreads = i;
                        } else {
                            cameraConnector.param_maxThreads = cameraConnector.MAX_THREADS;
                        }
                        break;
                    case 80:
                        i = dataLen;
                        if (i != -1 && i != 1) {
                            return "102";
                        }
                        cameraConnector.param_targetDecodingEnabled = val == 1;
                        break;
                    case 81:
                        i = dataLen;
                        if (i != -1 && i != 4) {
                            return "102";
                        }
                        // Needs dataLen -1 or 4. The left position comes from mw_command_arg1,
                        // while top, width and height come from val, idx1 and idx2.
                        cameraConnector.param_targetDecodingLeftPosition = mw_command_arg1;
                        cameraConnector.param_targetDecodingTopPosition = val;
                        cameraConnector.param_targetDecodingWidth = idx1;
                        cameraConnector.param_targetDecodingHeight = idx2;
                        break;
                    case 82:
                        i = dataLen;
                        if (i != -1 && i != 1) {
                            return "102";
                        }
                        cameraConnector.param_displayTargetEnabled = val == 1;
                        break;
                    case 83:
                        i = dataLen;
                        if (i != -1 && i != 4) {
                            return "102";
                        }
                        int[] roi = new int[]{mw_command_arg1, val, idx1, idx2};
                        // The region is applied only while a partial view exists and is not stored
                        // on the connector, so with no view the write does nothing yet still
                        // returns "".
                        if (cameraConnector.partialView != null) {
                            cameraConnector.partialView.setDecoderROI(roi, cameraConnector.usePercentageROI, true);
                        }
                        break;
                    case 84:
                        i = dataLen;
                        if (i != -1 && i != 1) {
                            return "102";
                        }
                        cameraConnector.zoomLevel = val;
                        break;
                    case 85:
                        i = dataLen;
                        if (i != -1 && i != 1) {
                            return "102";
                        }
                        // One value sets both zoom levels.
                        cameraConnector.param_ZoomLevel1 = val;
                        cameraConnector.param_ZoomLevel2 = val;
                        break;
                    case 86:
                        if ((dataLen != -1 && dataLen != 1) || val < 0 || val > 10000) {
                            return "102";
                        }
                        cameraConnector.param_duplicates_timeout = val;
                        // The connector keeps the value as given (0 to 10000), but the decoder
                        // gets whole units via integer division. For example, 2500 becomes 2 and
                        // 999 becomes 0, while a read still returns "2500".
                        BarcodeScanner.MWBsetDuplicatesTimeout(val / 1000);
                        break;
                    case 87:
                    case 90:
                        i = dataLen;
                        if (i != -1 && i != 1) {
                            return "102";
                        }
                        if (val == 1) {
                            setSymbologySubcode(mw_command_arg1, mw_command_arg2, true);
                            return "";
                        }
                        setSymbologySubcode(mw_command_arg1, mw_command_arg2, false);
                        return "";
                    case 88:
                        i = dataLen;
                        if (i != -1 && i != 1) {
                            return "102";
                        }
                        if (val == 1) {
                            BarcodeScanner.MWBenableFlag(mw_command_arg1, mw_command_arg2);
                            return "";
                        }
                        BarcodeScanner.MWBdisableFlag(mw_command_arg1, mw_command_arg2);
                        return "";
                    case 89:
                        i = dataLen;
                        if (i != -1 && i != 1) {
                            return "102";
                        }
                        cameraConnector.param_targetDecodingUseCentering = val == 1;
                        break;
                    default:
                        break;
                }
                return "";
            }
        } else if (i >= commandGroups[6]) {
            int paramValue;
            if (cmd == 1) {
                if (dataLen > 0) {
                    return "102";
                }
                switch (commandOrdinal) {
                    case 91:
                    case 92:
                    case 93:
                    case 94:
                    case 109:
                    case 110:
                    case 111:
                        return String.valueOf(BarcodeScanner.MWBgetParam(mw_command_arg1, mw_command_arg2));
                    case 95:
                    case 96:
                        if (isBarcodeSymbologySubcodeActive(mw_command_arg1, mw_command_arg2)) {
                            return "ON";
                        }
                        return "OFF";
                    case 97:
                    case 98:
                    case 99:
                    case 100:
                    case 101:
                    case 102:
                    case 103:
                    case 104:
                    case 105:
                    case 106:
                    case 107:
                        // Shows ON only when the stored parameter is exactly 1; any other stored
                        // value reads as OFF.
                        return BarcodeScanner.MWBgetParam(mw_command_arg1, mw_command_arg2) == 1 ? "ON" : "OFF";
                    case 108:
                        if (isBarcodeSymbologySettingActive(mw_command_arg1, mw_command_arg2)) {
                            return "ON";
                        }
                        return "OFF";
                    default:
                        return "";
                }
            } else if (cmd == 2) {
                // Checked once for every write in this band, before the switch, so every case here
                // takes exactly one value.
                if (dataLen != -1 && dataLen != 1) {
                    return "102";
                }
                switch (commandOrdinal) {
                    case 91:
                    case 92:
                    case 93:
                    case 94:
                    case 109:
                    case 110:
                    case 111:
                        i = val;
                        // Numeric parameters accept 0 to 100 and are passed straight to the
                        // decoder; anything outside gives "102".
                        if (i >= 0 && i <= 100) {
                            BarcodeScanner.MWBsetParam(mw_command_arg1, mw_command_arg2, val);
                            return "";
                        }
                        return "102";
                    case 95:
                        setSymbologySubcode(mw_command_arg1, mw_command_arg2, val == 1);
                        return "";
                    case 96:
                        setSymbologySubcode(mw_command_arg1, mw_command_arg2, val == 1);
                        return "";
                    case 97:
                    case 98:
                    case 99:
                    case 100:
                    case 101:
                    case 102:
                    case 103:
                    case 104:
                    case 105:
                    case 106:
                    case 107:
                        // Collapsed to 1 or 0 so the read above sees exactly 1 for ON. For
                        // example, val 2 stores 0 and then reads as OFF.
                        if (val == 1) {
                            paramValue = 1;
                        } else {
                            paramValue = 0;
                        }
                        BarcodeScanner.MWBsetParam(mw_command_arg1, mw_command_arg2, paramValue);
                        return "";
                    case 108:
                        if (val == 1) {
                            BarcodeScanner.MWBenableFlag(mw_command_arg1, mw_command_arg2);
                            return "";
                        }
                        BarcodeScanner.MWBdisableFlag(mw_command_arg1, mw_command_arg2);
                        return "";
                    default:
                        return "";
                }
            } else {
                return "";
            }
        }
        // Reached only when the ordinal falls in no band.
        return "";
    }

    /**
     * The subcode change always goes to the decoder first. For the symbologies in
     * typesThatAreToggledBySubtypes, the parent code then follows its subcodes: any subcode turned
     * on enables the parent, and turning one off disables the parent only when
     * MWBgetActiveSubcodes reports none left.
     */
    public final void setSymbologySubcode(int symbologyToSet, int subcodeToSet, boolean state) {
        if (state) {
            BarcodeScanner.MWBenableSubcode(symbologyToSet, subcodeToSet);
        } else {
            BarcodeScanner.MWBdisableSubcode(symbologyToSet, subcodeToSet);
        }
        // symbologyToSet is autoboxed to Integer, so contains matches by value against the three
        // listed entries.
        if (typesThatAreToggledBySubtypes.contains(symbologyToSet)) {
            if (state) {
                BarcodeScanner.MWBenableCode(symbologyToSet);
            } else if (BarcodeScanner.MWBgetActiveSubcodes(symbologyToSet) == 0) {
                BarcodeScanner.MWBdisableCode(symbologyToSet);
            }
        }
    }

    /**
     * Disables each listed flag on the code one by one. It is used before re-enabling a single
     * option so that the options stay mutually exclusive.
     */
    public static void disableAllFlags(int code, int[] optionsToDisable) {
        for (int flag : optionsToDisable) {
            BarcodeScanner.MWBdisableFlag(code, flag);
        }
    }

    /**
     * True only when all bits of setting are set in the symbology's flags, so a multi-bit mask
     * needs every bit. A setting of 0 always reports true.
     */
    public static boolean isBarcodeSymbologySettingActive(int symbology, int setting) {
        return (BarcodeScanner.MWBgetFlags(symbology) & setting) == setting;
    }

    /**
     * Same all-bits test against the active-subcode mask; a subcode mask of 0 always reports true.
     */
    private static boolean isBarcodeSymbologySubcodeActive(int symbology, int subcode) {
        return (BarcodeScanner.MWBgetActiveSubcodes(symbology) & subcode) == subcode;
    }
}
