package com.solvilio.mobile.barcode.sdk;

import com.solvilio.dataman.sdk.DataManDeviceClass;
import com.solvilio.mobile.barcode.sdk.resultcollector.ComplexResult;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents set of results from the barcode reading session. A result contains
 * information about read symbol and original source image.
 */
public class ReadResults implements Serializable, Iterable {

    /**
     * Index 0 holds the main result. Any further entries are sub results.
     */
    private ArrayList results;
    private String xml;

    ReadResults() {
        results = new ArrayList<>();
    }

    ReadResults(ArrayList results, String xml) {
        // Keeps the caller's list rather than a copy.
        this.results = results;
        this.xml = xml;
    }

    /**
     * Result gives access to several individual results, only if there are multiple symbols in the image to be read in this particular image.
     * In this case, the xml output is the same for all results obtained by complex result processing exept for those fields which are not common:
     * "CallbackX","Symbology","Xml","RawBytes", "ReadString", "Message", "Recipe" etc.
     * E.g. if the image contains three symbols, they require three results in the output.
     * Each of these results contains the specialized data of the symbol (Symbology, ReadString etc.),
     * while all the common data (Id, Status, ReadString etc.) is included each result.
     * Field "SubResults" in the xml gives the indexes of the child results (all results but the first one).
     *
     * @return sub results (optional)
     */
    public List getSubResults() {
        List res;

        // Returns null, not an empty list, when there are fewer than two results. The returned
        // list is a view of results, so it reflects later changes to it. For example, three
        // results give sub results at indices 1 and 2.
        if (results != null && results.size() > 1) {
            res = results.subList(1, results.size());
        } else {
            res = null;
        }

        return res;
    }

    public static ReadResults parse(ComplexResult complexResult, ReaderDevice.ResultParser resultParser, ReadStringEncoding stringEncoding, DataManDeviceClass deviceClass) throws IOException, XmlPullParserException {
        return new ReadResultsParser().parse(complexResult, resultParser, stringEncoding, deviceClass);
    }

    /**
     * Returns the number of results in the collection.
     *
     * @return Number of results in the collection.
     */
    public int getCount() {
        return results.size();
    }

    /**
     * Used to retrieve individual result from the collection
     *
     * @param index index of the result in the collection (0-based)
     * @return ReadResult object
     */
    public ReadResult getResultAt(int index) {
        // Index 0 is the main result. Indexes outside 0 to getCount() - 1 throw
        // IndexOutOfBoundsException.
        return (ReadResult) this.results.get(index);
    }

    /**
     * Get XML string of the result
     *
     * @return Result in XML format
     */
    public String getXml() {
        return xml;
    }

    @Override
    public Iterator iterator() {
        // Iterates every result, the main one included.
        return results.iterator();
    }
}
