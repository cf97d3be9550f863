/*
 * Checks ReadResults.parse, which turns a ComplexResult of typed, id-tagged simple results into
 * ReadResult entries. When XML is present it sets the count and each code's fields, and images and
 * graphics are matched to codes through the image_id attribute. Without XML, the read string alone
 * makes one good result. Helpers build the XML in the phone-camera layout, and the tests cover one
 * code, several codes, a bad read, character encodings including the MX ECI prefix, and a parser
 * that fails.
 */
package com.solvilio.mobile.barcode.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvilio.dataman.sdk.DataManDeviceClass;
import com.solvilio.dataman.sdk.ResultType;
import com.solvilio.mobile.barcode.sdk.resultcollector.ComplexResult;
import com.solvilio.mobile.barcode.sdk.resultcollector.SimpleResult;
import com.solvilio.mobile.barcode.sdk.resultcollector.SimpleResultId;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadResultsParserTest {

    /** The general element of one code, as the phone-camera reader writes it. */
    private static String general(String status, byte[] code, String gs1, String symbology) {
        // The code bytes go in as base64 with MIME line breaks and a trailing newline, so the
        // parser has to accept whitespace inside full_string; status, isGS1 and symbology are the
        // fields the tests vary.
        return "<general>\r\n<status>" + status + "</status>\n<readStringEncoding>UTF-8</readStringEncoding>\n"
                + "<full_string encoding=\"base64\">" + Base64.getMimeEncoder().encodeToString(code) + "\n</full_string>\n"
                + "<isGS1>" + gs1 + "</isGS1>\n<symbology>" + symbology + "</symbology>\n<decode_time>12</decode_time>\n</general>\n";
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Takes flat triples of type, id and data, so the arguments must come in multiples of three;
     * each triple becomes a SimpleResult stamped with the current time.
     */
    private static ComplexResult complexResult(Object... typeIdData) {
        ComplexResult complexResult = new ComplexResult();
        for (int i = 0; i < typeIdData.length; i += 3) {
            complexResult.getSimpleResults().add(new SimpleResult(new SimpleResultId((ResultType) typeIdData[i], (Integer) typeIdData[i + 1]), typeIdData[i + 2], new Date()));
        }
        return complexResult;
    }

    private static ReadResults parse(ComplexResult complexResult, ReaderDevice.ResultParser parser, ReadStringEncoding encoding, DataManDeviceClass deviceClass) throws Exception {
        return ReadResults.parse(complexResult, parser, encoding, deviceClass);
    }

    @Test
    public void oneCodeGivesItsReadStringSymbologyImageAndXml() throws Exception {
        // Result id and image_id are both 5, matching the id of the IMAGE and IMAGE_GRAPHICS
        // entries.
        String xml = "<?xml version=\"1.0\"?>\r\n<result id=\"5\" image_id=\"5\" version=\"1\">\r\n" + general("GOOD READ", bytes("ABC"), "0", "QR")
                + "<statistics>\r\n<read_stats>\r\n<good_reads>1</good_reads>\n</read_stats>\n</statistics>\n</result>\n";
        byte[] image = {1, 2, 3};
        ReadResults results = parse(complexResult(ResultType.READ_XML, 5, xml, ResultType.READ_STRING, 5, "ABC",
                ResultType.IMAGE, 5, image, ResultType.IMAGE_GRAPHICS, 5, "<svg id=\"5\"></svg>"),
                ReaderDevice.ResultParser.NONE, ReadStringEncoding.AUTO, DataManDeviceClass.PhoneCamera);

        assertEquals(1, results.getCount());
        // With a single code getSubResults is null, not an empty list.
        assertNull(results.getSubResults());
        assertEquals(xml, results.getXml());
        ReadResult result = results.getResultAt(0);
        assertEquals(5, result.getID());
        assertTrue(result.isGoodRead());
        assertEquals("ABC", result.getReadString());
        assertEquals(Symbology.QR, result.getSymbology());
        assertFalse(result.getIsGS1());
        assertArrayEquals(image, result.getImageData());
        assertEquals("<svg id=\"5\"></svg>", result.getImageGraphics());
        assertEquals(xml, result.getXml());
        // ResultParser.NONE leaves the parsed text null.
        assertNull(result.getParsedText());
    }

    @Test
    public void severalCodesGiveOneSubResultEach() throws Exception {
        // The outer result has image_id -1, so it gets no image; it holds two nested results and
        // its own general element reading "A\r\nB".
        String xml = "<?xml version=\"1.0\"?>\r\n<result id=\"9\" image_id=\"-1\" version=\"1\">\r\n"
                + "<result id=\"8\" image_id=\"3\">\r\n" + general("GOOD READ", bytes("A"), "1", "Code 128") + "</result>\r\n"
                + "<result id=\"7\" image_id=\"4\">\r\n" + general("GOOD READ", bytes("B"), "0", "USPS OneCode") + "</result>\r\n"
                + general("GOOD READ", bytes("A\r\nB"), "0", "") + "</result>\n";
        // The images carry ids 3 and 4, which are the nested results' image_id values, not their
        // ids 8 and 7.
        ReadResults results = parse(complexResult(ResultType.READ_XML, 9, xml, ResultType.IMAGE, 3, new byte[] {3}, ResultType.IMAGE, 4, new byte[] {4}),
                ReaderDevice.ResultParser.NONE, ReadStringEncoding.AUTO, DataManDeviceClass.PhoneCamera);

        // The outer result plus the two nested ones give 1 + 2 = 3, with the outer one at index 0.
        assertEquals(3, results.getCount());
        assertEquals("A\r\nB", results.getResultAt(0).getReadString());
        assertNull(results.getResultAt(0).getImageData());
        assertEquals(2, results.getSubResults().size());
        ReadResult first = results.getResultAt(1);
        assertEquals(8, first.getID());
        assertEquals("A", first.getReadString());
        // "Code 128" maps to C128, while "USPS OneCode" below gives UNKNOWN.
        assertEquals(Symbology.C128, first.getSymbology());
        assertTrue(first.getIsGS1());
        assertArrayEquals(new byte[] {3}, first.getImageData());
        ReadResult second = results.getResultAt(2);
        assertEquals("B", second.getReadString());
        assertEquals(Symbology.UNKNOWN, second.getSymbology());
        assertArrayEquals(new byte[] {4}, second.getImageData());
    }

    @Test
    public void badReadAndMissingXml() throws Exception {
        String xml = "<?xml version=\"1.0\"?>\r\n<result id=\"2\" image_id=\"2\" version=\"1\">\r\n" + general("BAD READ", new byte[0], "0", "None") + "</result>\n";
        ReadResult bad = parse(complexResult(ResultType.READ_XML, 2, xml), ReaderDevice.ResultParser.NONE, ReadStringEncoding.AUTO, DataManDeviceClass.PhoneCamera).getResultAt(0);
        // A BAD READ status with empty code bytes gives a result that is not a good read and has
        // an empty read string.
        assertFalse(bad.isGoodRead());
        assertEquals("", bad.getReadString());

        // Without XML the read string is the result.
        ReadResults fromString = parse(complexResult(ResultType.READ_STRING, 3, "XYZ"), ReaderDevice.ResultParser.NONE, ReadStringEncoding.AUTO, DataManDeviceClass.Network);
        // The id comes from the READ_STRING entry, 3, and with no XML getXml is null.
        assertEquals(1, fromString.getCount());
        assertEquals(3, fromString.getResultAt(0).getID());
        assertEquals("XYZ", fromString.getResultAt(0).getReadString());
        assertTrue(fromString.getResultAt(0).isGoodRead());
        assertNull(fromString.getXml());
    }

    @Test
    public void readStringIsDecodedWithTheEncodingAndTheMxEciPrefix() throws Exception {
        // The two accented letters take two UTF-8 bytes each, so the three characters become five
        // bytes; AUTO returns the text, while ISO_8859_1 reads each of the five bytes as one
        // character.
        byte[] utf8 = bytes("\u00e9t\u00e9");
        String xml = "<result id=\"1\" image_id=\"1\" version=\"1\">" + general("GOOD READ", utf8, "0", "QR") + "</result>";
        assertEquals("\u00e9t\u00e9", parse(complexResult(ResultType.READ_XML, 1, xml), ReaderDevice.ResultParser.NONE, ReadStringEncoding.AUTO, DataManDeviceClass.PhoneCamera).getResultAt(0).getReadString());
        assertEquals(new String(utf8, StandardCharsets.ISO_8859_1),
                parse(complexResult(ResultType.READ_XML, 1, xml), ReaderDevice.ResultParser.NONE, ReadStringEncoding.ISO_8859_1, DataManDeviceClass.PhoneCamera).getResultAt(0).getReadString());

        // An MX reader puts the ECI designator in front: \000003 is ISO-8859-1.
        byte[] latin1 = "\\000003\u00e9t\u00e9".getBytes(StandardCharsets.ISO_8859_1);
        String mxXml = "<result id=\"1\" image_id=\"1\" version=\"1\">" + general("GOOD READ", latin1, "0", "QR") + "</result>";
        // With DataManDeviceClass.MX the designator is removed and sets the decoding, so the
        // Latin-1 bytes give back the same text.
        assertEquals("\u00e9t\u00e9", parse(complexResult(ResultType.READ_XML, 1, mxXml), ReaderDevice.ResultParser.NONE, ReadStringEncoding.AUTO, DataManDeviceClass.MX).getResultAt(0).getReadString());
    }

    @Test
    public void parserThatCannotParseTheReadStringSaysSo() throws Exception {
        // GS1 parsing of plain "hello" fails, so the parsed text becomes the fixed failure message
        // and the parsed JSON stays null.
        ReadResult failed = parse(complexResult(ResultType.READ_STRING, 2, "hello"), ReaderDevice.ResultParser.GS1, ReadStringEncoding.AUTO, DataManDeviceClass.PhoneCamera).getResultAt(0);
        assertEquals("Parsing failed.", failed.getParsedText());
        assertNull(failed.getParsedJSON());
    }
}
