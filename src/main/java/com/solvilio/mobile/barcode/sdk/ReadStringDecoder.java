package com.solvilio.mobile.barcode.sdk;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Turns the raw bytes of a read into its read string. Subclasses choose the charset for AUTO and
 * may rework the decoded text.
 */
class ReadStringDecoder {

    ReadStringDecoder() {
    }

    final String decode(byte[] data, Symbology symbology, ReadStringEncoding encoding) {
        String charsetName = encoding != ReadStringEncoding.AUTO ? encoding.getCharsetName() : retrieveCharsetName(data, symbology);
        return onDecoded(new String(data, Charset.forName(charsetName)), data);
    }

    /**
     * The charset for AUTO: UTF-8 when the bytes are valid UTF-8, else ISO-8859-1.
     */
    protected String retrieveCharsetName(byte[] eciData, Symbology symbology) {
        try {
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(eciData));
            return StandardCharsets.UTF_8.name();
        } catch (CharacterCodingException e) {
            return StandardCharsets.ISO_8859_1.name();
        }
    }

    protected String onDecoded(String decodedReadString, byte[] eciData) {
        return decodedReadString;
    }
}
