package com.meldavo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stands in for the attendee management API (attendee_management.api_host) that the networking
 * screens talk to, on 127.0.0.1 (port 8766 by default). Plain Java, com.sun.net.httpserver.
 *
 * Everything lives under /v1/networks/{network uuid}/ and is computed from what the stand-in holds
 * in memory: attendees (some seeded, with access codes and passwords), session tokens
 * (X-Session-Token), ETags, meetings, availability, tags, devices and synced favorites and notes.
 * Mails the real service would send (access codes, new passwords, email verification links) go to
 * an outbox, readable at GET /outbox. Besides the API it serves the app maker's callback bridge
 * of the Xing and LinkedIn sign-in (/oauth/{service}/callback); the providers themselves are
 * played by {@link SocialProviderStandIn}, which also tells which member an access token is for.
 *
 * Endpoints (beyond the paths of the request classes in the app):
 * POST auth/access_code, auth/access_code/resend, auth/password/resend, auth/signup, auth/login,
 * auth/xing, auth/linkedin; DELETE auth/email_delete; GET auth/verify_email?token=;
 * GET|PUT me; PUT|DELETE me/image; GET|PUT me/availability; GET attendees, attendees/{uuid};
 * GET images/{uuid}; GET tags; POST meetings/speed; GET meetings, meetings/{uuid};
 * PUT meetings/{uuid}/{accept|reject|cancel}; POST devices; DELETE devices/{id};
 * GET|PUT favorites.
 */
public class AttendeeApiStandIn {

    public static final int DEFAULT_PORT = 8766;
    public static final String DEFAULT_NETWORK = "attendee-management-key";

    /**
     * Told about every meeting change, so that the XMPP stand-in sends the other party the meeting
     * notice: the XML holds the &lt;meeting&gt;, &lt;message_info&gt;, &lt;sender_attendee&gt; and
     * &lt;recipient_attendee&gt; elements that the app reads (namespace left to the sender). Fits
     * XmppStandIn.sendMeetingNotice: {@code api.setMeetingNotifier(xmpp::sendMeetingNotice)}.
     */
    public interface MeetingNotifier {
        void meetingChanged(String recipientUuid, String meetingXml);
    }

    static final class Attendee {
        String uuid;
        String title;
        String firstName;
        String lastName;
        String email;
        String username;
        String password;
        String company;
        String position;
        String aboutMe;
        String aboutMyCompany;
        String phone;
        List<Object> websites = new ArrayList<Object>();
        String twitter;
        String xing;
        String linkedin;
        boolean optedOut;
        boolean activated;
        boolean emailVerified;
        long verificationSentAt;
        String accessCode;
        boolean closedAccess;
        byte[] image;
        int version = 1;
        List<Object> tags = new ArrayList<Object>();
        String xingId;
        String linkedinId;
        Map<String, List<long[]>> blocked = new HashMap<String, List<long[]>>();

        String etag() {
            return "\"a-" + uuid + "-" + version + "\"";
        }

        boolean visible() {
            return activated && emailVerified && !optedOut;
        }
    }

    static final class Meeting {
        String uuid;
        String eventUuid;
        String initiator;
        String invitee;
        long start;
        long end;
        String state;
        int table;
    }

    private static final long VERIFICATION_VALIDITY_MS = 24L * 60 * 60 * 1000;

    private final HttpServer server;
    private final String network;
    private final String baseUrl;
    private final boolean closedNetwork;

    private final Map<String, Attendee> attendees = new LinkedHashMap<String, Attendee>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String> verificationTokens = new HashMap<String, String>();
    private final Map<String, Meeting> meetings = new LinkedHashMap<String, Meeting>();
    private final Set<String> closedNetworkCodes = new LinkedHashSet<String>();
    private final List<Object> availableTags = new ArrayList<Object>();
    private final Set<String> events = new LinkedHashSet<String>();
    private final Map<String, List<long[]>> eventSpans = new HashMap<String, List<long[]>>();
    private final Map<String, Set<String>> devices = new HashMap<String, Set<String>>();
    private final Map<String, Object> favorites = new HashMap<String, Object>();
    private final List<Object> outbox = new ArrayList<Object>();
    private MeetingNotifier meetingNotifier;
    private SocialProviderStandIn socialProvider;

    public AttendeeApiStandIn(int port, String network, boolean closedNetwork) throws IOException {
        this.network = network;
        this.closedNetwork = closedNetwork;
        this.baseUrl = "http://127.0.0.1:" + port;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
        seed();
    }

    /**
     * Starts the attendee API (args: [port] [network uuid]) with the Xing and LinkedIn provider
     * stand-in and an XMPP stand-in (port: system property standin.xmppPort, default 5222).
     */
    public static void main(String[] args) throws Exception {
        XmppStandIn xmpp = new XmppStandIn(Integer.getInteger("standin.xmppPort", XmppStandIn.DEFAULT_PORT));
        xmpp.start();
        startWith(xmpp, args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT, args.length > 1 ? args[1] : DEFAULT_NETWORK);
    }

    /**
     * Starts the attendee API on port and the Xing and LinkedIn provider stand-in (port: system
     * property standin.providerPort, default 8767), wired to the running XMPP stand-in: its logins
     * are checked against the session tokens issued here, and meeting changes go out through it
     * as meeting notices. System property standin.closedNetwork=true makes the network closed.
     */
    public static AttendeeApiStandIn startWith(XmppStandIn xmpp, int port, String network) throws Exception {
        final AttendeeApiStandIn api = new AttendeeApiStandIn(port, network, Boolean.getBoolean("standin.closedNetwork"));
        SocialProviderStandIn provider = new SocialProviderStandIn(Integer.getInteger("standin.providerPort", SocialProviderStandIn.DEFAULT_PORT));
        xmpp.setTokenChecker((user, token) -> user.equals(api.attendeeForSessionToken(token)));
        api.setMeetingNotifier(xmpp::sendMeetingNotice);
        api.setSocialProvider(provider);
        api.start();
        provider.start();
        System.out.println("Attendee API stand-in on " + api.baseUrl + "/v1/networks/" + network + "/");
        return api;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void setMeetingNotifier(MeetingNotifier meetingNotifier) {
        this.meetingNotifier = meetingNotifier;
    }

    public void setSocialProvider(SocialProviderStandIn socialProvider) {
        this.socialProvider = socialProvider;
    }

    /** The attendee uuid a session token belongs to, or null; the XMPP stand-in logs in with it. */
    public synchronized String attendeeForSessionToken(String token) {
        return token == null ? null : sessions.get(token);
    }

    // region Seed data

    private void seed() {
        availableTags.addAll(Arrays.asList("Developer", "Designer", "Investor", "Press", "Speaker"));
        closedNetworkCodes.add("CLOSED-2030");
        seedAttendee("Anna", "Berger", "anna@example.com", "secret1", "Meldavo", "Developer", "ACCESS-1001", true, "Developer", "Speaker");
        seedAttendee("Ben", "Carter", "ben@example.com", "secret2", "Northwind", "Designer", "ACCESS-1002", true, "Designer");
        seedAttendee("Clara", "Diaz", "clara@example.com", "secret3", "Contoso", "Investor", "ACCESS-1003", true, "Investor");
        seedAttendee("David", "Evans", "david@example.com", "secret4", "Fabrikam", "Journalist", "ACCESS-1004", true, "Press");
        seedAttendee("Eva", "Fischer", "eva@example.com", null, "Tailspin", "Product Manager", "ACCESS-1005", false);
        seedAttendee("Felix", "Graf", "felix@example.com", null, "Litware", "Architect", "ACCESS-1006", false, "Developer");
    }

    private void seedAttendee(String first, String last, String email, String password, String company, String position,
                              String accessCode, boolean activated, String... tags) {
        Attendee attendee = new Attendee();
        attendee.uuid = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
        attendee.firstName = first;
        attendee.lastName = last;
        attendee.email = email;
        attendee.username = first.toLowerCase();
        attendee.password = password;
        attendee.company = company;
        attendee.position = position;
        attendee.aboutMe = "Hi, I am " + first + ".";
        attendee.accessCode = accessCode;
        attendee.activated = activated;
        attendee.emailVerified = activated;
        attendee.tags.addAll(Arrays.asList((Object[]) tags));
        attendees.put(attendee.uuid, attendee);
    }

    // endregion

    // region HTTP plumbing

    private static final class Reply {
        final int status;
        final Object body;
        final byte[] raw;
        final String contentType;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
            this.raw = null;
            this.contentType = "application/json; charset=utf-8";
        }

        Reply(int status, byte[] raw, String contentType) {
            this.status = status;
            this.body = null;
            this.raw = raw;
            this.contentType = contentType;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final class Call {
        String method;
        List<String> path;
        Map<String, String> query;
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        byte[] body;

        String header(String name) {
            return headers.get(name);
        }

        Map<String, Object> json() {
            return Json.parseObject(new String(body, StandardCharsets.UTF_8));
        }
    }

    private static Reply error(int status, String code, String message) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("code", code);
        body.put("message", message);
        return new Reply(status, body);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            call.path = new ArrayList<String>();
            for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
                if (!segment.isEmpty()) {
                    call.path.add(URLDecoder.decode(segment, "UTF-8"));
                }
            }
            call.query = parseQuery(exchange.getRequestURI().getRawQuery());
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                call.headers.put(header.getKey(), header.getValue().get(0));
            }
            call.body = readAll(exchange.getRequestBody());
            synchronized (this) {
                reply = route(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(400, "bad_request", String.valueOf(e.getMessage()));
        }
        byte[] data = reply.raw != null ? reply.raw : reply.body != null ? Json.write(reply.body).getBytes(StandardCharsets.UTF_8) : new byte[0];
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean noBody = reply.status == 304 || reply.status == 204 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, noBody ? -1 : data.length);
        if (!noBody) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
        }
        exchange.close();
    }

    static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private Reply route(Call call) throws Exception {
        List<String> p = call.path;
        if (p.size() == 1 && p.get(0).equals("outbox")) {
            return new Reply(200, outbox);
        }
        if (p.size() >= 2 && p.get(0).equals("oauth")) {
            return oauthWeb(call);
        }
        if (p.size() < 3 || !p.get(0).equals("v1") || !p.get(1).equals("networks")) {
            return error(404, "not_found", "No such path");
        }
        if (!p.get(2).equals(network)) {
            return error(404, "unknown_network", "No network " + p.get(2));
        }
        List<String> r = p.subList(3, p.size());
        String route = call.method + " " + String.join("/", r);
        String eventUuid = call.query.get("event_uuid");
        if (eventUuid != null) {
            events.add(eventUuid);
        }

        switch (route) {
            case "POST auth/access_code":
                return accessCode(call);
            case "POST auth/access_code/resend":
                return resendAccessCode(call);
            case "POST auth/password/resend":
                return resendPassword(call);
            case "POST auth/signup":
                return signUp(call);
            case "POST auth/login":
                return login(call);
            case "POST auth/xing":
                return socialSignIn(call, "xing");
            case "POST auth/linkedin":
                return socialSignIn(call, "linkedin");
            case "GET auth/verify_email":
                return verifyEmail(call);
            case "DELETE auth/email_delete":
                return cancelEmailAuthentication(call);
            default:
                break;
        }

        Attendee me = sessionAttendee(call);
        if (me == null) {
            return error(401, "invalid_session_token", "Session token missing or invalid");
        }
        boolean ownProfile = route.equals("GET me") || call.method.equals("PUT") && !r.isEmpty() && r.get(0).equals("me")
                || call.method.equals("DELETE") && r.size() == 2 && r.get(0).equals("me") && r.get(1).equals("image");
        Reply refused = accessRefusal(me, !ownProfile);
        if (refused != null) {
            return refused;
        }

        if (route.equals("GET me")) {
            return withEtag(call, me.etag(), map("attendee", attendeeJson(me, true)));
        } else if (route.equals("PUT me")) {
            return updateMe(call, me);
        } else if (route.equals("PUT me/image")) {
            me.image = call.body;
            me.version++;
            return new Reply(200, map("attendee", attendeeJson(me, true)));
        } else if (route.equals("DELETE me/image")) {
            me.image = null;
            me.version++;
            return new Reply(200, map("attendee", attendeeJson(me, true)));
        } else if (route.equals("GET me/availability")) {
            return getAvailability(call, me);
        } else if (route.equals("PUT me/availability")) {
            return putAvailability(call, me);
        } else if (route.equals("GET attendees")) {
            return call.query.containsKey("section") ? sectionContent(call) : sectionsInfo(call);
        } else if (call.method.equals("GET") && r.size() == 2 && r.get(0).equals("attendees")) {
            Attendee attendee = attendees.get(r.get(1));
            if (attendee == null || !attendee.visible()) {
                return error(404, "attendee_not_found", "No such attendee");
            }
            return withEtag(call, attendee.etag(), map("attendee", attendeeJson(attendee, true)));
        } else if (call.method.equals("GET") && r.size() == 2 && r.get(0).equals("images")) {
            Attendee attendee = attendees.get(r.get(1));
            if (attendee == null || attendee.image == null) {
                return error(404, "image_not_found", "No image");
            }
            return new Reply(200, attendee.image, "image/jpeg");
        } else if (route.equals("GET tags")) {
            return new Reply(200, map("available", availableTags, "selected", me.tags));
        } else if (route.equals("POST meetings/speed")) {
            return createMeeting(call, me);
        } else if (route.equals("GET meetings")) {
            List<Object> list = new ArrayList<Object>();
            for (Meeting meeting : meetings.values()) {
                boolean party = me.uuid.equals(meeting.initiator) || me.uuid.equals(meeting.invitee);
                boolean inEvent = eventUuid == null || eventUuid.equals(meeting.eventUuid);
                String state = call.query.get("state");
                if (party && inEvent && (state == null || state.isEmpty() || state.equals(meeting.state))) {
                    list.add(meetingJson(meeting));
                }
            }
            return new Reply(200, list);
        } else if (call.method.equals("GET") && r.size() == 2 && r.get(0).equals("meetings")) {
            Meeting meeting = meetings.get(r.get(1));
            if (meeting == null || !(me.uuid.equals(meeting.initiator) || me.uuid.equals(meeting.invitee))) {
                return error(404, "meeting_not_found", "No such meeting");
            }
            return new Reply(200, map("meeting", meetingJson(meeting)));
        } else if (call.method.equals("PUT") && r.size() == 3 && r.get(0).equals("meetings")) {
            return updateMeeting(me, r.get(1), r.get(2));
        } else if (route.equals("POST devices")) {
            String deviceId = String.valueOf(call.json().get("device_id"));
            devices.computeIfAbsent(me.uuid, k -> new LinkedHashSet<String>()).add(deviceId);
            return new Reply(201, map("device_id", deviceId, "devices", devices.get(me.uuid).size()));
        } else if (call.method.equals("DELETE") && r.size() == 2 && r.get(0).equals("devices")) {
            Set<String> mine = devices.get(me.uuid);
            if (mine == null || !mine.remove(r.get(1))) {
                return error(404, "device_not_found", "Device not registered");
            }
            return new Reply(200, map("device_id", r.get(1), "devices", mine.size()));
        } else if (route.equals("GET favorites")) {
            Object doc = favorites.get(me.uuid + "|" + eventUuid);
            return new Reply(200, doc != null ? doc : map("favorites", map(), "notes", map()));
        } else if (route.equals("PUT favorites")) {
            Map<String, Object> doc = call.json();
            favorites.put(me.uuid + "|" + eventUuid, doc);
            return new Reply(200, doc);
        }
        return error(404, "not_found", "No such endpoint: " + route);
    }

    private Reply withEtag(Call call, String etag, Object body) {
        if (etag.equals(call.header("If-None-Match"))) {
            return new Reply(304, (Object) null).header("ETag", etag);
        }
        return new Reply(200, body).header("ETag", etag);
    }

    // endregion

    // region Sessions and access

    private Attendee sessionAttendee(Call call) {
        String uuid = attendeeForSessionToken(call.header("X-Session-Token"));
        return uuid == null ? null : attendees.get(uuid);
    }

    private String newSession(Attendee attendee) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, attendee.uuid);
        return token;
    }

    /** The 403 answers in the order the app checks them; null when the attendee may go on. */
    private Reply accessRefusal(Attendee me, boolean refuseOptedOut) {
        if (!me.activated) {
            return error(403, "attendee_not_activated", "User Not Activated");
        }
        if (!me.emailVerified) {
            if (System.currentTimeMillis() - me.verificationSentAt > VERIFICATION_VALIDITY_MS) {
                return error(403, "email_verification_expired", "Email Verification Link Expired");
            }
            return error(403, "email_not_verified", "Email Not Verified");
        }
        if (closedNetwork && !me.closedAccess) {
            return error(403, "no_networking_access", "No access to closed networking.");
        }
        if (refuseOptedOut && me.optedOut) {
            return error(403, "attendee_opted_out", "Attendee has opted out of networking");
        }
        return null;
    }

    private Attendee findByEmail(String email) {
        for (Attendee attendee : attendees.values()) {
            if (email != null && email.equalsIgnoreCase(attendee.email)) {
                return attendee;
            }
        }
        return null;
    }

    private void mail(String to, String subject, String body) {
        outbox.add(map("to", to, "subject", subject, "body", body, "sent_at", System.currentTimeMillis() / 1000));
        System.out.println("[attendee-api mail] to " + to + ": " + subject + " - " + body);
    }

    private void sendVerificationMail(Attendee attendee) {
        String token = UUID.randomUUID().toString();
        verificationTokens.put(token, attendee.uuid);
        attendee.verificationSentAt = System.currentTimeMillis();
        mail(attendee.email, "Please verify your email address",
                baseUrl + "/v1/networks/" + network + "/auth/verify_email?token=" + token);
    }

    private Map<String, Object> signedIn(Attendee attendee) {
        return map("session_token", newSession(attendee), "attendee", attendeeJson(attendee, true));
    }

    // endregion

    // region Authentication

    private Reply accessCode(Call call) {
        Map<String, Object> body = call.json();
        String code = String.valueOf(body.get("access_code")).trim();
        if (Boolean.TRUE.equals(body.get("closed_networking"))) {
            Attendee me = sessionAttendee(call);
            if (me == null) {
                return error(401, "invalid_session_token", "Session token missing or invalid");
            }
            if (!closedNetworkCodes.contains(code)) {
                return error(422, "invalid_access_code", "Unknown access code");
            }
            me.closedAccess = true;
            return new Reply(200, map("session_token", call.header("X-Session-Token"), "attendee", attendeeJson(me, true)));
        }
        for (Attendee attendee : attendees.values()) {
            if (code.equalsIgnoreCase(attendee.accessCode)) {
                if (attendee.activated) {
                    return error(409, "already_activated", "Account already activated");
                }
                return new Reply(200, map("session_token", newSession(attendee), "attendee", attendeeJson(attendee, true)));
            }
        }
        return error(422, "invalid_access_code", "Unknown access code");
    }

    private Reply resendAccessCode(Call call) {
        Attendee attendee = findByEmail((String) call.json().get("email"));
        if (attendee == null || attendee.accessCode == null) {
            return error(404, "email_not_found", "No attendee with this email");
        }
        mail(attendee.email, "Your access code", attendee.accessCode);
        return new Reply(200, map("sent", true));
    }

    private Reply resendPassword(Call call) {
        Attendee attendee = findByEmail((String) call.json().get("email"));
        if (attendee == null || !attendee.activated) {
            return error(404, "email_not_found", "No account with this email");
        }
        attendee.password = UUID.randomUUID().toString().substring(0, 8);
        mail(attendee.email, "Your new password", attendee.password);
        return new Reply(200, map("sent", true));
    }

    private Reply signUp(Call call) {
        Map<String, Object> body = call.json();
        String email = String.valueOf(body.get("email")).trim();
        String password = String.valueOf(body.get("password"));
        Attendee attendee;
        if (call.header("X-Session-Token") != null) {
            attendee = sessionAttendee(call);
            if (attendee == null || attendee.activated) {
                return error(401, "invalid_session_token", "Access code session missing or used");
            }
        } else {
            attendee = new Attendee();
            attendee.uuid = UUID.randomUUID().toString();
        }
        Attendee owner = findByEmail(email);
        if (owner != null && owner != attendee && owner.activated) {
            return error(409, "email_taken", "Email already taken");
        }
        if (password.length() < 6 || password.length() > 50 || !email.contains("@")) {
            return error(422, "invalid_credentials", "Email or password not valid");
        }
        if (body.get("first_name") != null && !String.valueOf(body.get("first_name")).isEmpty()) {
            attendee.firstName = String.valueOf(body.get("first_name"));
        }
        if (body.get("last_name") != null && !String.valueOf(body.get("last_name")).isEmpty()) {
            attendee.lastName = String.valueOf(body.get("last_name"));
        }
        attendee.email = email;
        attendee.password = password;
        attendee.activated = true;
        attendee.emailVerified = false;
        attendee.version++;
        attendees.put(attendee.uuid, attendee);
        sendVerificationMail(attendee);
        return new Reply(201, signedIn(attendee));
    }

    private Reply login(Call call) {
        Map<String, Object> body = call.json();
        String email = (String) body.get("email");
        String username = (String) body.get("username");
        String password = String.valueOf(body.get("password"));
        for (Attendee attendee : attendees.values()) {
            boolean match = email != null ? email.equalsIgnoreCase(attendee.email) : username != null && username.equalsIgnoreCase(attendee.username);
            if (match && attendee.activated && password.equals(attendee.password)) {
                return new Reply(200, signedIn(attendee));
            }
        }
        return error(401, "invalid_credentials", "Wrong email or password");
    }

    private Reply socialSignIn(Call call, String service) {
        Map<String, Object> body = call.json();
        Map<String, String> profile = socialProvider == null ? null : socialProvider.profileForAccessToken(service, String.valueOf(body.get("access_token")));
        if (profile == null) {
            return error(401, "invalid_access_token", "Access token not accepted by " + service);
        }
        Attendee linked = null;
        for (Attendee attendee : attendees.values()) {
            if (profile.get("id").equals(service.equals("xing") ? attendee.xingId : attendee.linkedinId)) {
                linked = attendee;
            }
        }
        if (linked == null && Boolean.TRUE.equals(body.get("signup"))) {
            Attendee fromAccessCode = sessionAttendee(call);
            linked = fromAccessCode != null && !fromAccessCode.activated ? fromAccessCode : findByEmail(profile.get("email"));
            if (linked == null) {
                linked = new Attendee();
                linked.uuid = UUID.randomUUID().toString();
                linked.firstName = profile.get("first_name");
                linked.lastName = profile.get("last_name");
                linked.email = profile.get("email");
                attendees.put(linked.uuid, linked);
            }
            if (service.equals("xing")) {
                linked.xingId = profile.get("id");
                linked.xing = profile.get("profile_url");
            } else {
                linked.linkedinId = profile.get("id");
                linked.linkedin = profile.get("profile_url");
            }
            linked.activated = true;
            linked.emailVerified = true;
            linked.version++;
        }
        if (linked == null) {
            return error(401, "no_account", "No attendee signed up with this " + service + " account");
        }
        return new Reply(200, signedIn(linked));
    }

    private Reply verifyEmail(Call call) {
        String uuid = verificationTokens.remove(call.query.get("token"));
        Attendee attendee = uuid == null ? null : attendees.get(uuid);
        if (attendee == null) {
            return new Reply(404, "Unknown or used verification link".getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }
        if (System.currentTimeMillis() - attendee.verificationSentAt > VERIFICATION_VALIDITY_MS) {
            return new Reply(410, "Verification link expired".getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }
        attendee.emailVerified = true;
        attendee.version++;
        return new Reply(200, ("Email " + attendee.email + " verified").getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    /** Withdraws a sign-up whose email is still unverified; the session ends with it. */
    private Reply cancelEmailAuthentication(Call call) {
        Attendee me = sessionAttendee(call);
        if (me == null) {
            return error(401, "invalid_session_token", "Session token missing or invalid");
        }
        if (me.emailVerified) {
            return error(422, "email_already_verified", "Email already verified");
        }
        sessions.values().removeIf(me.uuid::equals);
        verificationTokens.values().removeIf(me.uuid::equals);
        me.activated = false;
        me.password = null;
        if (me.accessCode == null) {
            attendees.remove(me.uuid);
        }
        return new Reply(200, map("cancelled", true));
    }

    // endregion

    // region Attendees

    private Map<String, Object> attendeeJson(Attendee attendee, boolean full) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("uuid", attendee.uuid);
        json.put("url", baseUrl + "/v1/networks/" + network + "/attendees/" + attendee.uuid);
        json.put("title", attendee.title);
        json.put("first_name", attendee.firstName);
        json.put("last_name", attendee.lastName);
        json.put("company", attendee.company);
        json.put("position", attendee.position);
        Map<String, Object> tags = new LinkedHashMap<String, Object>();
        for (String event : events) {
            tags.put(event, attendee.tags);
        }
        json.put("tags", tags);
        json.put("opted_out", attendee.optedOut);
        String imageUrl = attendee.image == null ? null : baseUrl + "/v1/networks/" + network + "/images/" + attendee.uuid + "?v=" + attendee.version;
        json.put("meg_table_image_full_url", imageUrl);
        if (full) {
            json.put("image_full_url", imageUrl);
            json.put("meg_basic_detail_image_full_url", imageUrl);
            json.put("about_me", attendee.aboutMe);
            json.put("about_my_company", attendee.aboutMyCompany);
            json.put("phone", attendee.phone);
            json.put("email", attendee.email);
            json.put("websites", attendee.websites);
            json.put("twitter", attendee.twitter);
            json.put("xing", attendee.xing);
            json.put("linkedin", attendee.linkedin);
        }
        return json;
    }

    private Reply updateMe(Call call, Attendee me) {
        Object attendeeObject = call.json().get("attendee");
        if (!(attendeeObject instanceof Map)) {
            return error(422, "invalid_attendee", "Body needs an attendee object");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> changes = (Map<String, Object>) attendeeObject;
        if (changes.containsKey("first_name") && isBlank(changes.get("first_name"))
                || changes.containsKey("last_name") && isBlank(changes.get("last_name"))) {
            return error(422, "invalid_attendee", "First and last name are required");
        }
        if (changes.containsKey("opted_out")) me.optedOut = Boolean.TRUE.equals(changes.get("opted_out"));
        if (changes.containsKey("title")) me.title = text(changes.get("title"));
        if (changes.containsKey("first_name")) me.firstName = text(changes.get("first_name"));
        if (changes.containsKey("last_name")) me.lastName = text(changes.get("last_name"));
        if (changes.containsKey("company")) me.company = text(changes.get("company"));
        if (changes.containsKey("position")) me.position = text(changes.get("position"));
        if (changes.containsKey("about_me")) me.aboutMe = text(changes.get("about_me"));
        if (changes.containsKey("about_my_company")) me.aboutMyCompany = text(changes.get("about_my_company"));
        if (changes.containsKey("phone")) me.phone = text(changes.get("phone"));
        if (changes.containsKey("email") && !isBlank(changes.get("email"))) me.email = text(changes.get("email"));
        if (changes.get("websites") instanceof List) {
            me.websites = new ArrayList<Object>();
            for (Object site : (List<?>) changes.get("websites")) {
                if (!isBlank(site)) {
                    me.websites.add(site);
                }
            }
        }
        if (changes.containsKey("twitter")) me.twitter = text(changes.get("twitter"));
        if (changes.containsKey("xing")) me.xing = text(changes.get("xing"));
        if (changes.containsKey("linkedin")) me.linkedin = text(changes.get("linkedin"));
        me.version++;
        return new Reply(200, map("attendee", attendeeJson(me, true))).header("ETag", me.etag());
    }

    private static boolean isBlank(Object value) {
        return value == null || String.valueOf(value).trim().isEmpty();
    }

    private static String text(Object value) {
        return isBlank(value) ? null : String.valueOf(value);
    }

    private static String sectionLabel(Attendee attendee) {
        String name = attendee.lastName != null && !attendee.lastName.isEmpty() ? attendee.lastName : attendee.firstName;
        char initial = name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        return Character.isLetter(initial) ? String.valueOf(initial) : "#";
    }

    private TreeMap<String, List<Attendee>> sections() {
        TreeMap<String, List<Attendee>> sections = new TreeMap<String, List<Attendee>>();
        for (Attendee attendee : attendees.values()) {
            if (attendee.visible()) {
                sections.computeIfAbsent(sectionLabel(attendee), k -> new ArrayList<Attendee>()).add(attendee);
            }
        }
        return sections;
    }

    private String sectionUrl(String eventUuid, String label) throws IOException {
        return baseUrl + "/v1/networks/" + network + "/attendees?event_uuid=" + URLEncoder.encode(String.valueOf(eventUuid), "UTF-8")
                + "&section=" + URLEncoder.encode(label, "UTF-8");
    }

    private Reply sectionsInfo(Call call) throws IOException {
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, List<Attendee>> section : sections().entrySet()) {
            list.add(map("label", section.getKey(), "count", section.getValue().size(), "url", sectionUrl(call.query.get("event_uuid"), section.getKey())));
        }
        return new Reply(200, list);
    }

    private Reply sectionContent(Call call) throws IOException {
        String label = call.query.get("section");
        List<Attendee> members = sections().get(label);
        if (members == null) {
            members = new ArrayList<Attendee>();
        }
        StringBuilder state = new StringBuilder(label);
        List<Object> items = new ArrayList<Object>();
        for (Attendee attendee : members) {
            state.append('|').append(attendee.uuid).append(':').append(attendee.version);
            items.add(attendeeJson(attendee, false));
        }
        state.append('|').append(events);
        String etag = "\"s-" + Integer.toHexString(state.toString().hashCode()) + "\"";
        String url = sectionUrl(call.query.get("event_uuid"), label);
        return withEtag(call, etag, map("items", items, "count", items.size(), "URL", url));
    }

    // endregion

    // region Availability and meetings

    /**
     * Meeting windows of an event: 09:00-12:00 and 14:00-17:00, 30 minute slots, on each day of the
     * event with this api_key in the bundled app configuration (src/main/bundle/android_app_config/
     * config.json of the working directory), in the event's time zone; none for other events.
     */
    private List<long[]> spans(String eventUuid) {
        return eventSpans.computeIfAbsent(String.valueOf(eventUuid), k -> {
            List<long[]> spans = new ArrayList<long[]>();
            for (Object event : (List<?>) ((Map<?, ?>) Json.parseObject(bundledAppConfiguration()).get("config")).get("events")) {
                Map<?, ?> data = (Map<?, ?>) event;
                if (!k.equals(data.get("api_key"))) {
                    continue;
                }
                ZoneId zone = ZoneId.of((String) data.get("timezone"));
                LocalDate last = Instant.ofEpochSecond(Long.parseLong((String) data.get("end_date"))).atZone(zone).toLocalDate();
                for (LocalDate day = Instant.ofEpochSecond(Long.parseLong((String) data.get("start_date"))).atZone(zone).toLocalDate();
                     !day.isAfter(last); day = day.plusDays(1)) {
                    for (int[] hours : new int[][]{{9, 12}, {14, 17}}) {
                        long start = day.atTime(LocalTime.of(hours[0], 0)).atZone(zone).toEpochSecond();
                        long end = day.atTime(LocalTime.of(hours[1], 0)).atZone(zone).toEpochSecond();
                        spans.add(new long[]{start, end, 1800});
                    }
                }
            }
            return spans;
        });
    }

    private static String bundledAppConfiguration() {
        try {
            return new String(Files.readAllBytes(Paths.get("src/main/bundle/android_app_config/config.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Object> spansJson(List<long[]> spans) {
        List<Object> list = new ArrayList<Object>();
        for (long[] span : spans) {
            list.add(map("start_time", span[0], "end_time", span[1], "interval", span[2]));
        }
        return list;
    }

    private Reply getAvailability(Call call, Attendee me) {
        String eventUuid = call.query.get("event_uuid");
        List<long[]> blocked = me.blocked.getOrDefault(String.valueOf(eventUuid), new ArrayList<long[]>());
        return new Reply(200, map("availability", map("event_time_spans", spansJson(spans(eventUuid)), "blocked_time_spans", spansJson(blocked))));
    }

    private Reply putAvailability(Call call, Attendee me) {
        String eventUuid = call.query.get("event_uuid");
        Object availability = call.json().get("availability");
        Object spans = availability instanceof Map ? ((Map<?, ?>) availability).get("blocked_time_spans") : null;
        if (!(spans instanceof List)) {
            return error(422, "invalid_availability", "availability.blocked_time_spans missing");
        }
        List<long[]> blocked = new ArrayList<long[]>();
        for (Object item : (List<?>) spans) {
            Map<?, ?> span = (Map<?, ?>) item;
            long start = ((Number) span.get("start_time")).longValue();
            long end = ((Number) span.get("end_time")).longValue();
            boolean inside = false;
            for (long[] eventSpan : spans(eventUuid)) {
                inside |= start >= eventSpan[0] && end <= eventSpan[1];
            }
            if (end <= start || !inside) {
                return error(422, "invalid_availability", "Blocked time outside the event's meeting times");
            }
            Object interval = span.get("interval");
            blocked.add(new long[]{start, end, interval instanceof Number ? ((Number) interval).longValue() : 0});
        }
        me.blocked.put(String.valueOf(eventUuid), blocked);
        return getAvailability(call, me);
    }

    private boolean busy(String attendeeUuid, String eventUuid, long start, long end) {
        Attendee attendee = attendees.get(attendeeUuid);
        for (long[] span : attendee.blocked.getOrDefault(String.valueOf(eventUuid), new ArrayList<long[]>())) {
            if (start < span[1] && end > span[0]) {
                return true;
            }
        }
        for (Meeting meeting : meetings.values()) {
            boolean active = meeting.state.equals("pending") || meeting.state.equals("accepted");
            boolean party = attendeeUuid.equals(meeting.initiator) || attendeeUuid.equals(meeting.invitee);
            if (active && party && start < meeting.end && end > meeting.start) {
                return true;
            }
        }
        return false;
    }

    private Reply createMeeting(Call call, Attendee me) {
        Map<String, Object> body = call.json();
        String eventUuid = String.valueOf(body.get("event_uuid"));
        events.add(eventUuid);
        Attendee invitee = attendees.get(String.valueOf(body.get("invitee_uuid")));
        if (invitee == null || !invitee.visible() || invitee == me) {
            return error(422, "invalid_invitee", "The invitee cannot be met");
        }
        for (Meeting meeting : meetings.values()) {
            boolean between = me.uuid.equals(meeting.initiator) && invitee.uuid.equals(meeting.invitee)
                    || invitee.uuid.equals(meeting.initiator) && me.uuid.equals(meeting.invitee);
            if (between && eventUuid.equals(meeting.eventUuid) && (meeting.state.equals("pending") || meeting.state.equals("accepted"))) {
                return new Reply(422, map("code", "meeting_already_exists", "message", "A meeting is already pending", "uuid", meeting.uuid));
            }
        }
        long now = System.currentTimeMillis() / 1000;
        for (long[] span : spans(eventUuid)) {
            for (long start = span[0]; start + span[2] <= span[1]; start += span[2]) {
                long end = start + span[2];
                if (start > now && !busy(me.uuid, eventUuid, start, end) && !busy(invitee.uuid, eventUuid, start, end)) {
                    Meeting meeting = new Meeting();
                    meeting.uuid = UUID.randomUUID().toString();
                    meeting.eventUuid = eventUuid;
                    meeting.initiator = me.uuid;
                    meeting.invitee = invitee.uuid;
                    meeting.start = start;
                    meeting.end = end;
                    meeting.state = "pending";
                    for (Meeting other : meetings.values()) {
                        if (other.start == start && other.table >= meeting.table) {
                            meeting.table = other.table + 1;
                        }
                    }
                    meetings.put(meeting.uuid, meeting);
                    notifyMeeting(meeting, me.uuid);
                    return new Reply(201, map("meeting", meetingJson(meeting)));
                }
            }
        }
        return error(422, "no_matching_time_found", "No free time for both attendees");
    }

    private Reply updateMeeting(Attendee me, String meetingUuid, String action) {
        Meeting meeting = meetings.get(meetingUuid);
        if (meeting == null || !(me.uuid.equals(meeting.initiator) || me.uuid.equals(meeting.invitee))) {
            return error(404, "meeting_not_found", "No such meeting");
        }
        boolean pending = meeting.state.equals("pending");
        boolean invitee = me.uuid.equals(meeting.invitee);
        if (action.equals("accept") && pending && invitee) {
            meeting.state = "accepted";
        } else if (action.equals("reject") && pending && invitee) {
            meeting.state = "rejected";
        } else if (action.equals("cancel") && (pending || meeting.state.equals("accepted"))) {
            meeting.state = "cancelled";
        } else {
            return error(422, "invalid_state_transition", "Cannot " + action + " a " + meeting.state + " meeting");
        }
        notifyMeeting(meeting, me.uuid);
        return new Reply(200, map("meeting", meetingJson(meeting)));
    }

    private Map<String, Object> meetingJson(Meeting meeting) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("uuid", meeting.uuid);
        json.put("event_uuid", meeting.eventUuid);
        json.put("state", meeting.state);
        json.put("start_time", meeting.start);
        json.put("end_time", meeting.end);
        json.put("location_en", "Meeting Lounge - Table " + (meeting.table + 1));
        json.put("location_de", "Meeting-Lounge - Tisch " + (meeting.table + 1));
        json.put("initiator", attendeeJson(attendees.get(meeting.initiator), false));
        json.put("invitee", attendeeJson(attendees.get(meeting.invitee), false));
        return json;
    }

    private void notifyMeeting(Meeting meeting, String actorUuid) {
        if (meetingNotifier == null) {
            return;
        }
        String other = actorUuid.equals(meeting.initiator) ? meeting.invitee : meeting.initiator;
        StringBuilder xml = new StringBuilder("<meeting>");
        element(xml, "uuid", meeting.uuid);
        element(xml, "start_time", meeting.start);
        element(xml, "end_time", meeting.end);
        element(xml, "initiator_uuid", meeting.initiator);
        element(xml, "invitee_uuid", meeting.invitee);
        element(xml, "status", meeting.state);
        element(xml, "location_en", "Meeting Lounge - Table " + (meeting.table + 1));
        element(xml, "location_de", "Meeting-Lounge - Tisch " + (meeting.table + 1));
        xml.append("</meeting><message_info>");
        element(xml, "date_sent", System.currentTimeMillis() / 1000);
        xml.append("</message_info>");
        attendeeXml(xml, "sender_attendee", attendees.get(actorUuid));
        attendeeXml(xml, "recipient_attendee", attendees.get(other));
        try {
            meetingNotifier.meetingChanged(other, xml.toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void attendeeXml(StringBuilder xml, String name, Attendee attendee) {
        Map<String, Object> json = attendeeJson(attendee, false);
        xml.append('<').append(name).append('>');
        element(xml, "uuid", attendee.uuid);
        element(xml, "title", attendee.title);
        element(xml, "full_name", ((attendee.title == null ? "" : attendee.title + " ") + attendee.firstName + " " + attendee.lastName).trim());
        element(xml, "first_name", attendee.firstName);
        element(xml, "last_name", attendee.lastName);
        element(xml, "company", attendee.company);
        element(xml, "position", attendee.position);
        element(xml, "url", json.get("url"));
        element(xml, "table_image_url", json.get("meg_table_image_full_url"));
        StringBuilder tags = new StringBuilder();
        for (Object tag : attendee.tags) {
            tags.append(tags.length() > 0 ? "|" : "").append(tag);
        }
        element(xml, "tags", tags);
        element(xml, "opted_out", attendee.optedOut);
        xml.append("</").append(name).append('>');
    }

    private static void element(StringBuilder xml, String name, Object value) {
        if (value == null) {
            return;
        }
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        xml.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
    }

    // endregion

    // region Xing and LinkedIn web pages

    /**
     * The callback bridge of the app's maker (xing_callback_url, linkedin_callback_url): the
     * provider's authorize page returns the browser here, and the bridge hands the answer to the
     * app's scheme as a networking link carrying what MeglinkUtils.reconstructMeglinkWithParametersFromUri
     * reads: service=xing|linkedin, eventIdentifier, redirectScreen, oauth_token and oauth_verifier
     * or code, and redirectMeglink.
     */
    private Reply oauthWeb(Call call) throws IOException {
        List<String> p = call.path;
        if (p.size() == 3 && p.get(2).equals("callback")) {
            Map<String, String> q = call.query;
            StringBuilder meglink = new StringBuilder(q.getOrDefault("scheme", "meglink")).append("://networking");
            char separator = '?';
            for (String key : new String[]{"eventIdentifier", "redirectScreen", "service", "oauth_token", "oauth_verifier", "code", "state", "redirectMeglink"}) {
                if (q.get(key) != null) {
                    meglink.append(separator).append(key).append('=').append(URLEncoder.encode(q.get(key), "UTF-8"));
                    separator = '&';
                }
            }
            return new Reply(302, (Object) null).header("Location", meglink.toString());
        }
        return error(404, "not_found", "No such page");
    }

    // endregion
}
