/*
 * Sorts the simple results of one complex result by type: it keeps the XML and read string, and
 * maps images and graphics by result id. With XML, a pull parser opens a ReadResult at each result
 * start tag and fills the innermost open one from its general element. Without XML, one ReadResult
 * is made from the read string. When a result parser is chosen, each ReadResult then gets
 * formatted text and JSON from BarcodeScanner.
 */
package com.solvilio.mobile.barcode.sdk;

import com.lormebex.BarcodeScanner;
import com.solvilio.dataman.sdk.DataManDeviceClass;
import com.solvilio.mobile.barcode.sdk.resultcollector.ComplexResult;
import com.solvilio.mobile.barcode.sdk.resultcollector.SimpleResult;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Turns the simple results of one complex result into ReadResults: one ReadResult per result
 * element of the XML, the outermost first, or one from the read string when there is no XML.
 */
final class ReadResultsParser {

    ReadResultsParser() {
    }

    /**
     * A result element whose id attribute is missing or not numeric makes Integer.parseInt throw
     * NumberFormatException.
     */
    ReadResults parse(ComplexResult complexResult, ReaderDevice.ResultParser resultParser, ReadStringEncoding stringEncoding, DataManDeviceClass deviceClass) throws IOException, XmlPullParserException {
        String xml = null;
        SimpleResult readString = null;
        HashMap<Integer, byte[]> images = new HashMap<>();
        HashMap<Integer, String> graphics = new HashMap<>();
        // When simple results share a type, the later one wins: xml and readString keep the last,
        // and the maps keep the last entry per id.
        for (SimpleResult simpleResult : complexResult.getSimpleResults()) {
            int id = simpleResult.getResultId().getResultId();
            switch (simpleResult.getResultId().getType()) {
                case READ_XML:
                    xml = simpleResult.getDataAsString();
                    break;
                case READ_STRING:
                    readString = simpleResult;
                    break;
                case IMAGE:
                    images.put(id, simpleResult.getRawData());
                    break;
                case IMAGE_GRAPHICS:
                    graphics.put(id, simpleResult.getDataAsString());
                    break;
                default:
                    break;
            }
        }

        ArrayList<ReadResult> results = new ArrayList<>();
        if (xml != null) {
            // deviceClass picks MXReadStringDecoder for MX readers and the base decoder for every
            // other class.
            ReadStringDecoder decoder = deviceClass == DataManDeviceClass.MX ? new MXReadStringDecoder() : new ReadStringDecoder();
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            // The results whose element is open; fields inside a general element belong to the
            // innermost one.
            ArrayDeque<ReadResult> openResults = new ArrayDeque<>();
            boolean inGeneral = false;
            byte[] fullString = null;
            // getName is null for text events, so the name checks below pass over them.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG && "result".equals(name)) {
                    ReadResult result = new ReadResult();
                    int id = Integer.parseInt(parser.getAttributeValue(null, "id"));
                    String imageIdAttr = parser.getAttributeValue(null, "image_id");
                    // Without a version attribute the result id is also the image id.
                    int imageId = parser.getAttributeValue(null, "version") == null && imageIdAttr == null ? id : Integer.parseInt(imageIdAttr);
                    result.setResultID(id);
                    result.setSymbology(Symbology.UNKNOWN);
                    // An image id with no entry leaves the image data and graphics null.
                    result.setImageData(images.get(imageId));
                    result.setImageGraphics(graphics.get(imageId));
                    // Every result holds the whole XML document, not just its own element.
                    result.setXml(xml);
                    results.add(result);
                    // Nested results sit on top of the stack, while results keeps start-tag order,
                    // outermost first.
                    openResults.push(result);
                } else if (event == XmlPullParser.END_TAG && "result".equals(name)) {
                    // Popping makes the enclosing result current again for any general element
                    // that follows.
                    openResults.pop();
                } else if ("general".equals(name) && !openResults.isEmpty()) {
                    // The isEmpty check above ignores a general element outside every result.
                    inGeneral = event == XmlPullParser.START_TAG;
                    if (inGeneral) {
                        // Clearing here stops a general element without full_string from reusing
                        // an earlier string.
                        fullString = null;
                    } else if (fullString != null) {
                        ReadResult result = openResults.peek();
                        // Decoding waits for the end tag, so a symbology element anywhere in this
                        // general element is already set when the charset is chosen.
                        result.setReadString(decoder.decode(fullString, result.getSymbology(), stringEncoding));
                    }
                } else if (event == XmlPullParser.START_TAG && inGeneral) {
                    ReadResult result = openResults.peek();
                    if ("full_string".equals(name)) {
                        boolean base64 = "base64".equals(parser.getAttributeValue(null, "encoding"));
                        // nextText leaves the parser on the end tag, which matches no branch of
                        // the loop.
                        String text = parser.nextText();
                        // The MIME decoder skips line breaks in the Base64 text, and plain text is
                        // taken as UTF-8 bytes.
                        fullString = base64 ? Base64.getMimeDecoder().decode(text) : text.getBytes(StandardCharsets.UTF_8);
                    } else if ("status".equals(name)) {
                        // Only the exact text GOOD READ counts as a good read.
                        result.setGoodRead("GOOD READ".equals(parser.nextText()));
                    } else if ("isGS1".equals(name)) {
                        result.isGS1 = "1".equals(parser.nextText());
                    } else if ("symbology".equals(name)) {
                        result.setSymbology(symbologyByName(parser.nextText()));
                    }
                }
            }
        } else if (readString != null) {
            // Without XML, the read string's id also picks the image and graphics.
            ReadResult result = new ReadResult();
            int id = readString.getResultId().getResultId();
            result.setResultID(id);
            result.setReadString(readString.getDataAsString());
            // An empty read string counts as a failed read.
            result.setGoodRead(!result.getReadString().isEmpty());
            result.setSymbology(Symbology.UNKNOWN);
            result.setImageData(images.get(id));
            result.setImageGraphics(graphics.get(id));
            results.add(result);
        }

        if (resultParser != ReaderDevice.ResultParser.NONE) {
            int parserMask = MWUtils.mwParserMaskForParser(resultParser);
            for (ReadResult result : results) {
                // A result with no read string is formatted from zero bytes.
                byte[] input = result.getReadString() != null ? result.getReadString().getBytes(StandardCharsets.UTF_8) : new byte[0];
                String parsedText = BarcodeScanner.MWPgetFormattedText(parserMask, input);
                // A null from the formatter becomes the text "Parsing failed.", while the JSON is
                // stored as returned.
                result.setParsedText(parsedText != null ? parsedText : "Parsing failed.");
                result.setParsedJSON(BarcodeScanner.MWPgetJSON(parserMask, input));
            }
        }

        // With neither XML nor a read string, the result list is empty.
        return new ReadResults(results, xml);
    }

    /**
     * A name that matches no Symbology gives UNKNOWN.
     */
    private static Symbology symbologyByName(String name) {
        for (Symbology symbology : Symbology.values()) {
            if (symbology.getName().equals(name)) {
                return symbology;
            }
        }
        return Symbology.UNKNOWN;
    }
}
