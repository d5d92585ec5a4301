package com.meldavo.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stands in for Xing (OAuth 1.0a) and LinkedIn (OAuth 2.0) during the app's social sign-in. It is
 * reached the way a run reaches the real providers, through the JVM's proxy settings
 * (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=8767, with the trust store named in {@link StandInTls}):
 * it answers CONNECT for api.xing.com:443, www.linkedin.com:443 and the beacon vendors' hosts
 * api.capture-service.example:443 (CyreVik) and api.dalronor.example:443 (Dalronor), speaks TLS
 * with the stand-in certificate, passes the vendors' requests on to the beacons stand-in under the
 * backend stand-in (/beacons/cyrevik, /beacons/dalronor) and serves the endpoints scribejava 2.8.1 calls:
 * POST api.xing.com/v1/request_token, GET api.xing.com/v1/authorize, POST api.xing.com/v1/access_token,
 * GET www.linkedin.com/oauth/v2/authorization, POST www.linkedin.com/oauth/v2/accessToken.
 * The authorize pages approve the provider's test member at once and redirect to the callback.
 * The attendee API stand-in asks {@link #profileForAccessToken} which member a token is for.
 */
public class SocialProviderStandIn {

    public static final int DEFAULT_PORT = 8767;

    /** The beacon vendors' hosts and where the beacons stand-in serves them. */
    private static final Map<String, String> BEACON_HOSTS = Map.of(
            "api.capture-service.example", "http://127.0.0.1:" + BackendStandIn.DEFAULT_PORT + "/beacons/cyrevik",
            "api.dalronor.example", "http://127.0.0.1:" + BackendStandIn.DEFAULT_PORT + "/beacons/dalronor");

    private final ServerSocket serverSocket;
    private final SSLContext sslContext;
    private final Map<String, String> consumerKeys = new HashMap<String, String>();
    private final Map<String, String> consumerSecrets = new HashMap<String, String>();
    private final Map<String, Map<String, String>> members = new HashMap<String, Map<String, String>>();
    /** Xing request token: {secret, callback, verifier or null}. */
    private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
    /** LinkedIn code: {redirect_uri, client_id}. */
    private final Map<String, String[]> codes = new HashMap<String, String[]>();
    /** Access token: service. */
    private final Map<String, String> accessTokens = new HashMap<String, String>();

    public SocialProviderStandIn(int port) throws Exception {
        sslContext = StandInTls.serverContext();
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        consumerKeys.put("xing", "xing-consumer-key");
        consumerSecrets.put("xing", "xing-consumer-secret");
        consumerKeys.put("linkedin", "linkedin-consumer-key");
        consumerSecrets.put("linkedin", "linkedin-consumer-secret");
        members.put("xing", member("xing-1001", "Xenia", "Xander", "xenia@example.com", "https://www.xing.com/profile/Xenia_Xander"));
        members.put("linkedin", member("li-2002", "Lena", "Lindqvist", "lena@example.com", "https://www.linkedin.com/in/lena-lindqvist"));
    }

    private static Map<String, String> member(String id, String first, String last, String email, String profileUrl) {
        Map<String, String> member = new LinkedHashMap<String, String>();
        member.put("id", id);
        member.put("first_name", first);
        member.put("last_name", last);
        member.put("email", email);
        member.put("profile_url", profileUrl);
        return member;
    }

    public static void main(String[] args) throws Exception {
        new SocialProviderStandIn(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
    }

    public void start() {
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    final Socket socket = serverSocket.accept();
                    Thread worker = new Thread(() -> serve(socket), "social-provider-connection");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    if (!serverSocket.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }, "social-provider-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /** The member profile an access token was issued for, or null. */
    public synchronized Map<String, String> profileForAccessToken(String service, String accessToken) {
        // Tokens issued here never expire and are never revoked, unlike LinkedIn's access tokens,
        // which expire; a token stays valid for as long as this process runs.
        return service.equals(accessTokens.get(accessToken)) ? members.get(service) : null;
    }

    // region Connection handling

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            readHeaders(in);
            String[] parts = requestLine.split(" ");
            if (parts.length < 2 || !parts[0].equals("CONNECT")) {
                socket.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                socket.close();
                return;
            }
            String host = parts[1].split(":")[0];
            socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            socket.getOutputStream().flush();
            SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, 443, true);
            tls.setUseClientMode(false);
            tls.startHandshake();
            InputStream tlsIn = tls.getInputStream();
            String line = readLine(tlsIn);
            Map<String, String> headers = readHeaders(tlsIn);
            int length = headers.containsKey("Content-Length") ? Integer.parseInt(headers.get("Content-Length").trim()) : 0;
            byte[] body = new byte[length];
            for (int read = 0; read < length; ) {
                int n = tlsIn.read(body, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String[] request = line.split(" ");
            String[] reply;
            synchronized (this) {
                reply = handle(host, request[0], request[1], headers, new String(body, StandardCharsets.UTF_8));
            }
            byte[] data = reply[2].getBytes(StandardCharsets.UTF_8);
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply[0]).append("\r\n");
            if (reply[1].startsWith("Location: ")) {
                head.append(reply[1]).append("\r\n");
            } else {
                head.append("Content-Type: ").append(reply[1]).append("\r\n");
            }
            head.append("Content-Length: ").append(data.length).append("\r\nConnection: close\r\n\r\n");
            OutputStream out = tls.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
            out.write(data);
            out.flush();
            tls.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    // endregion

    // region Provider endpoints

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** Returns {status line, content type or "Location: url", body}. */
    private String[] handle(String host, String method, String target, Map<String, String> headers, String body) throws IOException {
        if (BEACON_HOSTS.containsKey(host)) {
            return forward(method, BEACON_HOSTS.get(host) + target, body);
        }
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> params = AttendeeApiStandIn.parseQuery(q < 0 ? null : target.substring(q + 1));
        params.putAll(AttendeeApiStandIn.parseQuery(body.isEmpty() ? null : body));
        String authorization = headers.get("Authorization");
        if (authorization != null && authorization.startsWith("OAuth ")) {
            Matcher matcher = OAUTH_PARAM.matcher(authorization);
            while (matcher.find()) {
                params.put(matcher.group(1), URLDecoder.decode(matcher.group(2), "UTF-8"));
            }
        }
        String form = "application/x-www-form-urlencoded";

        if (host.equals("api.xing.com") && path.equals("/v1/request_token") && method.equals("POST")) {
            // Only the consumer key and the presence of a callback are checked here. The
            // oauth_signature, which an OAuth 1.0a provider verifies with the consumer secret, is
            // ignored, so any signature, or none, is accepted.
            if (!consumerKeys.get("xing").equals(params.get("oauth_consumer_key")) || params.get("oauth_callback") == null) {
                return new String[]{"401 Unauthorized", form, "error=invalid_consumer"};
            }
            String token = random();
            String secret = random();
            requestTokens.put(token, new String[]{secret, params.get("oauth_callback"), null});
            return new String[]{"200 OK", form, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true"};
        }
        if (host.equals("api.xing.com") && path.equals("/v1/authorize") && method.equals("GET")) {
            String[] requestToken = requestTokens.get(params.get("oauth_token"));
            if (requestToken == null) {
                return new String[]{"400 Bad Request", "text/plain", "Unknown request token"};
            }
            // A real authorize page makes the member sign in and approve. Here the request token
            // is approved at once for the fixed test member, and calling it again replaces the
            // verifier.
            requestToken[2] = random();
            String callback = requestToken[1];
            return new String[]{"302 Found", "Location: " + callback + (callback.contains("?") ? "&" : "?")
                    + "oauth_token=" + params.get("oauth_token") + "&oauth_verifier=" + requestToken[2], ""};
        }
        if (host.equals("api.xing.com") && path.equals("/v1/access_token") && method.equals("POST")) {
            String[] requestToken = requestTokens.get(params.get("oauth_token"));
            // Again no signature is verified. The token secret returned below is not stored, so
            // nothing is ever checked against it.
            if (requestToken == null || requestToken[2] == null || !requestToken[2].equals(params.get("oauth_verifier"))
                    || !consumerKeys.get("xing").equals(params.get("oauth_consumer_key"))) {
                return new String[]{"401 Unauthorized", form, "error=invalid_verifier"};
            }
            requestTokens.remove(params.get("oauth_token"));
            String token = random();
            accessTokens.put(token, "xing");
            return new String[]{"200 OK", form, "oauth_token=" + token + "&oauth_token_secret=" + random() + "&user_id=" + members.get("xing").get("id")};
        }
        if (host.equals("www.linkedin.com") && path.equals("/oauth/v2/authorization") && method.equals("GET")) {
            String redirectUri = params.get("redirect_uri");
            // response_type and scope are ignored here, though LinkedIn's authorization endpoint
            // requires response_type=code.
            if (!consumerKeys.get("linkedin").equals(params.get("client_id")) || redirectUri == null) {
                return new String[]{"400 Bad Request", "text/plain", "Unknown client or no redirect_uri"};
            }
            String code = random();
            codes.put(code, new String[]{redirectUri, params.get("client_id")});
            String state = params.get("state");
            return new String[]{"302 Found", "Location: " + redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code
                    + (state == null ? "" : "&state=" + java.net.URLEncoder.encode(state, "UTF-8")), ""};
        }
        if (host.equals("www.linkedin.com") && path.equals("/oauth/v2/accessToken") && method.equals("POST")) {
            String[] code = codes.remove(params.get("code"));
            // grant_type is not checked here, though an OAuth 2.0 token endpoint requires
            // grant_type=authorization_code for this exchange.
            boolean clientOk = consumerKeys.get("linkedin").equals(params.get("client_id"))
                    && consumerSecrets.get("linkedin").equals(params.get("client_secret"));
            if (code == null || !clientOk || !code[0].equals(params.get("redirect_uri"))) {
                return new String[]{"400 Bad Request", "application/json", "{\"error\":\"invalid_grant\"}"};
            }
            String token = random();
            accessTokens.put(token, "linkedin");
            return new String[]{"200 OK", "application/json", "{\"access_token\":\"" + token + "\",\"expires_in\":5184000}"};
        }
        return new String[]{"404 Not Found", "text/plain", "No such endpoint"};
    }

    /** A beacon vendor's request as the beacons stand-in answers it, in handle's form. */
    private static String[] forward(String method, String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (!body.isEmpty()) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        String type = connection.getContentType() != null ? connection.getContentType() : "text/plain";
        return new String[]{connection.getResponseCode() + " " + connection.getResponseMessage(), type, answer};
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // endregion
}
