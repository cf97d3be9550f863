package com.solvilio.mobile.barcode.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Represents a results from the barcode reading session. A result contains
 * information about read symbol and original source image.
 */
public class ReadResult implements Serializable {
    private int resultID;
    private boolean goodRead;
    private String readString;
    private byte[] imageData;
    private String imageGraphics;
    private String xml;
    private Symbology symbology;
    /**
     * Package-private and assigned directly rather than through a setter. It takes part in equals
     * and hashCode.
     */
    boolean isGS1;
    private String parsedText;
    private String parsedJSON;

    ReadResult() {
    }

    /**
     * Gets the ID of multi-result reading. If return value is greater than 0, multi-result reading is used.
     * All results with the same valid ID are captured together (i.e. from the same frame).
     *
     * @return ID as Integer.
     */
    public int getID() {
        return resultID;
    }

    /**
     * Gets the image of source frame with barcode. Returns null if there is no image data
     * or it cannot be decoded. A new Bitmap is decoded each time the method is called.
     *
     * @return image as Bitmap.
     */
    public Bitmap getImage() {
        try {
            // Null or undecodable imageData yields null. Each call decodes a new Bitmap, which
            // costs time and memory for large frames.
            return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets the image data of source frame with barcode. The same array is returned each time it's called.
     *
     * @return image as byte array.
     */
    public byte[] getImageData() {
        // Returns the internal array without copying. Changes to it alter this result's equals and
        // hashCode.
        return imageData;
    }

    /**
     * Gets the text with graphics symbology data. In case when ReaderDevice.setGraphicsReturn method
     * call is not made, method returns an empty string.
     *
     * @return graphics as String. Graphics are included as CDATA (XML) with each section separated
     * by carriage return/line feed characters.
     **/
    public String getImageGraphics() {
        return imageGraphics;
    }

    /**
     * Returns a value indicating whether the symbols in this barcode conforms to the GS1 specification.
     *
     * @return <code>true</code> if the symbols in this barcode conforms to the GS1 specification, <code>false</code> otherwise
     */
    public boolean getIsGS1() {
        return isGS1;
    }

    /**
     * Gets the parser results as a JSON string.
     *
     * @return the parsed JSON as String
     */
    public String getParsedJSON(){
        return parsedJSON;
    }

    /**
     * Gets a text string containing parser results differentiated with fields enclosed in brackets:[].
     * If parser doesn't have a valid parsed string, it returns "Parsing failed."
     *
     * @return the parsed text as String
     */
    public String getParsedText(){
        return parsedText;
    }

    /**
     * Gets the caption of read symbol. In case when symbol wasn't read, method returns an empty
     * string, but methods ({@link #getSymbology} etc) do not return more specific details.
     * <p>
     * For MX barcode readers, only the first seven symbols are treated as a special case when they translate to the same encoding as the rest of the string.
     * Following ECIs are currently supported by MX barcode readers:
     * <p>
     * \\000000 - IBM437
     * \\000001 - ISO-8859-1
     * \\000004 - ISO-8859-2
     * \\000005 - ISO-8859-3
     * \\000006 - ISO-8859-4
     * \\000007 - ISO-8859-5
     * \\000008 - ISO-8859-6
     * \\000009 - ISO-8859-7
     * \\000010 - ISO-8859-8
     * \\000011 - ISO-8859-9
     * \\000012 - ISO-8859-10
     * \\000013 - ISO-8859-11
     * \\000015 - ISO-8859-13
     * \\000016 - ISO-8859-14
     * \\000017 - ISO-8859-15
     * \\000018 - ISO-8859-16
     * \\000020 - Shift_JIS
     * \\000021 - Windows-1250
     * \\000022 - Windows-1251
     * \\000023 - Windows-1252
     * \\000024 - Windows-1256
     * \\000025 - UTF-16
     * \\000026 - UTF-8
     * \\000027 - US-ASCII
     * \\000028 - Big-5
     * \\000029 - GB18030
     * \\000030 - EUC-KR
     *
     * @return caption of read symbol
     */
    public String getReadString() {
        return readString;
    }

    /**
     * Gets the symbology of read symbol. In case when symbol wasn't read, method returns
     * {@link Symbology#UNKNOWN}.
     *
     * @return read symbology
     */
    public Symbology getSymbology() {
        return symbology;
    }

    /**
     * Gets a text string with XML data for read symbol. In case when ReaderDevice.setXMLReturn method
     * call is not made, method returns an empty string.
     *
     * @return Result in XML format
     */
    public String getXml() {
        return xml;
    }

    /**
     * Indicates if symbol was read correctly or not. In case when symbol wasn't read,
     * value is {@code false}.
     *
     * @return true or false, as <code>boolean</code>
     */
    public boolean isGoodRead() {
        return goodRead;
    }

    final void setResultID(final int ID) {
        this.resultID = ID;
    }

    final void setGoodRead(final boolean goodRead) {
        this.goodRead = goodRead;
    }

    final void setReadString(final String readString) {
        this.readString = readString;
    }

    final void setImageData(final byte[] imageData) {
        // Stores the reference, so the caller must not modify the array afterwards.
        this.imageData = imageData;
    }

    final void setImageGraphics(final String imageGraphics) {
        this.imageGraphics = imageGraphics;
    }

    final void setXml(final String xml) {
        this.xml = xml;
    }

    final void setSymbology(final Symbology symbology) {
        this.symbology = symbology;
    }

    final void setParsedText(final String parsedText) {
        this.parsedText = parsedText;
    }

    final void setParsedJSON(final String parsedJSON) {
        this.parsedJSON = parsedJSON;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, so an instance of a subclass never equals a plain ReadResult.
        if (o == null || getClass() != o.getClass()) return false;

        ReadResult that = (ReadResult) o;

        // Image bytes are compared by content, so results built from equal copies are equal.
        return resultID == that.resultID && goodRead == that.goodRead && isGS1 == that.isGS1 && Objects.equals(readString, that.readString) && Arrays.equals(imageData, that.imageData) && Objects.equals(imageGraphics, that.imageGraphics) && Objects.equals(xml, that.xml) && symbology == that.symbology && Objects.equals(parsedText, that.parsedText) && Objects.equals(parsedJSON, that.parsedJSON);
    }

    @Override
    public final int hashCode() {
        // imageData is kept out of Objects.hash, which would hash the array by identity, and is
        // mixed in by content: 31 * h + Arrays.hashCode(imageData). With null imageData that term
        // is 0, giving 31 * h.
        int result = Objects.hash(resultID, goodRead, readString, imageGraphics, xml, symbology, parsedText, parsedJSON, isGS1);
        result = 31 * result + Arrays.hashCode(imageData);
        return result;
    }
}
