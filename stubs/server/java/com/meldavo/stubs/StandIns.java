/*
 * Starts the stand-ins under stubs/ that the start command and the tests use: the event backend
 * (127.0.0.1:8765), the attendee API (127.0.0.1:8766) with the Xing and LinkedIn stand-in
 * (127.0.0.1:8767, reached as the JVM's https proxy) and the XMPP server (127.0.0.1:5222).
 * Each starts once per JVM, from the project directory.
 */
package com.meldavo.stubs;

public final class StandIns {

    private static boolean started;

    private StandIns() {
    }

    public static synchronized void startAll() throws Exception {
        if (started) {
            return;
        }
        BackendStandIn.start();
        XmppStandIn xmpp = new XmppStandIn(XmppStandIn.DEFAULT_PORT);
        xmpp.start();
        AttendeeApiStandIn.startWith(xmpp, 8766, "attendee-management-key");
        started = true;
    }
}
