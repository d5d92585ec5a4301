/*
 * Drives the app end to end under Robolectric and checks chat messages and meeting notices between
 * the logged-in CLARA attendee and DAVID. Each test logs in through the real login screen via
 * loggedInAsClara. It then acts as DAVID, either over its own XMPP connection (xmpp) or through
 * HTTP calls to the attendee API (call, login), or it feeds stanzas to processMessage directly. It
 * checks the conversation screen, the message database or the broadcasts the app sends. await
 * drives every asynchronous step by settling the Host until a condition holds. The host field is
 * shared with the @After hook so that every session a test opens is logged out, because the
 * messaging and events singletons outlive a single test.
 */
package com.meldavo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingLogoutUtils;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.nativenetworking.messaging.NetworkingMessagingManager;
import com.meldavo.user_database.UserDatabaseHelper;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * Chat and meeting notices between the app (logged in as Clara) and David, who is a plain Smack
 * client of the XMPP stand-in and a caller of the attendee API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Base URL for every API call; call appends each path to it, so paths are given without a
     * leading slash.
     */
    static final String API = "http://127.0.0.1:8766/v1/networks/attendee-management-key/";
    /**
     * uuidOf is a name-based UUID of the e-mail, so the same attendee gets the same UUID on every
     * run and in every test.
     */
    static final String CLARA = uuidOf("clara@example.com");
    static final String DAVID = uuidOf("david@example.com");

    private Host host;

    /** Clara is logged out again for the tests that follow. */
    @After
    public void logOut() {
        if (host != null) {
            logOut(host);
        }
    }

    @Test
    public void sendReceiveAndHistoryAfterReconnect() throws Exception {
        host = loggedInAsClara();
        NetworkingMessagingManager messaging = NetworkingMessagingManager.getInstance(host.activity());
        XMPPTCPConnection david = xmpp(DAVID, login("david@example.com", "secret4"));
        LinkedBlockingQueue<Message> toDavid = new LinkedBlockingQueue<>();
        // The filter passes only Message stanzas that have a body, so the listener's cast always
        // holds and bodiless messages never reach the queue; the listener runs on a Smack thread,
        // so a thread-safe queue is used.
        david.addAsyncStanzaListener(stanza -> toDavid.add((Message) stanza), stanza -> stanza instanceof Message && ((Message) stanza).getBody() != null);
        try {
            host.step("meglink://networking/conversation?attendee_uuid=" + DAVID);
            View screen = host.activity().getWindow().getDecorView();
            assertTrue(host.texts().contains("David Evans"));
            // The random suffix makes the text unique, so the later checks can't match a message
            // left in the store by an earlier run.
            String hello = "Hello David " + UUID.randomUUID();
            ((EditText) screen.findViewById(R.id.edtTxtMessageToBeSent)).setText(hello);
            screen.findViewById(R.id.btnSendMessage).performClick();
            await(host, () -> !toDavid.isEmpty());
            Message sent = toDavid.poll();
            assertEquals(hello, sent.getBody());
            // The app must tag each outgoing message with a sender_attendee extension whose uuid
            // is the logged-in attendee.
            assertEquals(CLARA, ((DefaultExtensionElement) sent.getExtension("sender_attendee", "http://meg-xmpp-extensions")).getValue("uuid"));

            String reply = "Hi Clara " + UUID.randomUUID();
            // A null id leaves the stanza id that Smack generates in place.
            david.sendStanza(chat(DAVID, CLARA, reply, null));
            await(host, () -> shownMessages(host).contains(reply));

            // The connection is dropped before DAVID sends the next message, so that message can
            // only arrive after the reconnect.
            messaging.disconnect(false);
            await(host, () -> !messaging.isConnected());
            String whileAway = "While you were away " + UUID.randomUUID();
            david.sendStanza(chat(DAVID, CLARA, whileAway, null));
            messaging.connectToMessagingServerImmediate();
            await(host, () -> shownMessages(host).contains(whileAway));

            // The archive replays the whole exchange after the reconnect; each message stays once.
            host.settle();
            List<String> expected = new ArrayList<>();
            expected.add(hello);
            expected.add(reply);
            expected.add(whileAway);
            List<String> shown = shownMessages(host);
            // Only the last three rows are compared, because older runs may have left earlier
            // messages in this conversation.
            assertEquals(expected, shown.subList(shown.size() - 3, shown.size()));
            List<String> stored = storedTexts(host, DAVID);
            assertEquals(expected, stored.subList(stored.size() - 3, stored.size()));
            // retainAll keeps every copy of the three texts, so a duplicated message would make
            // the list longer than expected and the assertion would fail.
            stored.retainAll(expected);
            assertEquals(expected, stored);
        } finally {
            david.disconnect();
        }
    }

    @Test
    public void meetingNoticesReachTheInbox() throws Exception {
        host = loggedInAsClara();
        List<Intent> notices = new ArrayList<>();
        // The receiver runs on the main looper, which settle drives, so the plain list is filled
        // only between await polls.
        host.activity().getApplication().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                notices.add(intent);
            }
        }, new android.content.IntentFilter("BROADCAST_NETWORKING_MEETING_RECEIVED"));
        String eventUuid = EventsManager.getInstance().getCurrentEvent().getUuid();
        String davidToken = login("david@example.com", "secret4");
        String claraToken = NetworkingManager.getInstance(host.activity()).getSessionToken();

        // Clara asks for a meeting and David accepts it; then David cancels it and asks for a new one.
        String first = call("POST", "meetings/speed", "{\"event_uuid\":\"" + eventUuid + "\",\"invitee_uuid\":\"" + DAVID + "\"}", claraToken)
                .getJSONObject("meeting").getString("uuid");
        call("PUT", "meetings/" + first + "/accept", "{}", davidToken);
        // Waits for a broadcast for the first meeting whose second parameter is 2; it follows
        // DAVID's accept.
        await(host, () -> noticed(notices, first, 2));
        call("PUT", "meetings/" + first + "/cancel", "{}", davidToken);
        await(host, () -> noticed(notices, first, 4));
        // Here DAVID creates the meeting and CLARA is the invitee, so the app receives this notice
        // as an incoming request.
        String second = call("POST", "meetings/speed", "{\"event_uuid\":\"" + eventUuid + "\",\"invitee_uuid\":\"" + CLARA + "\"}", davidToken)
                .getJSONObject("meeting").getString("uuid");
        await(host, () -> noticed(notices, second, 1));

        // After a reconnect the archive replays the notices; the inbox keeps one entry per notice.
        NetworkingMessagingManager messaging = NetworkingMessagingManager.getInstance(host.activity());
        messaging.disconnect(false);
        await(host, () -> !messaging.isConnected());
        messaging.connectToMessagingServerImmediate();
        // Waits for authentication, not only for a connection, so the final settle runs on a
        // logged-in session.
        await(host, messaging::isConnectedAndAuthenticated);
        host.settle();

        List<String> inbox = new ArrayList<>();
        Cursor cursor = MessageQueries.getInstance(host.activity()).getInboxMessagesCursor(null, 2, true);
        while (cursor.moveToNext()) {
            NetworkingMessage message = new NetworkingMessage(cursor);
            // Only this test's two meetings are kept, because the inbox also holds entries from
            // earlier tests and runs.
            if (message.getMeetingUuid() != null && (message.getMeetingUuid().equals(first) || message.getMeetingUuid().equals(second))) {
                // Each entry is flattened to "meetingUuid status remoteUuid incoming", so the
                // assertions below can match it as one string.
                inbox.add(message.getMeetingUuid() + " " + message.getMeetingStatus() + " " + message.getRemoteParticipantUuid() + " " + message.isIncoming());
            }
        }
        cursor.close();
        // Three notices reached the app, so a notice stored again by the replay would push the
        // count above 3.
        assertEquals(3, inbox.size());
        assertTrue(inbox.toString(), inbox.contains(second + " 1 " + DAVID + " true"));
        // The first meeting's cancel notice is also incoming from DAVID, although the app's own
        // user started that meeting.
        assertTrue(inbox.toString(), inbox.contains(first + " 4 " + DAVID + " true"));
    }

    @Test
    public void aStanzaDeliveredTwiceIsStoredOnce() throws Exception {
        host = loggedInAsClara();
        NetworkingMessagingManager messaging = NetworkingMessagingManager.getInstance(host.activity());
        host.settle();
        // A one-element array, because the anonymous observer can't assign a captured local; it
        // can only change an element of the array.
        int[] conversationChanges = {0};
        // The key is DAVID's uuid plus "conversation"; it counts how often the conversation with
        // DAVID is reported as changed.
        UserDatabaseHelper.getInstance(host.activity()).registerContentObserver(DAVID + "conversation", new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                conversationChanges[0]++;
            }
        });
        // Snapshot of DAVID's stored texts, so that only rows added by this test are counted at
        // the end.
        List<String> before = storedTexts(host, DAVID);

        // The same stanza (live, then from the archive): one row, one change for the conversation screen.
        String id = "dup-" + UUID.randomUUID();
        // The same stanza with the same id is processed twice, as if it arrived live and then
        // again from the archive.
        messaging.processMessage(null, chat(DAVID, CLARA, "twice " + id, id));
        messaging.processMessage(null, chat(DAVID, CLARA, "twice " + id, id));
        host.settle();
        // Exactly one change means the second delivery neither inserted a row nor notified the
        // conversation screen.
        assertEquals(1, conversationChanges[0]);
        // The row is looked up by the stanza id, so the stored message takes the stanza id as its
        // uuid.
        NetworkingMessage stored = new NetworkingMessage(MessageQueries.getInstance(host.activity()).getMessageCursor(id));
        assertTrue(stored.isIncoming());
        assertEquals(DAVID, stored.getRemoteParticipantUuid());

        // Clara's own message coming back from the archive is kept as outgoing, filed under David.
        String own = "own-" + UUID.randomUUID();
        // Sent from CLARA to DAVID, so the logged-in attendee is the sender and the remote
        // participant must come from the recipient.
        messaging.processMessage(null, chat(CLARA, DAVID, "mine " + own, own));
        NetworkingMessage ownStored = new NetworkingMessage(MessageQueries.getInstance(host.activity()).getMessageCursor(own));
        assertTrue(!ownStored.isIncoming());
        assertEquals(DAVID, ownStored.getRemoteParticipantUuid());

        // A message without the recipient attendee is not stored.
        String partial = "partial-" + UUID.randomUUID();
        Message incomplete = chat(DAVID, CLARA, "partial", partial);
        incomplete.removeExtension("recipient_attendee", "http://meg-xmpp-extensions");
        messaging.processMessage(null, incomplete);
        // The lookup gives null when no row has this uuid.
        assertNull(MessageQueries.getInstance(host.activity()).getMessageCursor(partial));

        List<String> after = storedTexts(host, DAVID);
        after.removeAll(before);
        // The removeAll leaves the "twice" row and the "mine" row; the incomplete message adds
        // none. Every text is unique, so removeAll drops nothing else.
        assertEquals(2, after.size());

        // MessageQueries: a second insert of the same uuid is ignored, storeOrUpdateMessage updates the row instead.
        NetworkingMessage again = new NetworkingMessage(id);
        again.setRemoteParticipantUuid(DAVID);
        again.setText("edited");
        // storeMessage returns -1 for a uuid that is already stored and leaves the stored text
        // unchanged.
        assertEquals(-1, MessageQueries.getInstance(host.activity()).storeMessage(again));
        assertEquals("twice " + id, new NetworkingMessage(MessageQueries.getInstance(host.activity()).getMessageCursor(id)).getText());
        MessageQueries.getInstance(host.activity()).storeOrUpdateMessage(host.activity(), again);
        assertEquals("edited", new NetworkingMessage(MessageQueries.getInstance(host.activity()).getMessageCursor(id)).getText());
    }

    /** The app, on devcon30, past the access code and sign-up steps, logged in as Clara through its login screen. */
    static Host loggedInAsClara() throws Exception {
        Host host = Host.launch();
        host.step("meglink://events/devcon30/home_screen/collection");
        // Logs out first, so that a session left by an earlier test can't skip or disturb the
        // login screen.
        logOut(host);
        NetworkingManager networking = NetworkingManager.getInstance(host.activity());
        // Marks the access-code and sign-up steps as done, so that the login deep link opens the
        // login screen.
        networking.setAccessCodeAuthenticationSuccessful(true);
        networking.setAttendeeSignedUpSuccessfully(true);
        host.step("meglink://networking/login");
        View screen = host.activity().getWindow().getDecorView();
        ((EditText) screen.findViewById(R.id.edtTxtEmailOrUsername)).setText("clara@example.com");
        ((EditText) screen.findViewById(R.id.edtTxtPassword)).setText("secret3");
        screen.findViewById(R.id.btnLoginWithEmailAndPassword).performClick();
        NetworkingMessagingManager messaging = NetworkingMessagingManager.getInstance(host.activity());
        // Login counts as done only when the chat connection is authenticated, not when the screen
        // button returns.
        await(host, messaging::isConnectedAndAuthenticated);
        assertEquals(CLARA, EventsManager.getInstance().getLoggedAttendee().getUuid());
        return host;
    }

    /**
     * Scans every broadcast received so far; a notice without a status extra reads as 0, so it
     * never matches the statuses the tests wait for.
     */
    static boolean noticed(List<Intent> notices, String meetingUuid, int status) {
        for (Intent notice : notices) {
            if (meetingUuid.equals(notice.getStringExtra("BROADCAST_PARAM_RESULT")) && notice.getIntExtra("BROADCAST_SECOND_PARAM_RESULT", 0) == status) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs out, forgets the logged attendee (EventsManager outlives a test, and with its ETag the
     * next login's "me" request would get a 304 and not connect the chat) and closes the chat
     * connection (the Host forgets the messaging manager but not its connection).
     */
    static void logOut(Host host) {
        NetworkingLogoutUtils.logoutUser(host.activity());
        EventsManager.getInstance().clearLoggedAttendee();
        host.settle();
        // Reads the private static singleton; it is null when no messaging manager was created in
        // this process.
        NetworkingMessagingManager messaging = ReflectionHelpers.getStaticField(NetworkingMessagingManager.class, "instance");
        if (messaging != null) {
            messaging.disconnect(false);
            host.settle();
            // Clearing the field makes the next getInstance build a new manager with a new
            // connection.
            ReflectionHelpers.setStaticField(NetworkingMessagingManager.class, "instance", null);
        }
    }

    /** Lets the app work until the condition holds (at most about half a minute). */
    static void await(Host host, BooleanSupplier condition) {
        // The condition is checked before each settle, so a condition that already holds costs no
        // settling; after 30 settles the wait gives up.
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            host.settle();
        }
        // Evaluated once more, so a condition that never held fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    /** The texts of the conversation screen's message rows, as its list adapter shows them. */
    static List<String> shownMessages(Host host) {
        ListView list = (ListView) host.activity().findViewById(R.id.lstVwMessages);
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built with getView(i, null, list), so rows that are scrolled off
            // screen are read too.
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.txtVwMessage)).getText().toString());
        }
        return texts;
    }

    static List<String> storedTexts(Host host, String remoteUuid) {
        List<String> texts = new ArrayList<>();
        // Reads the TEXT column of DAVID's conversation rows in the order the cursor returns them.
        Cursor cursor = MessageQueries.getInstance(host.activity()).getConversationsCursor(remoteUuid);
        while (cursor.moveToNext()) {
            texts.add(cursor.getString(cursor.getColumnIndex("TEXT")));
        }
        cursor.close();
        return texts;
    }

    /** A chat message as the app's clients send it: body plus message_info, sender_attendee and recipient_attendee. */
    static Message chat(String from, String to, String text, String id) {
        // The recipient's JID is its uuid at the same host that xmpp uses as service name.
        Message message = new Message(to + "@127.0.0.1", text);
        message.setType(Message.Type.chat);
        if (id != null) {
            // Without an id, the stanza keeps the id Smack generated, so the app sees it as a new
            // message.
            message.setStanzaId(id);
        }
        DefaultExtensionElement info = new DefaultExtensionElement("message_info", "http://meg-xmpp-extensions");
        // date_sent is given in whole seconds since the epoch, for example 1700000000123 ms
        // becomes "1700000000".
        info.setValue("date_sent", String.valueOf(System.currentTimeMillis() / 1000));
        message.addExtension(info);
        message.addExtension(attendee("sender_attendee", from));
        message.addExtension(attendee("recipient_attendee", to));
        return message;
    }

    /** Clara's or David's fields, as the app sends them with each message. */
    static DefaultExtensionElement attendee(String element, String uuid) {
        // Any uuid other than DAVID gets CLARA's fields.
        String[] fields = uuid.equals(DAVID) ? new String[]{"David", "Evans", "Fabrikam", "Journalist"} : new String[]{"Clara", "Diaz", "Contoso", "Investor"};
        DefaultExtensionElement attendee = new DefaultExtensionElement(element, "http://meg-xmpp-extensions");
        attendee.setValue("uuid", uuid);
        attendee.setValue("full_name", fields[0] + " " + fields[1]);
        attendee.setValue("first_name", fields[0]);
        attendee.setValue("last_name", fields[1]);
        attendee.setValue("company", fields[2]);
        attendee.setValue("position", fields[3]);
        return attendee;
    }

    static XMPPTCPConnection xmpp(String uuid, String token) throws Exception {
        // The XMPP user name is the attendee uuid and the password is the API session token; TLS
        // is required, and a random resource keeps two connections of one user apart.
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(uuid, token).setServiceName("127.0.0.1").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).setResource("test-" + UUID.randomUUID()).build());
        connection.connect();
        connection.login();
        return connection;
    }

    static String login(String email, String password) throws Exception {
        // Returns the session_token from the login response, which call and xmpp then use.
        return call("POST", "auth/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", null).getString("session_token");
    }

    static JSONObject call(String method, String path, String json, String token) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(API + path).openConnection();
        http.setRequestMethod(method);
        // Every request sends a body, so even the PUT calls carry "{}".
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            http.setRequestProperty("X-Session-Token", token);
        }
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        int status = http.getResponseCode();
        // For a status of 400 or more getInputStream throws, so the error stream is read, and the
        // assertion message shows the path, the status and the body.
        try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(path + " " + status + " " + body, status < 400);
            return new JSONObject(body);
        }
    }

    static String uuidOf(String email) {
        return UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
