/*
 * Turns a byte stream into DmccMessage objects one byte at a time, using a state machine kept in
 * mState. parseByte reads a header that opens with two '|' bytes and may carry a checksum-type
 * digit, a ':' command id, a '::' response id, a ';' flag and a bracketed status code. It then
 * hands payload bytes to storePayloadByte, which undoes backslash escapes and ends the payload at
 * CR LF. The parser waits in BinaryDataEnd until the caller calls setExpectedBinaryDataSize;
 * binary bytes then arrive through parseByte or storeBinaryDataBytes until the count reaches zero
 * and the state is OK. Errors set state 2, and the first byte fed after OK or an error starts a
 * fresh message.
 */
package com.solvilio.dataman.sdk;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * All parsing state sits in instance fields that each call reads and changes, so the bytes of one
 * stream must reach one parser, in order.
 */
final class DmccParser {
    /**
     * The values of mState that callers test.
     */
    static final class State {
        /**
         * Equal to the value every parse error stores, so state 2 covers off-protocol bytes and
         * all other parse errors alike.
         */
        static final int OffProtocolByte = 2;
        /**
         * Reached when the binary data is complete or none is expected. The next parseByte resets
         * the parser and replaces the message.
         */
        static final int OK = 4;
        /**
         * Set when the payload's closing LF arrives. parseByte ignores every byte in this state,
         * so the caller must call setExpectedBinaryDataSize to move on.
         */
        static final int BinaryDataEnd = 16;
        static final int BinaryDataBegin = 22;
    }

    /**
     * Counts the binary bytes still awaited, down to zero.
     */
    private int mBinaryDataLeft;
    /**
     * 1 when the header's checksum-type digit is 0 or absent, 2 when it is 1. A value of 2 makes
     * the payload's last byte be dropped as a checksum.
     */
    private int mChecksumType;
    private DmccMessage mLastDmccMessage = new DmccMessage();
    private Logger mLogger;
    /**
     * True after a backslash whose meaning is not yet decided; the next payload byte settles it.
     */
    private Boolean mInPayloadEscape;
    private Charset mCharset;
    /**
     * Digits of the header number being read. The same builder serves the checksum type, command
     * id, response id and status code in turn.
     */
    private StringBuilder mHdrNum;
    private ArrayList mPayload;
    private int mState;
    private int mTotalBinaryDataSize;

    /**
     * Bytes below 0x20, and, because byte is signed, any byte of 0x80 or above, are shown as
     * <0xNN>; others appear as the character. A stray 0x41 gives "parse error: unexpected byte: A
     * (first | is expected)".
     */
    private void emitOffProtocolByteError(Boolean isFirst, byte b) {
        parseError(String.format("unexpected byte: %s (%s | is expected)",
                b < 0x20 ? String.format("<0x%02X>", b) : new String(new byte[]{b}, mCharset),
                isFirst ? "first" : "second"));
    }

    /**
     * Logs only when a logger was given and reports itself enabled, but always moves to state 2.
     * The next parseByte call therefore resets and looks for a first '|' again.
     */
    private void parseError(String message) {
        message = String.format("parse error: %s", message);
        final Logger logger = mLogger;
        if (logger != null && logger.isEnabled()) {
            logger.log("DMCC parser", message);
        }

        // state 2 marks a parse error
        mState = 2;
    }

    /**
     * After a backslash, n, r and t become LF, CR and tab, a second backslash or a quote stands
     * for itself, and other bytes keep the backslash. A bare CR is not stored; it moves to state
     * 15, and the next LF ends the payload. For example, A \ n B CR LF yields the payload A, LF,
     * B.
     */
    private void storePayloadByte(byte b) {
        switch(b) {
            case 10:
                // LF after CR ends the payload
                if (mState == 15) {
                    mState = State.BinaryDataEnd;
                    // with checksum type 2 the last payload byte is the checksum
                    if (mChecksumType == 2) {
                        // An empty payload has no byte to drop, so it becomes a parse error.
                        if (mPayload.size() < 1) {
                            parseError("missing checksum byte");
                        } else {
                            mPayload.remove(mPayload.size() - 1);
                        }

                    }

                    // Skipped after a missing-checksum error, which leaves the message's payload
                    // at its empty default.
                    if (mState != 2) {
                        int index = 0;
                        byte[] bytes = new byte[mPayload.size()];
                        Iterator iterator = mPayload.iterator();

                        while (iterator.hasNext()) {
                            bytes[index++] = (Byte) iterator.next();
                        }

                        // Decoded as US-ASCII, so bytes of 0x80 or above become the charset's
                        // replacement character.
                        mLastDmccMessage.setPayLoad(new String(bytes, mCharset));
                        mPayload.clear();
                    }

                    return;
                }

                // An LF with no CR before it is kept as payload data.
                mPayload.add(b);
                break;
            case 92:
                // Two backslashes in a row store one.
                if (mInPayloadEscape) {
                    mPayload.add((byte) 92);
                    mInPayloadEscape = false;
                } else {
                    mInPayloadEscape = true;
                }

                return;
            // A quote is stored whether escaped or not; an open escape is simply consumed.
            case 34:
                if (mInPayloadEscape) {
                    mPayload.add((byte) 34);
                    mInPayloadEscape = false;
                } else {
                    mPayload.add(b);
                }

                return;
            case 13:
                // A second CR while waiting for LF is kept as payload data.
                if (mState == 15) {
                    mPayload.add(b);
                    return;
                }

                // An escape still open at CR is stored as a literal backslash.
                if (mInPayloadEscape) {
                    mPayload.add((byte) 92);
                    mInPayloadEscape = false;
                }

                mState = 15;
                break;
            // n, r and t are translated only when escaped; unescaped they are ordinary letters.
            case 110:
                if (mInPayloadEscape) {
                    mPayload.add((byte) 10);
                    mInPayloadEscape = false;
                } else {
                    mPayload.add(b);
                }

                return;
            case 114:
                if (mInPayloadEscape) {
                    mPayload.add((byte) 13);
                    mInPayloadEscape = false;
                } else {
                    mPayload.add(b);
                }

                return;
            case 116:
                if (mInPayloadEscape) {
                    mPayload.add((byte) 9);
                    mInPayloadEscape = false;
                } else {
                    mPayload.add(b);
                }

                return;
            // '|' cancels an open escape and drops its backslash, so \| stores just |.
            case 124:
                mPayload.add((byte) 124);
                mInPayloadEscape = false;
                return;
            // Any other escaped byte keeps both the backslash and the byte and is logged with its
            // decimal value. For example, \q stores both characters and logs 113.
            default:
                if (mInPayloadEscape) {
                    mPayload.add((byte) 92);
                    mPayload.add(b);
                    mInPayloadEscape = false;
                    String strByte = String.format("%d", b);
                    String message = String.format("invalid escaped character: \'%s\', accepted as \'\\%s\'", strByte, strByte);
                    Logger logger = mLogger;
                    if (logger != null && logger.isEnabled()) {
                        logger.log("DMCC parser", message);
                    }
                } else {
                    mPayload.add(b);
                }
        }

    }

    /**
     * For example, ||:12>OK CR LF walks states 5, 6, 8, 9, 12, 13 and 15, ends in 16 with command
     * id 12 and payload OK, and then waits for setExpectedBinaryDataSize.
     */
    final void parseByte(byte b) {
        // states 1 and 4 start a new message, state 2 follows a parse error
        int state = mState;
        // Resetting here, rather than when OK or an error is reached, keeps the finished message
        // or error state visible to the caller until the next byte arrives.
        if (state != 1 && state != State.OK) {
            if (mState == 2) {
                reset();
            }
        } else {
            reset();
        }

        // Bytes of 0x80 or above decode to a replacement character that matches no digit or
        // delimiter.
        String str = new String(new byte[]{b}, mCharset);
        char c = str.charAt(0);
        // The switch is on mState - 1, so case labels are one below the numbers stored in mState. A
        // new state must be handled on both sides.
        switch(mState - 1) {
            case 0:
                if (b == 124) {
                    mState = 5;
                    return;
                }

                emitOffProtocolByteError(true, b);
                return;
            // State 4 never gets here because it was reset above; state 16 swallows bytes.
            case 3:
            case 15:
                return;
            case 4:
                if (b == 124) {
                    mState = 6;
                    return;
                }

                emitOffProtocolByteError(false, b);
                return;
            // Right after ||, a digit starts the checksum type, ':' leads to the command id, ';'
            // to the flag, '>' to the payload and '[' to the status code.
            case 5:
                if (Character.isDigit(c)) {
                    mHdrNum.append(c);
                    mState = 23;
                    return;
                }

                if (c == ':') {
                    mState = 8;
                    return;
                }

                if (c == ';') {
                    mState = 10;
                    return;
                }

                if (c == '>') {
                    mState = 12;
                    return;
                }

                if (c == '[') {
                    mState = 19;
                    return;
                }

                parseError(String.format("invalid character after second bar: 0x%02X", b));
                return;
            // A second ':' skips the command id and leads to the response id, so a response id is
            // read only when no command id is given.
            case 7:
                if (Character.isDigit(c)) {
                    mHdrNum.setLength(0);
                    mHdrNum.append(c);
                    mState = 9;
                    return;
                }

                if (c == ':') {
                    mState = 17;
                    return;
                }

                if (c == ';') {
                    mState = 10;
                    return;
                }

                if (c == '>') {
                    mState = 12;
                    return;
                }

                if (c == '[') {
                    mState = 19;
                    return;
                }

                parseError(String.format("invalid character after header colon: 0x%02X", b));
                return;
            // The first non-digit ends the run and is then used as the next delimiter, where ':'
            // is rejected. A run too long for an int, such as 99999999999, fails parseInt and
            // becomes a parse error.
            case 8: {
                if (Character.isDigit(c)) {
                    mHdrNum.append(c);
                    return;
                }

                String cmdNumStr = mHdrNum.toString();
                boolean isValidDecNum = false;

                try {
                    int cmdNum = Integer.parseInt(cmdNumStr);
                    mLastDmccMessage.setCommandId(cmdNum);
                    isValidDecNum = true;
                } catch (NumberFormatException e) {
                    parseError(String.format("invalid command id: %s", cmdNumStr));
                }

                if (isValidDecNum) {
                    if (c == ';') {
                        mState = 10;
                        return;
                    }

                    if (c == '>') {
                        mState = 12;
                        return;
                    }

                    if (c == '[') {
                        mState = 19;
                        return;
                    }

                    parseError(String.format("invalid character after command id: 0x%02X", b));
                }

                return;
            }
            // '0' and '1' lead to the same state; the flag's value is not kept.
            case 9:
                if (c == '1') {
                    mState = 11;
                    return;
                }

                if (c == '0') {
                    mState = 11;
                    return;
                }

                parseError(String.format("invalid character after command id: 0x%02X", b));
                return;
            case 10:
                if (c == '>') {
                    mState = 12;
                    return;
                }

                parseError(String.format("invalid character after response mode flag: 0x%02X", b));
                return;
            // The first payload byte is handled like every later one, so a CR here gives an empty
            // payload.
            case 11:
                mState = 13;
                storePayloadByte(b);
                return;
            case 12:
            case 14:
                storePayloadByte(b);
                return;
            case 16:
                if (Character.isDigit(c)) {
                    mHdrNum.setLength(0);
                    mHdrNum.append(c);
                    mState = 18;
                    return;
                }

                if (c == ';') {
                    mState = 10;
                    return;
                }

                if (c == '>') {
                    mState = 12;
                    return;
                }

                if (c == '[') {
                    mState = 19;
                    return;
                }

                parseError(String.format("invalid character after header colon: 0x%02X", b));
                return;
            case 17: {
                if (Character.isDigit(c)) {
                    mHdrNum.append(c);
                    return;
                }

                String responseNumStr = mHdrNum.toString();
                boolean isValidDecNum = false;

                try {
                    int responseNum = Integer.parseInt(responseNumStr);
                    mLastDmccMessage.setResponseId(responseNum);
                    isValidDecNum = true;
                } catch (NumberFormatException e) {
                    parseError(String.format("invalid response id: %s", responseNumStr));
                }

                if (isValidDecNum) {
                    if (c == ';') {
                        mState = 10;
                        return;
                    }

                    if (c == '>') {
                        mState = 12;
                        return;
                    }

                    if (c == '[') {
                        mState = 19;
                        return;
                    }

                    parseError(String.format("invalid character after response id: 0x%02X", b));
                }

                return;
            }
            // At least one digit must follow '[', so [] is an error.
            case 18:
                if (Character.isDigit(c)) {
                    mHdrNum.setLength(0);
                    mHdrNum.append(c);
                    mState = 20;
                    return;
                }

                parseError(String.format("invalid character after opening bracket: 0x%02X", b));
                return;
            // A number with no matching status value still parses and becomes INVALID_STATUS_CODE.
            // Only a missing ']' or an int overflow is an error here.
            case 19: {
                if (Character.isDigit(c)) {
                    mHdrNum.append(c);
                    return;
                }

                boolean isValidDecNum = false;
                String statusCodeStr = mHdrNum.toString();

                try {
                    int statusCode = Integer.parseInt(statusCodeStr);
                    mLastDmccMessage.setResponseStatusCode(statusCode);
                    isValidDecNum = true;
                } catch (NumberFormatException e) {
                    parseError(String.format("invalid status code: %s", statusCodeStr));
                }

                if (isValidDecNum) {
                    if (c == ']') {
                        mState = 21;
                    } else {
                        parseError(String.format("invalid character in status code: 0x%02X", b));
                    }
                }

                return;
            }
            // The byte after ']' is already payload; no '>' is needed after a status code.
            case 20:
                mState = 13;
                storePayloadByte(b);
                return;
            case 21:
                mLastDmccMessage.getBinaryData().write(b);
                if (--mBinaryDataLeft == 0) {
                    mState = State.OK;
                }

                return;
            // The type must be exactly 0 or 1, so 01 or 2 is an error. Unlike the ids, this number
            // may be followed by ':'.
            case 22: {
                if (Character.isDigit(c)) {
                    mHdrNum.append(c);
                    return;
                }

                String checksumTypeStr = mHdrNum.toString();
                boolean validChecksumType = false;
                if (checksumTypeStr.equals("0")) {
                    mChecksumType = 1;
                    validChecksumType = true;
                } else if (checksumTypeStr.equals("1")) {
                    mChecksumType = 2;
                    validChecksumType = true;
                } else {
                    parseError(String.format("invalid checksum type: %s", checksumTypeStr));
                }

                if (validChecksumType) {
                    if (c == ':') {
                        mState = 8;
                    } else if (c == ';') {
                        mState = 10;
                    } else if (c == '>') {
                        mState = 12;
                    } else if (c == '[') {
                        mState = 19;
                    } else {
                        parseError(String.format("invalid character after header number: 0x%02X", b));
                    }
                }

                return;
            }
            // Reached for states 3, 7 and 14, which this class never sets, and for any other value
            // without a case.
            default:
                parseError(String.format("invalid parser state: %s", mState));
                return;
        }
    }

    /**
     * Replaces the message object instead of clearing it, so a message returned earlier by
     * getLastDmccMessage keeps its data.
     */
    final void reset() {
        mChecksumType = 1;
        mLastDmccMessage = new DmccMessage();
        mState = 1;
        mHdrNum.setLength(0);
        mInPayloadEscape = false;
        mPayload.clear();
        mBinaryDataLeft = 0;
        mTotalBinaryDataSize = 0;
    }

    /**
     * Sets the state whatever it was before. A positive length gives the current message a fresh
     * buffer of that capacity; zero or a negative length completes the message at once.
     */
    final void setExpectedBinaryDataSize(int len) {
        if (len > 0) {
            mBinaryDataLeft = len;
            mLastDmccMessage.setBinaryData(new ByteArrayOutputStream(mBinaryDataLeft));
            mState = State.BinaryDataBegin;
        } else {
            mState = State.OK;
        }

    }

    /**
     * A block longer than the bytes still expected writes nothing and sets state 2 without
     * logging. With 10 expected, blocks of 4 then 6 end in OK, while a block of 7 after the 4 is
     * rejected.
     */
    final void storeBinaryDataBytes(byte[] b, int offset, int length) {
        if (mBinaryDataLeft < length) {
            mState = 2;
        } else {
            mLastDmccMessage.getBinaryData().write(b, offset, length);
            mBinaryDataLeft -= length;
            if (mBinaryDataLeft == 0) {
                mState = State.OK;
            }

        }
    }

    /**
     * Read this once the state is OK, before the next parseByte replaces the message.
     */
    final DmccMessage getLastDmccMessage() {
        return mLastDmccMessage;
    }

    final int getState() {
        return mState;
    }

    final int getTotalBinaryDataSize() {
        return mTotalBinaryDataSize;
    }

    final void setTotalBinaryDataSize(int totalBinaryDataSize) {
        mTotalBinaryDataSize = totalBinaryDataSize;
    }

    /**
     * mHdrNum and mPayload must exist before reset, which clears them. The logger may be null, in
     * which case nothing is logged.
     */
    DmccParser(Logger logger) {
        mCharset = Charset.forName("US-ASCII");
        mHdrNum = new StringBuilder();
        mPayload = new ArrayList();
        reset();
        mLogger = logger;
    }
}
