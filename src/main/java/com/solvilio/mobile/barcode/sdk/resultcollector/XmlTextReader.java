/*
 * Walks an XML string forward with a pull parser so callers can jump to the next element of a
 * given name and read its attributes. Position is kept between readToFollowing calls. getAttribute
 * reads from the tag the parser currently rests on, so it fits only after readToFollowing returned
 * true.
 */
package com.solvilio.mobile.barcode.sdk.resultcollector;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

final class XmlTextReader {
    private XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
    /**
     * Nesting counter that also marks the first call: -1 until a start tag is seen.
     */
    int depth = -1;

    public XmlTextReader(String response) throws XmlPullParserException {
        parser.setInput(new StringReader(response));
    }

    public final boolean readToFollowing(String name) throws IOException, XmlPullParserException {
        int eventType;
        // On the first call start at the current event, afterwards move past the last matched tag
        if (depth > -1) {
            eventType = parser.next();
        } else {
            eventType = parser.getEventType();
        }

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String startName = parser.getName();
                depth++;
                // Returning here leaves the parser on the matching start tag, so its attributes
                // stay readable.
                if (startName.equals(name)) {
                    return true;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                depth--;
            }

            eventType = parser.next();
        }
        return false;
    }

    public final String getAttribute(String name) {
        // A null namespace makes the lookup match by attribute name alone; an absent attribute
        // yields null.
        return parser.getAttributeValue(null, name);
    }
}
