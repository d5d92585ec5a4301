/*
 * Starts the stand-ins under stubs/ that the start command and the tests use: the event backend
 * (127.0.0.1:8765) with the beacons stand-in, the attendee API (127.0.0.1:8766) with the Xing and
 * LinkedIn stand-in (127.0.0.1:8767, reached as the JVM's https proxy, which also passes the beacon
 * vendors' hosts on to the beacons stand-in) and the XMPP server (127.0.0.1:5222). The XMPP logins
 * and the backend's permissions check the attendee API's session tokens.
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
        XmppStandIn xmpp = new XmppStandIn(XmppStandIn.DEFAULT_PORT);
        xmpp.start();
        AttendeeApiStandIn api = AttendeeApiStandIn.startWith(xmpp, 8766, "attendee-management-key");
        BackendStandIn.start(api::attendeeForSessionToken);
        started = true;
    }
}
