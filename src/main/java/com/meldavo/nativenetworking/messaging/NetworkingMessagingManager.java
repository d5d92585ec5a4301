/*
 * Keeps one Smack XMPP connection for the logged-in attendee, sends chat messages that wait unsent
 * in the local message store, and turns incoming chat, archived and meeting stanzas into stored
 * messages and meetings. Outgoing text is stored as unsent first; a background thread then walks
 * the pending rows, gets or creates a Chat per remote uuid in chatMap, and marks each row sent
 * once the send call returns. ConnectAndLoginToXMPPServerTask connects and logs in on its own
 * thread, guarded by isConnectingToXMPPServer. Retries, and notices to registered
 * OnXMPPConnectionListeners, go through a main-looper Handler. Incoming stanzas are parsed from
 * custom extension elements under one namespace into Attendee, Meeting and NetworkingMessage
 * objects, written through the query helpers, and then announced through observers, a beep and
 * broadcast intents.
 */
package com.meldavo.nativenetworking.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meldavo.ApplicationManager;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.inbox.message.MessageManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.nativenetworking.meeting.Meeting;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.time.EntityTimeManager;
import org.jivesoftware.smackx.time.packet.Time;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * One instance acts as the connection listener, async stanza listener, chat manager listener and
 * chat message listener, so every Smack callback lands on the shared state below.
 */
public class NetworkingMessagingManager implements ConnectionListener, ChatManagerListener, ChatMessageListener, StanzaListener, ExceptionCallback {

    /**
     * Every custom element is created under this namespace; on receive, lookups fall back to
     * "jabber:client" when a message carries no extension in this namespace.
     */
    private static String MEG_XMPP_EXTENSIONS_NAMESPACE = "http://meg-xmpp-extensions";

    /**
     * The message_info element holds only date_sent, written in whole seconds.
     */
    private static String MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MESSAGE_INFO = "message_info";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_DATE_SENT = "date_sent";

    /**
     * The sender and recipient elements carry the same child names listed below, so one writer and
     * one parser serve both.
     */
    private static String MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_SENDER_ATTENDEE = "sender_attendee";
    private static String MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_RECEIVER_ATTENDEE = "recipient_attendee";

    /**
     * These child names are shared by both attendee elements; uuid is also read from the meeting
     * element.
     */
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_UUID = "uuid";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_LABEL = "label";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_URL = "url";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_TITLE = "title";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_FULL_NAME = "full_name";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_FIRST_NAME = "first_name";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_LAST_NAME = "last_name";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_COMPANY = "company";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_POSITION = "position";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_TABLE_IMAGE_URL = "table_image_url";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_TAGS = "tags";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_OPTED_OUT = "opted_out";

    /**
     * The presence of this element on a message selects the meeting path in processMessage; its
     * children hold times in seconds, the two party uuids, a status string and any number of
     * location entries.
     */
    private static String MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MEETING = "meeting";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_END_TIME = "end_time";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_START_TIME = "start_time";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_INITIATOR_UUID = "initiator_uuid";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_INVITEE_UUID = "invitee_uuid";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_STATUS = "status";

    /**
     * Built lazily by getInstance; destroy() sets it back to null on the main thread, so the next
     * getInstance builds a fresh manager.
     */
    private static NetworkingMessagingManager instance = null;


    private Context context;
    private String xmppServerHost;
    private int xmppServerPort;
    /**
     * Created once by the connect task and reused on later attempts; it is set back to null only
     * when connecting or logging in throws.
     */
    private AbstractXMPPConnection connection;
    /**
     * Set to true inside the synchronized block just before the connect thread starts, and cleared
     * at the end of onPostExecute; while true, new connect attempts are skipped and disconnect
     * keeps polling.
     */
    private boolean isConnectingToXMPPServer;


    /**
     * Keyed by the remote attendee uuid, not by the JID; every access synchronizes on the map
     * itself, and it is emptied after each successful login.
     */
    private HashMap<String, Chat> chatMap;
    /**
     * Listener notifications iterate this set on the main thread through mHandler.
     */
    private Set<OnXMPPConnectionListener> xmppConnectionListenerSet;
    /**
     * Bound to the main looper; all delayed reconnects and all listener notifications are posted
     * here.
     */
    private Handler mHandler;
    /**
     * Raised before a send thread starts and lowered when its runnable finishes, so a new send
     * thread does not start while one is still running.
     */
    private boolean isSendingPendingConversations;
    /**
     * Created on the first beep and reused after that.
     */
    private ToneGenerator toneGenerator;

    /**
     * Runs the blocking send loop on a worker thread and lowers the in-progress flag afterwards,
     * whether the loop returned or a stringprep exception was caught.
     */
    private Runnable sendPendingConversationsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                sendPendingConversationBlocking();
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }
            isSendingPendingConversations = false;
        }
    };

    /**
     * Removing its own queued copies first means that several delayed and immediate posts collapse
     * into a single connect attempt when the first one runs.
     */
    private Runnable connectToMessagingServerRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(this);
            connectToMessagingServer();
        }
    };

    /**
     * An invalid session token only drops the connection; the instance, its listeners and this
     * receiver stay in place.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_SESSION_TOKEN_INVALID")) {
                disconnect(false);
            }
        }
    };

    /**
     * Uses double-checked creation and passes the application context, so the instance holds no
     * Activity.
     */
    public static NetworkingMessagingManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkingMessagingManager.class) {
                if (instance == null) {
                    instance = new NetworkingMessagingManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Host and port are read once here; the connect task reuses them, although it reads the host
     * again for the service name.
     */
    public NetworkingMessagingManager(Context context) {
        this.context = context.getApplicationContext();
        this.xmppServerHost = EventsManager.getInstance().getNetworkXmppHost();
        this.xmppServerPort = EventsManager.getInstance().getNetworkXmppPort();

        this.chatMap = new HashMap<>();
        this.xmppConnectionListenerSet = new HashSet<>();
        this.mHandler = new Handler(Looper.getMainLooper());
        context.registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_SESSION_TOKEN_INVALID"));
    }

    /**
     * Copies the attendee's fields into the given element and returns that same element; empty
     * fields are left out, so on receive getValue gives null for them, while opted_out is always
     * written as "true" or "false".
     */
    private static ExtensionElement createAttendeePacketExtension(DefaultExtensionElement packetExtension, Attendee attendee) {

        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_UUID, attendee.getUuid());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_URL, attendee.getUrl());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_TITLE, attendee.getTitle());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_FULL_NAME, attendee.getFullName());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_FIRST_NAME, attendee.getFirstName());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_LAST_NAME, attendee.getLastName());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_COMPANY, attendee.getCompany());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_TAGS, attendee.getTags());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_OPTED_OUT, attendee.isOptedOut() ? "true" : "false");

        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_POSITION, attendee.getPosition());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_TABLE_IMAGE_URL, attendee.getTableImageUrl());

        return packetExtension;
    }


    /**
     * TextUtils.isEmpty treats both null and "" as empty, so neither is ever written as a child
     * value.
     */
    private static void addPacketInformation(DefaultExtensionElement packetExtension, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            packetExtension.setValue(name, value);
        }
    }


    /**
     * Strips the resource part: "u1@host/res" gives "u1@host"; a value without a slash comes back
     * unchanged, and null stays null.
     */
    protected static String getBareJabberId(String jabberId) {
        if (jabberId == null) {
            jabberId = null;
        } else {
            int index = jabberId.indexOf("/");
            if (index != -1) {
                jabberId = jabberId.substring(0, index);
            }
        }
        return jabberId;
    }

    /**
     * True only when a connection exists and is both connected and logged in; most send and notify
     * paths check this.
     */
    public boolean isConnectedAndAuthenticated() {
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    /**
     * A cheap check without the lock returns early when no attendee is logged in, a connect is
     * already running, or the session is already authenticated; the same conditions are then
     * rechecked under the lock, and a task starts only when the device has network, using the
     * session token as the password.
     */
    private void connectToMessagingServer() {
        Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();

        if (loggedAttendee == null || isConnectingToXMPPServer || (connection != null && connection.isConnected() && connection.isAuthenticated())) {
            return;
        }
        synchronized (this) {

            boolean shouldStartTask = !isConnectingToXMPPServer && !(connection != null && connection.isConnected() && connection.isAuthenticated());
            boolean isConnectedToNetworkAndShouldStartTask = shouldStartTask && NetworkStateManager.getInstance().isConnectedToNetwork(context);

            if (isConnectedToNetworkAndShouldStartTask) {
                isConnectingToXMPPServer = true;
                ConnectAndLoginToXMPPServerTask connectAndLoginToXMPPServerTask = new ConnectAndLoginToXMPPServerTask(loggedAttendee.getJabberId(), NetworkingManager.getInstance(context).getSessionToken());
                new Thread(connectAndLoginToXMPPServerTask).start();
            }
        }
    }

    /**
     * Each call queues another copy after 5000 ms without removing earlier ones; when the first
     * copy runs, it removes the rest.
     */
    public void connectToMessagingServerDelayed() {
        int delay = 5000;
        mHandler.postDelayed(connectToMessagingServerRunnable, delay);
    }


    /**
     * Drops any queued delayed attempts and queues one to run on the next pass of the main loop.
     */
    public void connectToMessagingServerImmediate() {
        mHandler.removeCallbacks(connectToMessagingServerRunnable);
        mHandler.post(connectToMessagingServerRunnable);
    }

    /**
     * When destroy is true, teardown happens first. Queued reconnects are then cancelled and an
     * authenticated connection is closed; if a connect is still in progress, the call repeats
     * every 100 ms until that attempt finishes. A connection that is neither authenticated nor
     * connecting is left alone.
     */
    public void disconnect(final boolean destroy) {
        if (destroy) {
            destroy();
        }

        mHandler.removeCallbacks(connectToMessagingServerRunnable);
        if (isConnectedAndAuthenticated()) {
            connection.disconnect();
        } else {
            //if is connecting try again in 100 milliseconds to disconnect
            if (isConnectingToXMPPServer) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        disconnect(destroy);
                    }
                }, 100);
            }
        }
    }

    /**
     * The receiver is unregistered once, guarded by the null check. Listeners then get
     * onXMPPDisconnected(null) on the main thread before the singleton is dropped and the set is
     * cleared, and that order lets them hear of the teardown before they are forgotten.
     */
    private void destroy() {
        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (xmppConnectionListenerSet != null) {
                    for (OnXMPPConnectionListener listener : xmppConnectionListenerSet) {
                        listener.onXMPPDisconnected(null);
                    }
                }

                instance = null;
                xmppConnectionListenerSet.clear();
            }
        });

    }


    //This is how conversation are sent from view to the App logic.
    public void sendConversation(Context context, NetworkingMessage message) {
        //First we will write the message as not sent in the database
        message.setSent(false);
        message.setIncoming(false);
        message.setRead(true);
        // Type 1 marks a plain conversation; processMeetingMessage stores meeting entries with
        // type 2, and the row stays pending until the send loop marks it sent.
        message.setType(1);
        MessageManager.getInstance(context).storeMessage(message);

        //Then we will try to send pending conversations.
        sendPendingConversationsAsync();
    }

    /**
     * Builds a chat stanza whose id is the conversation's uuid, so when the message comes back
     * (for example from the archive), processConversationMessage finds the same id already stored.
     * The recipient JID is the remote participant uuid plus the server host. Returns false when
     * not authenticated or when any step throws.
     */
    public boolean sendConversation(Chat chatChannel, Attendee localParticipant, Attendee remoteParticipant, NetworkingMessage conversation) {
        boolean response = false;
        if (isConnectedAndAuthenticated()) {
            try {
                Message message = new Message();
                message.setStanzaId(conversation.getUuid());
                message.setType(Message.Type.chat);
                message.setFrom(JidCreate.from(getFullJabberId(localParticipant.getJabberId())).toString());
                message.setTo(JidCreate.from(getFullJabberId(conversation.getRemoteParticipantUuid())).toString());
                message.setBody(conversation.getText());
                // The conversation date is in milliseconds; createMessageInfoPacketExtension cuts
                // it down to seconds.
                message.addExtension(createMessageInfoPacketExtension(conversation.getDate()));
                message.addExtension(createSenderAttendeePacketExtension(localParticipant));
                message.addExtension(createReceiverAttendeePacketExtension(remoteParticipant));

                // Only this call's success makes the method return true; the send loop then marks
                // the row sent.
                chatChannel.sendMessage(message);
                response = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;

    }

    /**
     * Requests archived messages newer than the stored fetch time, which is 0 on the first run,
     * and then stores the server's current time, or the device clock if the time query fails, as
     * the next starting point. Any exception, including a null connection, is printed and
     * swallowed. Replies arrive later through processPacket as Forwarded extensions.
     */
    public void getOldMessages() {
        try {
            SharedPreferences sharedPrefs = ApplicationManager.getAppSharedPreferences(context);
            long lastFetchTime = sharedPrefs.getLong("SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME", 0);
            connection.sendStanza(new XEP313(lastFetchTime));

            Date currentTime = getServerTime();
            if (currentTime == null) {
                sharedPrefs.edit().putLong("SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME", System.currentTimeMillis()).apply();
            } else {
                sharedPrefs.edit().putLong("SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME", currentTime.getTime()).apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The set ignores duplicate registrations; listeners are called on the main thread.
     */
    public void registerXMPPConnectionListener(OnXMPPConnectionListener listener) {
        xmppConnectionListenerSet.add(listener);
    }

    public void unRegisterXMPPConnectionListener(OnXMPPConnectionListener listener) {
        xmppConnectionListenerSet.remove(listener);
    }

    /**
     * Returns the cached Chat for this remote uuid or creates one with this object as its message
     * listener; with no connection and no cached chat it returns null, which makes the send loop
     * stop.
     */
    public Chat getChatChannel(String remoteUuid) throws XmppStringprepException {
        String fullJabberId = getFullJabberId(remoteUuid);
        synchronized (chatMap) {
            Chat chat = chatMap.get(remoteUuid);

            if (chat == null && connection != null) {
                ChatManager chatManager = ChatManager.getInstanceFor(connection);
                chat = chatManager.createChat(JidCreate.from(fullJabberId).toString(), this);
                chatMap.put(remoteUuid, chat);
            }

            return chat;
        }
    }

    /**
     * Sends whole seconds: a date of 12345678 ms is written as "12345", so the millisecond part is
     * lost.
     */
    private ExtensionElement createMessageInfoPacketExtension(long dateTime) {
        DefaultExtensionElement packetExtension = new DefaultExtensionElement(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MESSAGE_INFO, MEG_XMPP_EXTENSIONS_NAMESPACE);
        packetExtension.setValue(MEG_XMPP_EXTENSIONS_ELEMENT_DATE_SENT, String.valueOf(dateTime / 1000));
        return packetExtension;
    }

    private ExtensionElement createSenderAttendeePacketExtension(Attendee senderAttendee) {
        DefaultExtensionElement packetExtension = new DefaultExtensionElement(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_SENDER_ATTENDEE, MEG_XMPP_EXTENSIONS_NAMESPACE);
        createAttendeePacketExtension(packetExtension, senderAttendee);
        return packetExtension;
    }

    private ExtensionElement createReceiverAttendeePacketExtension(Attendee receiverAttendee) {
        DefaultExtensionElement packetExtension = new DefaultExtensionElement(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_RECEIVER_ATTENDEE, MEG_XMPP_EXTENSIONS_NAMESPACE);
        createAttendeePacketExtension(packetExtension, receiverAttendee);
        return packetExtension;
    }

    /**
     * Reverses the seconds encoding by appending three zeros, so "12345" gives 12345000 ms; a
     * missing, empty or non-numeric value leaves the result at 0.
     */
    private long getMessageDateSentFromMessageInfoPacketExtension(DefaultExtensionElement messageInfoPacketExtension) {
        long dateSent = 0;
        String dateTimeInMillis = messageInfoPacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_DATE_SENT);
        if (!TextUtils.isEmpty(dateTimeInMillis)) {
            try {
                dateSent = Long.parseLong(dateTimeInMillis + "000");
            } catch (Exception e) {
            }
        }
        return dateSent;
    }


    /**
     * Any child that is absent becomes a null field; opted_out is true only for a case-insensitive
     * "true", so a missing value reads as false.
     */
    private Attendee createAttendeeFromAttendeePacketExtension(DefaultExtensionElement senderAttendeePacketExtension) {


        String uuid = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_UUID);
        String url = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_URL);
        String title = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_TITLE);
        String fullName = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_FULL_NAME);
        String firstName = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_FIRST_NAME);
        String lastName = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_LAST_NAME);
        String company = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_COMPANY);
        String position = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_POSITION);
        String tableImageUrl = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_TABLE_IMAGE_URL);
        String tags = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_TAGS);
        String optedOutString = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_OPTED_OUT);
        boolean optedOut = "true".equalsIgnoreCase(optedOutString);



        Attendee attendee = new Attendee(uuid, title, fullName, firstName, lastName, company, position, url, tableImageUrl, tags, optedOut);
        return attendee;
    }

    /**
     * Joins a uuid or JID localpart with the server host, so "u1" gives "u1@host"; it returns null
     * when either part is null.
     */
    protected String getFullJabberId(String jabberId) {
        return xmppServerHost == null || jabberId == null ? null : String.format("%s@%s", jabberId, xmppServerHost);
    }


    /**
     * The state is checked both before posting and again on the main thread, because the
     * connection may drop before the post runs; listeners then hear only of a state that still
     * holds.
     */
    private void notifyConnected() {
        if (isConnectedAndAuthenticated()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (xmppConnectionListenerSet != null && isConnectedAndAuthenticated()) {
                        for (OnXMPPConnectionListener listener : xmppConnectionListenerSet) {
                            listener.onXMPPConnected();
                        }
                    }
                }
            });
        }
    }

    /**
     * Uses the same double check as notifyConnected, so a reconnect that finishes before the post
     * runs keeps the disconnect notice from going out.
     */
    private void notifyDisconnected(final Exception e) {
        if (!isConnectedAndAuthenticated()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (xmppConnectionListenerSet != null && !isConnectedAndAuthenticated()) {
                        for (OnXMPPConnectionListener listener : xmppConnectionListenerSet) {
                            listener.onXMPPDisconnected(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * A live socket makes any queued retry unnecessary.
     */
    @Override
    public void connected(XMPPConnection connection) {
        mHandler.removeCallbacks(connectToMessagingServerRunnable);
    }

    /**
     * The resumed flag is ignored; both fresh and resumed sessions notify listeners.
     */
    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        notifyConnected();
    }

    /**
     * A normal close cancels retries and notifies with a null exception, which listeners can use
     * to tell it apart from an error close.
     */
    @Override
    public void connectionClosed() {
        mHandler.removeCallbacks(connectToMessagingServerRunnable);
        notifyDisconnected(null);
    }

    /**
     * An error close schedules a retry after 5000 ms and passes the exception on to listeners.
     */
    @Override
    public void connectionClosedOnError(Exception e) {
        e.printStackTrace();
        connectToMessagingServerDelayed();
        notifyDisconnected(e);
    }

    @Override
    public void reconnectionSuccessful() {
        mHandler.removeCallbacks(connectToMessagingServerRunnable);
    }

    @Override
    public void reconnectingIn(int seconds) {

    }

    /**
     * The manager's own delayed retry follows a failed Smack reconnection.
     */
    @Override
    public void reconnectionFailed(Exception e) {
        connectToMessagingServerDelayed();
    }


    /**
     * Sends a blocking entity-time query to the user's own full JID; it returns null on any
     * failure, including a null connection, and getOldMessages then falls back to the device
     * clock.
     */
    public Date getServerTime() {
        //Use smack to get the xmpp server timeStamp
        EntityTimeManager entityTimeManager = EntityTimeManager.getInstanceFor(connection);
        Date time;
        try {
            Time timeResult = entityTimeManager.getTime(connection.getUser());
            time = timeResult.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            time = null;
        }
        return time;
    }

    /**
     * Registered with a null filter, so it sees every stanza. For each extension, a Forwarded
     * element is unwrapped and processed, and a meeting element causes the whole message to be
     * processed with a null chat. Plain chat messages without these elements reach processMessage
     * through the chat listener instead.
     */
    @Override
    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
        if (packet instanceof Message) {
            List<ExtensionElement> extensions = packet.getExtensions();
            for (ExtensionElement element : extensions) {
                if (element instanceof Forwarded) {
                    Stanza forwardedPacket = ((Forwarded) element).getForwardedPacket();
                    processForwardedMessageStanza(forwardedPacket);
                } else if (element.getElementName().equals(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MEETING)) {

                    processMessage(null, (Message) packet);
                }
            }

        }
    }

    /**
     * Exceptions Smack reports are only printed.
     */
    @Override
    public void processException(Exception e) {
        e.printStackTrace();
    }


    /**
     * Chats created by getChatChannel already have this listener, so only chats opened by the
     * remote side need it added here.
     */
    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        if (!createdLocally) {
            chat.addMessageListener(this);
        }

    }

    @Override
    public void processMessage(Chat chat, Message message) {
        // If the message has any extension in the custom namespace, all lookups use it; otherwise
        // the elements are looked up under "jabber:client".
        String nameSpace = message.hasExtension(MEG_XMPP_EXTENSIONS_NAMESPACE) ? MEG_XMPP_EXTENSIONS_NAMESPACE : "jabber:client";

        DefaultExtensionElement messageInfoPacketExtension = (DefaultExtensionElement) message.getExtension(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MESSAGE_INFO, nameSpace);
        // A message is dropped unless it has message_info, sender and recipient elements, in that
        // order of checks.
        if (messageInfoPacketExtension != null) {
            long sentDate = getMessageDateSentFromMessageInfoPacketExtension(messageInfoPacketExtension);
            DefaultExtensionElement senderAttendeePacketExtension = (DefaultExtensionElement) message.getExtension(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_SENDER_ATTENDEE, nameSpace);

            if (senderAttendeePacketExtension != null) {
                Attendee senderAttendee = createAttendeeFromAttendeePacketExtension(senderAttendeePacketExtension);
                DefaultExtensionElement receiverAttendeePacketExtension = (DefaultExtensionElement) message.getExtension(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_RECEIVER_ATTENDEE, nameSpace);

                if (receiverAttendeePacketExtension != null) {
                    Attendee receiverAttendee = createAttendeeFromAttendeePacketExtension(receiverAttendeePacketExtension);

                    //We will save the participants only when the message is not processed through a Chat.
                    //The sender and the receiver of the chat message will be saved into the database to save always updated information about each user.
                    if (chat == null) {
                        try {
                            AttendeeQueries.getInstance(context).insertOrUpdateAttendee(senderAttendee);
                        } catch (Exception e) {
                            //DO NOTHING
                        }
                        try {
                            AttendeeQueries.getInstance(context).insertOrUpdateAttendee(receiverAttendee);
                        } catch (Exception e) {
                            //DO NOTHING
                        }
                    }

                    //After updating the information it will process the message.
                    DefaultExtensionElement meetingExtension = (DefaultExtensionElement) message.getExtension(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MEETING, nameSpace);
                    // A null chat means the message came from processPacket (an archive or meeting
                    // stanza), and in that case both attendees were saved above, with any errors
                    // ignored.
                    if (meetingExtension != null) {
                        processMeetingMessage(chat, message, sentDate, senderAttendee, receiverAttendee);
                    } else {
                        processConversationMessage(chat, message, sentDate, senderAttendee, receiverAttendee);
                    }
                }
            }
        }

    }


    /**
     * Parsing Meeting Message type from xmpp server.
     *
     * @param chat             chat to in which Meeting Messages is sent.
     * @param message          xmpp message to be processed.
     * @param sentDate         sent date of meeting.
     * @param senderAttendee   sender attendee object.
     * @param receiverAttendee receiver attendee object.
     */


    public void processMeetingMessage(Chat chat, Message message, long sentDate, Attendee senderAttendee, Attendee receiverAttendee) {
        //Meetings Extension parsing here.
        String nameSpace = message.hasExtension(MEG_XMPP_EXTENSIONS_NAMESPACE) ? MEG_XMPP_EXTENSIONS_NAMESPACE : "jabber:client";
        DefaultExtensionElement meetingExtension = (DefaultExtensionElement) message.getExtension(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MEETING, nameSpace);

        // Missing children come back as null; the times below must be numeric, or parsing throws
        // out of this method.
        String uuid = meetingExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_UUID);
        String endTimeString = meetingExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_END_TIME);
        String initiatorUuid = meetingExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_INITIATOR_UUID);
        String startTimeString = meetingExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_START_TIME);
        String inviteeUuid = meetingExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_INVITEE_UUID);
        String status = meetingExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_STATUS);

        // Each child whose name contains "location" adds its suffix after the last underscore, in
        // upper case, plus its value; "location_en"="Hall A" and "location_fr"="Salle A" give
        // "EN:Hall A ,FR:Salle A ,", and the final deleteCharAt trims that to "EN:Hall A ,FR:Salle
        // A " with a trailing space.
        StringBuilder locationBuilder = new StringBuilder();
        for (String name : meetingExtension.getNames()) {
            if (name.contains("location")) {
                String locationCode = name.substring(name.lastIndexOf("_") + 1);
                locationBuilder.append(locationCode.toUpperCase());
                locationBuilder.append(":").append(meetingExtension.getValue(name));
                locationBuilder.append(" ,");
            }
        }
        if (locationBuilder.length() > 0) {
            locationBuilder.deleteCharAt(locationBuilder.length() - 1);
        }

        String eventUuid = "";
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            eventUuid = currentEvent.getUuid();
        }

        //Extracting Meeting Values and Inserting into Meeting Object.
        Attendee localParticipant = EventsManager.getInstance().getLoggedAttendee();
        // A logged-in attendee is required. When the local user is the invitee, the remote side
        // initiated the meeting and its uuid is initiatorUuid; otherwise the remote side is the
        // invitee.
        boolean isInitiatedByRemoteAttendee = localParticipant.getUuid().equals(inviteeUuid);

        Meeting meeting = new Meeting();
        meeting.setUuid(uuid);
        // Times arrive in seconds and are stored in milliseconds, so "1200" becomes 1200000.
        meeting.setEndDate(Long.parseLong(endTimeString) * 1000);
        meeting.setStartDate(Long.parseLong(startTimeString) * 1000);
        meeting.setInitiatedByRemoteAttendee(isInitiatedByRemoteAttendee);
        meeting.setRemoteAttendeeUuid(isInitiatedByRemoteAttendee ? initiatorUuid : inviteeUuid);
        meeting.setStatus(Meeting.statusToInt(status));
        meeting.setLocation(locationBuilder.toString());

        //Creating A networking message instance of the meeting.
        NetworkingMessage inboxMessage = new NetworkingMessage(message.getStanzaId());

        inboxMessage.setDateTime(new Date(sentDate));
        inboxMessage.setEventUuid(eventUuid);
        inboxMessage.setIncoming(true);
        inboxMessage.setRemoteParticipantUuid(meeting.getRemoteAttendeeUuid());
        // Type 2 marks the inbox entry as a meeting. Its id is the stanza id, and its remote
        // participant is the meeting's remote attendee.
        inboxMessage.setType(2);
        inboxMessage.setMeetingUuid(uuid);
        inboxMessage.setMeetingStatus(meeting.getStatus());

        // The meeting row is written before the inbox message, and both are written before
        // observers are notified on the "allMeetings" key and on the meeting's uuid.
        UserDatabaseHelper dbHelper = UserDatabaseHelper.getInstance(context);

        //Inserting the parsed meeting into the database.
        MeetingQueries.getInstance(context).insertMeetingRequest(meeting.toContentValues());
        //Inserting a message into networking message as a meeting type.
        MessageManager.getInstance(context).storeMessage(inboxMessage);

        //Triggering networking meetings observers
        dbHelper.notifyObserversOnUIThread("allMeetings");
        // Unlike conversations, meeting stanzas beep and broadcast even when they come from the
        // archive with a null chat.
        dbHelper.notifyObserversOnUIThread(meeting.getUuid());

        //Triggering a notification sound for the screens which don't have loaders.(Networking Inbox List Fragment, Messaging Fragment).
        makeSoundForMessageOrMeetingReceived();

        //Sending Broadcast so as to update the badge count of the inbox Tab Icon
        sendMeetingMessageNotificationBroadcast(meeting.getUuid(), Meeting.statusToInt(meeting.getStatusString()));

    }

    /**
     * Works out which side is remote by comparing the sender uuid, ignoring case, with the
     * logged-in attendee, so the user's own messages that come back are stored as outgoing. A
     * remotely opened chat is cached in chatMap if none exists yet for that uuid. The message is
     * always stored, with read false.
     */
    public void processConversationMessage(Chat chat, Message message, long sentDate, Attendee senderAttendee, Attendee receiverAttendee) {
        Attendee localParticipant = EventsManager.getInstance().getLoggedAttendee();
        boolean isLoggedInUserTheSender = localParticipant.getUuid().equalsIgnoreCase(senderAttendee.getUuid());
        Attendee remoteParticipant = isLoggedInUserTheSender ? receiverAttendee : senderAttendee;

        synchronized (chatMap) {
            if (chat != null && !chatMap.containsKey(remoteParticipant.getUuid())) {
                chatMap.put(remoteParticipant.getUuid(), chat);
            }
        }

        //The networking message is created from the parsed message here.
        NetworkingMessage networkingMessage = new NetworkingMessage(message.getStanzaId());
        networkingMessage.setDateTime(new Date(sentDate));
        networkingMessage.setIncoming(!isLoggedInUserTheSender);
        networkingMessage.setRead(false);

        networkingMessage.setRemoteParticipantUuid(remoteParticipant.getUuid());
        networkingMessage.setSent(true);
        networkingMessage.setText(message.getBody());
        networkingMessage.setType(1);

        //Checking if the message is already saved in the messages table.

        //If item is already in the database then it will not trigger networking messages observers.
        boolean alreadySaved = false;
        // The duplicate check must run before storeMessage, because once the row is stored the
        // cursor would always find it.
        Cursor messageCursor = MessageQueries.getInstance(context).getMessageCursor(message.getStanzaId());
        if (messageCursor != null) {
            alreadySaved = messageCursor.getCount() > 0;
            messageCursor.close();
        }
        MessageManager.getInstance(context).storeMessage(networkingMessage);

        // Only live chat messages beep and broadcast; archived ones, with a null chat, are stored
        // silently.
        if (chat != null) {
            makeSoundForMessageOrMeetingReceived();
            sendMessageNotificationBroadcast(remoteParticipant);
        }

        // Observers on the remote uuid plus "conversation" are notified only for stanza ids not
        // already stored.
        if (!alreadySaved) {
            String oldConversationKey = remoteParticipant.getUuid() + "conversation";
            UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(oldConversationKey);
        }
    }


    /**
     * The broadcast carries the remote attendee's uuid so receivers can update unread badges for
     * that conversation.
     */
    private void sendMessageNotificationBroadcast(Attendee attendee) {
        Intent broadcastIntent = new Intent("BROADCAST_MESSAGE_RECEIVED");
        broadcastIntent.putExtra("BROADCAST_PARAM_RESULT", attendee.getUuid());
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * The status is recomputed from the meeting's status string rather than taken from the stored
     * int.
     */
    private void sendMeetingMessageNotificationBroadcast(String meetingUuid, int meetingStatus) {
        Intent broadcastIntent = new Intent("BROADCAST_NETWORKING_MEETING_RECEIVED");
        broadcastIntent.putExtra("BROADCAST_PARAM_RESULT", meetingUuid);
        broadcastIntent.putExtra("BROADCAST_SECOND_PARAM_RESULT", meetingStatus);
        context.sendBroadcast(broadcastIntent);
    }


    /**
     * Uses a double-checked flag under a lock on the runnable, so calls made while a send is
     * already running start no second thread.
     */
    public void sendPendingConversationsAsync() {
        if (!isSendingPendingConversations) {
            synchronized (sendPendingConversationsRunnable) {
                if (!isSendingPendingConversations) {
                    isSendingPendingConversations = true;
                    new Thread(sendPendingConversationsRunnable).start();
                }
            }
        }
    }

    /**
     * Runs on a worker thread. If the session is not authenticated, it starts a connect and
     * returns, and a successful login calls sendPendingConversationsAsync again. Each pass reruns
     * the pending query, so rows marked sent drop out and rows stored meanwhile appear; the loop
     * ends when a pass finds no rows. The first failed send returns, leaving that row and the rest
     * pending for the next trigger.
     */
    public void sendPendingConversationBlocking() throws XmppStringprepException {
        Attendee localParticipant = EventsManager.getInstance().getLoggedAttendee();

        Cursor pendingConversations = null;
        try {
            while (true) {
                if (!isConnectedAndAuthenticated()) {
                    connectToMessagingServer();
                    return;
                }
                if (pendingConversations != null) {
                    // Re-running the same cursor picks up rows changed by updateNetworkingMessage
                    // and by sendConversation during the previous pass.
                    pendingConversations.requery();
                } else {
                    pendingConversations = MessageQueries.getInstance(context).getPendingConversations();
                }
                if (pendingConversations != null && pendingConversations.moveToFirst()) {
                    // One instance is refilled from each row through initFromCursor instead of
                    // being allocated per message.
                    NetworkingMessage reusableMessageInstance = new NetworkingMessage();
                    do {
                        if (!isConnectedAndAuthenticated()) {
                            connectToMessagingServer();
                            return;
                        }
                        reusableMessageInstance.initFromCursor(pendingConversations);

                        String remoteUuid = reusableMessageInstance.getRemoteParticipantUuid();
                        Attendee remoteAttendee = AttendeeQueries.getInstance(context).getAttendee(remoteUuid);
                        Chat chat = getChatChannel(remoteUuid);
                        // A null chat or a failed send ends the whole run, so messages are never
                        // sent out of order past a failure.
                        if (chat == null || !sendConversation(chat, localParticipant, remoteAttendee, reusableMessageInstance)) {
                            return;
                        }
                        reusableMessageInstance.setSent(true);
                        MessageQueries.getInstance(context).updateNetworkingMessage(reusableMessageInstance);
                    } while (pendingConversations.moveToNext());
                } else {
                    break;
                }
            }
        } finally {
            // The cursor is closed on every exit path, including the early returns inside the
            // loop.
            if (pendingConversations != null && !pendingConversations.isClosed()) {
                pendingConversations.close();
            }
        }

    }

    /**
     * Synchronized so that concurrent callers create only one generator; it plays a short beep on
     * the notification stream at volume 100.
     */
    private synchronized void makeSoundForMessageOrMeetingReceived() {
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        }
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
    }

    /**
     * Archived messages are handled like meeting stanzas, with a null chat, which makes
     * processMessage save the attendees and keeps conversations silent.
     */
    private void processForwardedMessageStanza(Stanza forwardedPacket) {
        if (forwardedPacket instanceof Message) {
            Message message = (Message) forwardedPacket;
            processMessage(null, message);
        }
    }

    /**
     * Both callbacks run on the main thread; onXMPPDisconnected receives null for a normal close
     * or destroy, and the error for a close on error.
     */
    public interface OnXMPPConnectionListener {
        void onXMPPConnected();

        void onXMPPDisconnected(Exception e);
    }

    /**
     * Holds the credentials for one attempt; the two success flags are set but never read, because
     * onPostExecute checks the live connection instead.
     */
    private class ConnectAndLoginToXMPPServerTask implements Runnable {

        String jabberId;
        String password;
        boolean connectionSucceeded;
        boolean loginSucceeded;

        private ConnectAndLoginToXMPPServerTask(String jabberId, String password) {
            this.jabberId = jabberId;
            this.password = password;
        }

        /**
         * Runs on the worker thread at the end of run(). On success, cached chats are dropped so
         * new ones are built on the current connection, and pending sends start; on failure a
         * retry is queued after 5000 ms. The connecting flag is cleared last, so connect requests
         * made during this step are still skipped.
         */
        protected void onPostExecute() {

            if (isConnectedAndAuthenticated()) {
                //In case network have changed or any other network problem
                //clean the map key that have the chat channels to create new ones
                synchronized (chatMap) {
                    chatMap.clear();
                }

                sendPendingConversationsAsync();
            } else {
                //In case login fails, we will try again in 5000 milliseconds.
                mHandler.postDelayed(connectToMessagingServerRunnable, 5000);
            }

            isConnectingToXMPPServer = false;
        }

        @Override
        public void run() {
            try {
                SharedPreferences preferences = ApplicationManager.getAppSharedPreferences(context);

                // The resource id is made once and saved with commit() before the connection is
                // built, so every login from this install uses the same resource.
                String xmppResourceID = preferences.getString("XMPPResourceId", null);
                if (TextUtils.isEmpty(xmppResourceID)) {
                    xmppResourceID = UUID.randomUUID().toString();
                    preferences.edit().putString("XMPPResourceId", xmppResourceID).commit();
                }


                // The connection is configured only when none exists: TLS required, compression
                // on, 10000 ms connect and reply timeouts. The XMPP domain comes from the host
                // read now, while the host and port come from the constructor.
                if (connection == null) {
                    String networkXmppHost = EventsManager.getInstance().getNetworkXmppHost();
                    XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                            .setUsernameAndPassword(jabberId, password)
                            .setServiceName(JidCreate.domainBareFrom(networkXmppHost).toString())
                            .setHost(xmppServerHost)
                            .setPort(xmppServerPort)
                            .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                            .setCompressionEnabled(true)
                            .setDebuggerEnabled(false)
                            .setConnectTimeout(10000)
                            .setResource(xmppResourceID)
                            .build();
                    XMPPTCPConnection conn = new XMPPTCPConnection(config);
                    conn.setPacketReplyTimeout(10000);
                    conn.addConnectionListener(NetworkingMessagingManager.this);
                    // A null filter passes every incoming stanza to processPacket.
                    conn.addAsyncStanzaListener(NetworkingMessagingManager.this, null);
                    connection = conn;
                    // Registers the archive result provider with the global ProviderManager each
                    // time a connection is created.
                    addExtensionProviders();

                }
                // Connect and login are skipped when already done, so a reused connection resumes
                // from whichever step it reached.
                if (!connection.isConnected()) {
                    connection.connect();
                }
                if (!connection.isAuthenticated()) {
                    connection.login(jabberId, password, xmppResourceID);
                }
                try {
                    // Archive fetch failures are caught here so they cannot mark the login as
                    // failed.
                    getOldMessages();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Removing before adding keeps the singleton from being registered twice as a chat
                // listener across reconnects.
                ChatManager chatManager = ChatManager.getInstanceFor(connection);
                chatManager.removeChatListener(instance);
                chatManager.addChatListener(instance);
                connectionSucceeded = true;
                loginSucceeded = true;

            } catch (Exception e) {
                System.out.println("********** XMPP: Connection or authentication failed! **********");
                e.printStackTrace();

                // Any failure closes and discards the connection, so the next attempt builds a new
                // one with the current credentials.
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }

            onPostExecute();
        }

        private void addExtensionProviders() {


            //Unwraps archived message results to the extension they contain.
            ProviderManager.addExtensionProvider("result", "urn:xmpp:mam:tmp", new EmbeddedExtensionProvider<ExtensionElement>() {
                @Override
                protected ExtensionElement createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
                    return content.get(0);
                }
            });
        }
    }
}
