/*
 * Builds an XMPP IQ query element in the "urn:xmpp:mam:tmp" namespace that asks for archived
 * messages from a start time. The start time is written as a UTC timestamp, and a result-set
 * element caps the reply at 5000 items.
 */
package com.meldavo.nativenetworking.messaging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.IQ;

public class XEP313 extends IQ {

    private long start;

    protected XEP313(long start) {
        super("query", "urn:xmpp:mam:tmp");
        this.start = start;
    }

    private static String timeToString(long time) {
        // A new formatter is made per call, and UTC is set explicitly so the trailing 'Z' is
        // correct; for example, time 0 gives "1970-01-01T00:00:00Z".
        final SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormatGmt.format(new Date(time));
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {

        // The query element's own tag is closed first so the children below nest inside it.
        buf.rightAngleBracket();
        buf.openElement("start").append(timeToString(start)).closeElement("start");
        buf.halfOpenElement("set").attribute("xmlns", "http://jabber.org/protocol/rsm").rightAngleBracket();

            buf.openElement("max").append("5000").closeElement("max");

        buf.closeElement("set");

        return buf;
    }

}
