/*
 * Strips a recognised ECI prefix from MX read strings and picks the charset it names. Both
 * overrides turn the ECI bytes into ASCII text and look up its first seven characters in one
 * table, so a prefix that selects a charset in retrieveCharsetName is also the one onDecoded
 * removes from the decoded string.
 */
package com.solvilio.mobile.barcode.sdk;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class MXReadStringDecoder extends ReadStringDecoder {

    /**
     * Raw map from seven-character ECI prefixes (a backslash and six digits in the Java literals)
     * to Java charset names; both lookups cast the values to String.
     */
    private static final Map eciCharsetMap;
    private static final Charset ECI_INFO_CHARSET = StandardCharsets.US_ASCII;

    static {
        // Prefixes with no entry here, such as \000014 or \000019, fall back to the base decoder's
        // charset choice.
        eciCharsetMap = new HashMap() {{
            put("\\000000", "IBM437");
            put("\\000002", "IBM437");
            put("\\000001", StandardCharsets.ISO_8859_1.name());
            put("\\000003", StandardCharsets.ISO_8859_1.name());
            put("\\000004", "ISO-8859-2");
            put("\\000005", "ISO-8859-3");
            put("\\000006", "ISO-8859-4");
            put("\\000007", "ISO-8859-5");
            put("\\000008", "ISO-8859-6");
            put("\\000009", "ISO-8859-7");
            put("\\000010", "ISO-8859-8");
            put("\\000011", "ISO-8859-9");
            put("\\000012", "ISO-8859-10");
            put("\\000013", "ISO-8859-11");
            put("\\000015", "ISO-8859-13");
            put("\\000016", "ISO-8859-14");
            put("\\000017", "ISO-8859-15");
            put("\\000018", "ISO-8859-16");
            put("\\000020", "Shift_JIS");
            put("\\000021", "Windows-1250");
            put("\\000022", "Windows-1251");
            put("\\000023", "Windows-1252");
            put("\\000024", "Windows-1256");
            put("\\000025", StandardCharsets.UTF_16.name());
            put("\\000026", StandardCharsets.UTF_8.name());
            put("\\000027", StandardCharsets.US_ASCII.name());
            put("\\000028", "Big5");
            put("\\000029", "GB18030");
            put("\\000030", "EUC-KR");
        }};
    }

    @Override
    protected final String onDecoded(String decodedReadString, byte[] eciData) {
        String eciDataString = new String(eciData, ECI_INFO_CHARSET);

        // The length must exceed seven, so ECI data that is exactly one prefix leaves the read
        // string whole; for ECI text \000026ABC the prefix matches and the first seven characters
        // of the decoded string are dropped.
        boolean hasECI = (eciDataString.length() > 7 && eciCharsetMap.containsKey(eciDataString.substring(0, 7)));
        if (hasECI) {
            // Mx hacks to treat first seven symbols as a special case when they translate to the same encoding as the
            // rest of the string
            decodedReadString = decodedReadString.substring(7);
        }

        return decodedReadString;
    }

    @Override
    protected final String retrieveCharsetName(byte[] eciData, Symbology symbology) {
        String eciDataString = new String(eciData, ECI_INFO_CHARSET);

        // Uses the same strict length test as onDecoded; a short input or unknown prefix yields
        // null and defers to the superclass.
        String eciCharsetName = (eciDataString.length() > 7 ? (String)eciCharsetMap.get(eciDataString.substring(0, 7)) : null);
        if (eciCharsetName == null) {
            eciCharsetName = super.retrieveCharsetName(eciData, symbology);
        }

        return eciCharsetName;
    }
}
