/*
 * Stand-in for the event's XMPP chat server (config.json's xmpp_server_host / xmpp_server_port),
 * which can't be had: no installable XMPP server answers the urn:xmpp:mam:tmp archive and the
 * session-token login that the app's Smack 4.1.9 client (nativenetworking/messaging) needs.
 * Plain Java (JDK only), one TCP listener on 127.0.0.1 (port 5222 by default), domain 127.0.0.1.
 * It does:
 *   - stream features, STARTTLS (required by the client), SASL PLAIN where the user is the
 *     attendee uuid and the password a session token of the attendee API stand-in (checked by
 *     the check AttendeeApiStandIn.startWith sets with setTokenChecker), resource binding,
 *     session, an empty roster;
 *   - routing of <message> stanzas to the connected full JIDs of the addressee (a bare JID reaches
 *     every resource), kept verbatim but for the from attribute, which becomes the sender's full JID;
 *   - an archive per user (messages with a body or a <meeting>, for sender and addressee) answering
 *     <query xmlns='urn:xmpp:mam:tmp'><start/><set xmlns='http://jabber.org/protocol/rsm'><max/>
 *     (XEP313.java) with <message><result xmlns='urn:xmpp:mam:tmp'><forwarded xmlns='urn:xmpp:forward:0'>
 *     <delay/><message/></forwarded></result></message> per archived message, then the iq result
 *     <query xmlns='urn:xmpp:mam:tmp'><set xmlns='http://jabber.org/protocol/rsm'>first/last/count</set></query>;
 *   - XEP-0202 time, disco#info and ping answers for IQs sent to the server, the user's bare JID or
 *     the sender's own full JID (the client asks its own full JID for the time); other IQs to full
 *     JIDs are routed;
 *   - sendMeetingNotice, which the attendee API stand-in calls when a meeting is created, accepted
 *     or cancelled.
 *
 * TLS: the key is stubs/server/xmpp-standin.p12 (PKCS12, password "standin", CN=127.0.0.1 with
 * subjectAltName IP:127.0.0.1 and DNS:localhost, made with keytool -genkeypair), found relative to
 * the working directory or at the system property xmpp.standin.keystore. The client trusts it
 * through the trust store stubs/server/stand-ins-trust.p12 (the certificate alone, password
 * "standin"); the JVM that runs the app gets
 *   -Djavax.net.ssl.trustStore=stubs/server/stand-ins-trust.p12
 *   -Djavax.net.ssl.trustStorePassword=standin -Djavax.net.ssl.trustStoreType=PKCS12
 * (Smack builds its TLS context with the default trust managers, which read these properties), and
 * on Java 17 also --add-exports java.base/sun.security.util=ALL-UNNAMED, since Smack 4.1.9's
 * Java7HostnameVerifier calls sun.security.util.HostnameChecker (without it the TLS step fails
 * with an IllegalAccessError in the Smack reader thread and connect() times out).
 * main runs it with the attendee API stand-in (127.0.0.1:8766), whose session tokens it checks:
 * java com.meldavo.stubs.XmppStandIn [port].
 */
package com.meldavo.stubs;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiPredicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XmppStandIn {

    public static final int DEFAULT_PORT = 5222;

    private static final String DOMAIN = "127.0.0.1";
    private static final String NS_MEG = "http://meg-xmpp-extensions";
    private static final String NS_MAM = "urn:xmpp:mam:tmp";
    private static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final int port;
    private ServerSocket serverSocket;
    private SSLContext sslContext;
    /** Refuses every login until AttendeeApiStandIn.startWith sets the check of its session tokens. */
    private volatile BiPredicate<String, String> tokenChecker = (user, token) -> false;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, List<Archived>> archives = new ConcurrentHashMap<>();
    private final AtomicLong archiveIds = new AtomicLong();

    private static class Archived {
        final String id;
        final long time;
        final String message;

        Archived(String id, long time, String message) {
            this.id = id;
            this.time = time;
            this.message = message;
        }
    }

    public XmppStandIn(int port) {
        this.port = port;
    }

    /** The check of (attendee uuid, session token) for SASL PLAIN. */
    public void setTokenChecker(BiPredicate<String, String> tokenChecker) {
        this.tokenChecker = tokenChecker;
    }

    public synchronized void start() throws IOException {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("xmpp.standin.keystore", "stubs/server/xmpp-standin.p12"))) {
                keyStore.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "standin".toCharArray());
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), null, null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getByName(DOMAIN), port));
        final ServerSocket listening = serverSocket;
        Thread acceptThread = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket socket = listening.accept();
                    Thread thread = new Thread(new Session(socket), "xmpp-standin-session");
                    thread.setDaemon(true);
                    thread.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "xmpp-standin-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // already closed
        }
        for (Session session : sessions.values()) {
            session.close();
        }
        sessions.clear();
    }

    /**
     * Sends a meeting notice to every connected resource of the attendee and keeps it in the
     * attendee's archive. meetingXmlElement is the <meeting> element (uuid, start_time, end_time in
     * seconds, initiator_uuid, invitee_uuid, status, location_xx children), optionally followed by
     * the <sender_attendee> and <recipient_attendee> elements with the attendees' fields; elements
     * without xmlns get http://meg-xmpp-extensions. The client needs all three plus <message_info>,
     * so a missing message_info is added with the current time, and a missing sender / recipient
     * attendee is added holding only the meeting's initiator_uuid / invitee_uuid.
     */
    public void sendMeetingNotice(String toAttendeeUuid, String meetingXmlElement) {
        Element wrapper = parse(newBuilder(), "<x xmlns='" + NS_MEG + "'>" + meetingXmlElement + "</x>");
        StringBuilder extensions = new StringBuilder();
        Element meeting = null;
        boolean hasInfo = false, hasSender = false, hasRecipient = false;
        for (Element child : children(wrapper)) {
            String name = child.getLocalName();
            meeting = "meeting".equals(name) ? child : meeting;
            hasInfo |= "message_info".equals(name);
            hasSender |= "sender_attendee".equals(name);
            hasRecipient |= "recipient_attendee".equals(name);
            serialize(child, true, extensions);
        }
        if (!hasInfo) {
            extensions.append("<message_info xmlns='").append(NS_MEG).append("'><date_sent>")
                    .append(System.currentTimeMillis() / 1000).append("</date_sent></message_info>");
        }
        if (!hasSender) {
            extensions.append("<sender_attendee xmlns='").append(NS_MEG).append("'><uuid>")
                    .append(escape(childText(meeting, "initiator_uuid"))).append("</uuid></sender_attendee>");
        }
        if (!hasRecipient) {
            extensions.append("<recipient_attendee xmlns='").append(NS_MEG).append("'><uuid>")
                    .append(escape(childText(meeting, "invitee_uuid"))).append("</uuid></recipient_attendee>");
        }
        String message = "<message xmlns='jabber:client' to='" + escape(toAttendeeUuid + "@" + DOMAIN) + "' from='" + DOMAIN
                + "' id='" + UUID.randomUUID() + "' type='headline'>" + extensions + "</message>";
        archive(toAttendeeUuid, message);
        deliver(toAttendeeUuid + "@" + DOMAIN, message);
    }

    private void archive(String user, String message) {
        archives.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>())
                .add(new Archived(String.valueOf(archiveIds.incrementAndGet()), System.currentTimeMillis(), message));
    }

    /** To a full JID: that resource if connected, else every resource of its user. */
    private void deliver(String to, String stanza) {
        Session target = sessions.get(to);
        if (target != null) {
            target.send(stanza);
            return;
        }
        String user = localpart(to);
        for (Session session : sessions.values()) {
            if (session.user.equals(user)) {
                session.send(stanza);
            }
        }
    }

    private class Session implements Runnable {
        private Socket socket;
        private Reader in;
        private Writer out;
        private boolean secured;
        private String user;
        private String fullJid;
        private final DocumentBuilder builder = newBuilder();

        Session(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                openStreams();
                String stanza;
                while ((stanza = readElement()) != null) {
                    if (stanza.startsWith("<stream:stream")) {
                        openStream();
                        continue;
                    }
                    Element element = parse(builder, stanza);
                    String name = element.getLocalName();
                    if ("starttls".equals(name)) {
                        send("<proceed xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>");
                        SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
                        ssl.setUseClientMode(false);
                        ssl.startHandshake();
                        socket = ssl;
                        secured = true;
                        openStreams();
                    } else if ("auth".equals(name)) {
                        authenticate(element);
                    } else if (user == null) {
                        break;
                    } else if ("iq".equals(name)) {
                        handleIq(element, stanza);
                    } else if ("message".equals(name) && fullJid != null) {
                        handleMessage(element, stanza);
                    }
                    // presence: nothing to do, the roster is empty
                }
                send("</stream:stream>");
            } catch (Exception e) {
                // connection lost
            } finally {
                close();
            }
        }

        private void openStreams() throws IOException {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        private void openStream() {
            StringBuilder features = new StringBuilder("<stream:features>");
            if (!secured) {
                features.append("<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'><required/></starttls>");
            } else if (user == null) {
                features.append("<mechanisms xmlns='" + NS_SASL + "'><mechanism>PLAIN</mechanism></mechanisms>");
            } else {
                features.append("<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>");
            }
            send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                    + " id='" + UUID.randomUUID() + "' from='" + DOMAIN + "' version='1.0' xml:lang='en'>" + features + "</stream:features>");
        }

        /** SASL PLAIN: [authzid] NUL authcid NUL password; authcid is the attendee uuid, password the token. */
        private void authenticate(Element auth) {
            String[] parts = new String(Base64.getDecoder().decode(auth.getTextContent().trim()), StandardCharsets.UTF_8).split("\u0000", -1);
            String authcid = parts.length >= 2 ? parts[parts.length - 2] : "";
            String token = parts.length >= 2 ? parts[parts.length - 1] : "";
            if (secured && "PLAIN".equals(auth.getAttribute("mechanism")) && !authcid.isEmpty() && tokenChecker.test(authcid, token)) {
                user = authcid;
                send("<success xmlns='" + NS_SASL + "'/>");
            } else {
                send("<failure xmlns='" + NS_SASL + "'><not-authorized/></failure>");
            }
        }

        private void handleIq(Element iq, String stanza) {
            String type = iq.getAttribute("type");
            String to = iq.getAttribute("to");
            boolean forServer = to.isEmpty() || to.equals(DOMAIN) || to.equals(user + "@" + DOMAIN) || to.equals(fullJid);
            if (!forServer) {
                if (sessions.containsKey(to) && fullJid != null) {
                    sessions.get(to).send(withAttribute(stanza, "from", fullJid));
                } else if ("get".equals(type) || "set".equals(type)) {
                    reply(iq, "error", "<error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error>");
                }
                return;
            }
            if (!"get".equals(type) && !"set".equals(type)) {
                return;
            }
            List<Element> children = children(iq);
            Element query = children.isEmpty() ? null : children.get(0);
            String ns = query == null ? "" : query.getNamespaceURI();
            switch (ns) {
                case "urn:ietf:params:xml:ns:xmpp-bind":
                    String resource = childText(query, "resource");
                    fullJid = user + "@" + DOMAIN + "/" + (resource.isEmpty() ? UUID.randomUUID().toString() : resource);
                    Session previous = sessions.put(fullJid, this);
                    if (previous != null && previous != this) {
                        previous.close();
                    }
                    reply(iq, "result", "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + escape(fullJid) + "</jid></bind>");
                    break;
                case "urn:ietf:params:xml:ns:xmpp-session":
                case "urn:xmpp:ping":
                    reply(iq, "result", "");
                    break;
                case "jabber:iq:roster":
                    reply(iq, "result", "set".equals(type) ? "" : "<query xmlns='jabber:iq:roster'/>");
                    break;
                case "urn:xmpp:time":
                    reply(iq, "result", "<time xmlns='urn:xmpp:time'><tzo>+00:00</tzo><utc>" + STAMP.format(Instant.now()) + "</utc></time>");
                    break;
                case "http://jabber.org/protocol/disco#info":
                    reply(iq, "result", "<query xmlns='http://jabber.org/protocol/disco#info'><identity category='server' type='im'/>"
                            + "<feature var='http://jabber.org/protocol/disco#info'/><feature var='urn:xmpp:time'/>"
                            + "<feature var='urn:xmpp:ping'/><feature var='" + NS_MAM + "'/></query>");
                    break;
                case NS_MAM:
                    answerArchiveQuery(iq, query);
                    break;
                default:
                    reply(iq, "error", "<error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error>");
            }
        }

        /** urn:xmpp:mam:tmp: the user's archived messages from start on, oldest first, at most RSM max. */
        private void answerArchiveQuery(Element iq, Element query) {
            long start = 0;
            int max = Integer.MAX_VALUE;
            try {
                String startText = childText(query, "start");
                start = startText.isEmpty() ? 0 : Instant.parse(startText).toEpochMilli();
                for (Element set : children(query)) {
                    String maxText = "set".equals(set.getLocalName()) ? childText(set, "max") : "";
                    max = maxText.isEmpty() ? max : Integer.parseInt(maxText);
                }
            } catch (RuntimeException e) {
                reply(iq, "error", "<error type='modify'><bad-request xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error>");
                return;
            }
            String queryId = query.getAttribute("queryid");
            List<Archived> found = new ArrayList<>();
            for (Archived archived : archives.getOrDefault(user, new ArrayList<>())) {
                if (archived.time >= start && found.size() < max) {
                    found.add(archived);
                }
            }
            for (Archived archived : found) {
                send("<message to='" + escape(fullJid) + "' id='" + UUID.randomUUID() + "'><result xmlns='" + NS_MAM + "'"
                        + (queryId.isEmpty() ? "" : " queryid='" + escape(queryId) + "'") + " id='" + archived.id + "'>"
                        + "<forwarded xmlns='urn:xmpp:forward:0'><delay xmlns='urn:xmpp:delay' stamp='" + STAMP.format(Instant.ofEpochMilli(archived.time)) + "'/>"
                        + archived.message + "</forwarded></result></message>");
            }
            String set = found.isEmpty() ? "<count>0</count>"
                    : "<first index='0'>" + found.get(0).id + "</first><last>" + found.get(found.size() - 1).id + "</last><count>" + found.size() + "</count>";
            reply(iq, "result", "<query xmlns='" + NS_MAM + "'><set xmlns='http://jabber.org/protocol/rsm'>" + set + "</set></query>");
        }

        private void handleMessage(Element message, String stanza) {
            String to = message.getAttribute("to");
            if (!to.contains("@")) {
                return;
            }
            String routed = withAttribute(stanza, "from", fullJid);
            boolean keep = false;
            for (Element child : children(message)) {
                keep |= "body".equals(child.getLocalName()) || "meeting".equals(child.getLocalName());
            }
            if (keep) {
                String archived = withAttribute(routed, "xmlns", "jabber:client");
                archive(localpart(to), archived);
                if (!localpart(to).equals(user)) {
                    archive(user, archived);
                }
            }
            deliver(to, routed);
        }

        private void reply(Element iq, String type, String content) {
            String to = iq.getAttribute("to");
            send("<iq type='" + type + "' id='" + escape(iq.getAttribute("id")) + "'" + (fullJid == null ? "" : " to='" + escape(fullJid) + "'")
                    + (to.isEmpty() ? "" : " from='" + escape(to) + "'") + (content.isEmpty() ? "/>" : ">" + content + "</iq>"));
        }

        synchronized void send(String xml) {
            try {
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            if (fullJid != null) {
                sessions.remove(fullJid, this);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        /**
         * The next top-level element of the stream, as its raw text, or the stream header (a
         * "<stream:stream ...>" tag); null when the stream ends.
         */
        private String readElement() throws IOException {
            StringBuilder element = new StringBuilder();
            int depth = 0;
            while (true) {
                int c = in.read();
                if (c < 0) {
                    return null;
                }
                if (c != '<') {
                    if (depth > 0) {
                        element.append((char) c);
                    }
                    continue;
                }
                String tag = readTag();
                if (tag.startsWith("<?") || tag.startsWith("<!")) {
                    continue;
                }
                if (depth == 0 && tag.startsWith("<stream:stream")) {
                    return tag;
                }
                if (depth == 0 && tag.startsWith("</stream:stream")) {
                    return null;
                }
                element.append(tag);
                if (tag.startsWith("</")) {
                    depth--;
                } else if (!tag.endsWith("/>")) {
                    depth++;
                }
                if (depth == 0) {
                    return element.toString();
                }
            }
        }

        /** The rest of a tag after its '<', up to the '>' outside attribute quotes. */
        private String readTag() throws IOException {
            StringBuilder tag = new StringBuilder("<");
            char quote = 0;
            while (true) {
                int c = in.read();
                if (c < 0) {
                    throw new IOException("stream ended inside a tag");
                }
                tag.append((char) c);
                if (quote != 0) {
                    quote = c == quote ? 0 : quote;
                } else if (c == '\'' || c == '"') {
                    quote = (char) c;
                } else if (c == '>') {
                    return tag.toString();
                }
            }
        }
    }

    private static String localpart(String jid) {
        int at = jid.indexOf('@');
        return at < 0 ? "" : jid.substring(0, at);
    }

    /** Sets one attribute of the root tag of a raw element, replacing any it had. */
    private static String withAttribute(String element, String name, String value) {
        int nameEnd = 1;
        while (nameEnd < element.length() && " \t\r\n/>".indexOf(element.charAt(nameEnd)) < 0) {
            nameEnd++;
        }
        int tagEnd = nameEnd;
        char quote = 0;
        for (; tagEnd < element.length(); tagEnd++) {
            char c = element.charAt(tagEnd);
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == '>') {
                break;
            }
        }
        String attributes = element.substring(nameEnd, tagEnd).replaceAll("\\s" + name + "\\s*=\\s*('[^']*'|\"[^\"]*\")", "");
        return element.substring(0, nameEnd) + " " + name + "='" + escape(value) + "'" + attributes + element.substring(tagEnd);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    private static DocumentBuilder newBuilder() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Parses one stanza in the stream's namespaces (default jabber:client). */
    private static Element parse(DocumentBuilder builder, String xml) {
        String wrapped = "<w xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>" + xml + "</w>";
        try {
            return children(builder.parse(new InputSource(new StringReader(wrapped))).getDocumentElement()).get(0);
        } catch (Exception e) {
            throw new IllegalArgumentException("not XML: " + xml, e);
        }
    }

    private static List<Element> children(Element element) {
        List<Element> children = new ArrayList<>();
        for (Node node = element == null ? null : element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private static String childText(Element element, String name) {
        for (Element child : children(element)) {
            if (name.equals(child.getLocalName())) {
                return child.getTextContent().trim();
            }
        }
        return "";
    }

    /** Writes an element back as text, its namespace declared on the top one. */
    private static void serialize(Element element, boolean top, StringBuilder out) {
        out.append('<').append(element.getLocalName());
        if (top && element.getNamespaceURI() != null) {
            out.append(" xmlns='").append(escape(element.getNamespaceURI())).append('\'');
        }
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            if (!attribute.getNodeName().startsWith("xmlns")) {
                out.append(' ').append(attribute.getNodeName()).append("='").append(escape(attribute.getNodeValue())).append('\'');
            }
        }
        out.append('>');
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                serialize((Element) node, false, out);
            } else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                out.append(escape(node.getNodeValue()));
            }
        }
        out.append("</").append(element.getLocalName()).append('>');
    }

    public static void main(String[] args) throws Exception {
        XmppStandIn standIn = new XmppStandIn(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        standIn.start();
        AttendeeApiStandIn.startWith(standIn, AttendeeApiStandIn.DEFAULT_PORT, AttendeeApiStandIn.DEFAULT_NETWORK);
        System.out.println("XMPP stand-in on " + DOMAIN + ":" + standIn.port);
        Thread.currentThread().join();
    }
}
