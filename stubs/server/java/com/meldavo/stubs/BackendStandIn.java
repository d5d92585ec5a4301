/*
 * Stand-in for the app's event backend (config.json's server_url), which can't be had. Plain Java
 * on com.sun.net.httpserver, listening on 127.0.0.1 (port 8765 by default). It serves, from the
 * project directory:
 *   GET /v1/app_configuration                        {"version": N} of the newest app configuration
 *   GET /v1/app_configuration/package                that package, a tar holding android_app_config/...
 *   GET /v1/events/{api_key}/package                 the event's package <identifier>.tar (as bundled)
 *   GET /v1/events/{api_key}/packages                {"packages": [{"name": .., "version": ..}, ..]}
 *   GET /v1/events/{api_key}/packages/{name}         the newest tar of one sub-package, holding {name}/...
 *   GET /v1/events/{api_key}/push_messages           {"push_messages": [..]}, ETag / If-None-Match (304)
 *   GET /v1/events/{api_key}/push_messages/{uuid}    one message's details
 *   GET /v1/permissions                              the permissions of the attendee whose session token
 *                                                    (X-Session-Token) the attendee API issued, ETag;
 *                                                    401 for other tokens
 *   GET /files/{path}                                documents, news feeds, map files, images, ETag
 * and mounts the beacons stand-in (stubs.beacons.BeaconsStandIn) under /beacons.
 * The packages are the ones build/bundle.sh builds from src/main/bundle, the same the app bundles:
 * target/assets/android_app_config.tar and target/bundle/packages/<identifier>.tar and
 * <identifier>/<subpackage>.tar. A newer version is served when a tar with a higher "version" in
 * its config.json is placed beside them: target/bundle/packages/android_app_config*.tar, or
 * target/bundle/packages/<identifier>/<subpackage>*.tar. Push messages are the files
 * stubs/server/backend/push/<api_key>/*.json (one message each, in file name order), so a run can
 * add to them; permissions are stubs/server/backend/permissions.json, keyed by attendee uuid, with
 * "default" for the others. Files come from src/main/bundle/files.
 */
package com.meldavo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class BackendStandIn {

    public static final int DEFAULT_PORT = 8765;

    private final File appConfigurationFile;
    private final File packagesDir;
    private final File filesDir;
    private final File dataDir;
    private final Function<String, String> attendeeForSessionToken;

    public BackendStandIn(File projectDir, Function<String, String> attendeeForSessionToken) {
        appConfigurationFile = new File(System.getProperty("buildDir", new File(projectDir, "target").getPath()), "assets/android_app_config.tar");
        packagesDir = new File(System.getProperty("buildDir", new File(projectDir, "target").getPath()), "bundle/packages");
        filesDir = new File(projectDir, "src/main/bundle/files");
        dataDir = new File(projectDir, "stubs/server/backend");
        this.attendeeForSessionToken = attendeeForSessionToken;
    }

    /**
     * Starts the stand-in for the project in the working directory on 127.0.0.1:8765; session
     * tokens are the attendee API stand-in's (AttendeeApiStandIn.attendeeForSessionToken).
     */
    public static HttpServer start(Function<String, String> attendeeForSessionToken) throws IOException {
        return start(DEFAULT_PORT, new File("."), attendeeForSessionToken);
    }

    public static HttpServer start(int port, File projectDir, Function<String, String> attendeeForSessionToken) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final BackendStandIn standIn = new BackendStandIn(projectDir, attendeeForSessionToken);
        server.createContext("/v1/", exchange -> {
            try {
                standIn.handleApi(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
            }
        });
        server.createContext("/files/", exchange -> standIn.sendFile(exchange,
                new File(standIn.filesDir, exchange.getRequestURI().getPath().substring("/files/".length()))));
        stubs.beacons.BeaconsStandIn.register(server, new File(projectDir, "stubs/server/beacons"));
        server.start();
        return server;
    }

    /** Runs it with the XMPP and attendee API stand-ins, whose session tokens it checks. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        XmppStandIn xmpp = new XmppStandIn(XmppStandIn.DEFAULT_PORT);
        xmpp.start();
        AttendeeApiStandIn api = AttendeeApiStandIn.startWith(xmpp, AttendeeApiStandIn.DEFAULT_PORT, AttendeeApiStandIn.DEFAULT_NETWORK);
        start(port, new File(args.length > 1 ? args[1] : "."), api::attendeeForSessionToken);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port);
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        // Path segments after /v1/
        List<String> path = new ArrayList<>(Arrays.asList(exchange.getRequestURI().getPath().substring(4).split("/")));
        path.removeIf(String::isEmpty);

        if (path.equals(Arrays.asList("app_configuration"))) {
            File newest = newestAppConfiguration();
            sendJson(exchange, map("version", version(newest, "android_app_config")));
        } else if (path.equals(Arrays.asList("app_configuration", "package"))) {
            sendFile(exchange, newestAppConfiguration());
        } else if (path.equals(Arrays.asList("permissions"))) {
            String attendee = attendeeForSessionToken.apply(exchange.getRequestHeaders().getFirst("X-Session-Token"));
            if (attendee == null) {
                send(exchange, 401, "text/plain", new byte[0], null);
            } else {
                Map<?, ?> permissions = (Map<?, ?>) Json.parse(new String(Files.readAllBytes(new File(dataDir, "permissions.json").toPath()), StandardCharsets.UTF_8));
                sendBytes(exchange, "permissions.json", Json.write(permissions.containsKey(attendee) ? permissions.get(attendee) : permissions.get("default")).getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.size() >= 3 && path.get(0).equals("events")) {
            handleEvent(exchange, path.get(1), path.subList(2, path.size()));
        } else {
            send(exchange, 404, "text/plain", new byte[0], null);
        }
    }

    private void handleEvent(HttpExchange exchange, String apiKey, List<String> path) throws IOException {
        String identifier = eventIdentifier(apiKey);
        if (identifier == null) {
            send(exchange, 404, "text/plain", new byte[0], null);
            return;
        }
        if (path.equals(Arrays.asList("package"))) {
            sendFile(exchange, new File(packagesDir, identifier + ".tar"));
        } else if (path.equals(Arrays.asList("packages"))) {
            List<Object> packages = new ArrayList<>();
            File[] tars = new File(packagesDir, identifier).listFiles((dir, name) -> name.endsWith(".tar"));
            List<String> names = new ArrayList<>();
            for (File tar : tars != null ? tars : new File[0]) {
                String name = packageName(tar);
                if (name != null && !names.contains(name)) {
                    names.add(name);
                }
            }
            names.sort(null);
            for (String name : names) {
                packages.add(map("name", name, "version", version(newestPackage(identifier, name), name)));
            }
            sendJson(exchange, map("packages", packages));
        } else if (path.size() == 2 && path.get(0).equals("packages")) {
            sendFile(exchange, newestPackage(identifier, path.get(1)));
        } else if (path.equals(Arrays.asList("push_messages"))) {
            File[] files = pushMessageFiles(apiKey);
            MessageDigest digest = sha1();
            List<Object> messages = new ArrayList<>();
            for (File file : files) {
                byte[] bytes = Files.readAllBytes(file.toPath());
                digest.update(file.getName().getBytes(StandardCharsets.UTF_8));
                digest.update(bytes);
                messages.add(Json.parse(new String(bytes, StandardCharsets.UTF_8)));
            }
            String etag = "\"" + hex(digest.digest()) + "\"";
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                send(exchange, 304, "application/json", new byte[0], etag);
            } else {
                send(exchange, 200, "application/json; charset=utf-8",
                        Json.write(map("push_messages", messages)).getBytes(StandardCharsets.UTF_8), etag);
            }
        } else if (path.size() == 2 && path.get(0).equals("push_messages")) {
            for (File file : pushMessageFiles(apiKey)) {
                Object message = Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                if (message instanceof Map && path.get(1).equals(((Map<?, ?>) message).get("uuid"))) {
                    sendFile(exchange, file);
                    return;
                }
            }
            send(exchange, 404, "text/plain", new byte[0], null);
        } else {
            send(exchange, 404, "text/plain", new byte[0], null);
        }
    }

    private File[] pushMessageFiles(String apiKey) {
        File[] files = new File(new File(dataDir, "push"), new File(apiKey).getName()).listFiles((dir, name) -> name.endsWith(".json"));
        files = files != null ? files : new File[0];
        Arrays.sort(files);
        return files;
    }

    /**
     * The event with this api_key in the app configuration's config.json.
     */
    private String eventIdentifier(String apiKey) throws IOException {
        Map<?, ?> config = (Map<?, ?>) Json.parse(new String(tarEntry(newestAppConfiguration(), "android_app_config/config.json"), StandardCharsets.UTF_8));
        for (Object event : (List<?>) ((Map<?, ?>) config.get("config")).get("events")) {
            if (apiKey.equals(((Map<?, ?>) event).get("api_key"))) {
                return (String) ((Map<?, ?>) event).get("identifier");
            }
        }
        return null;
    }

    private File newestAppConfiguration() throws IOException {
        File newest = appConfigurationFile;
        File[] others = packagesDir.listFiles((dir, name) -> name.startsWith("android_app_config") && name.endsWith(".tar"));
        for (File other : others != null ? others : new File[0]) {
            if (version(other, "android_app_config") > version(newest, "android_app_config")) {
                newest = other;
            }
        }
        return newest;
    }

    private File newestPackage(String identifier, String packageName) throws IOException {
        File newest = null;
        File[] tars = new File(packagesDir, identifier).listFiles((dir, name) -> name.endsWith(".tar"));
        for (File tar : tars != null ? tars : new File[0]) {
            if (packageName.equals(packageName(tar)) && (newest == null || version(tar, packageName) > version(newest, packageName))) {
                newest = tar;
            }
        }
        return newest;
    }

    /**
     * The top folder of a sub-package tar, e.g. "android_data" for android_data.tar or
     * android_data-2.tar.
     */
    private static String packageName(File tar) throws IOException {
        byte[] header = new byte[512];
        try (InputStream in = Files.newInputStream(tar.toPath())) {
            if (in.readNBytes(header, 0, 512) < 512) {
                return null;
            }
        }
        String name = field(header, 345, 155).isEmpty() ? field(header, 0, 100) : field(header, 345, 155) + "/" + field(header, 0, 100);
        return name.contains("/") ? name.substring(0, name.indexOf('/')) : name;
    }

    /**
     * The "version" of <top>/config.json inside the tar; 0 when there is none.
     */
    private static long version(File tar, String top) throws IOException {
        byte[] config = tar != null ? tarEntry(tar, top + "/config.json") : null;
        if (config == null) {
            return 0;
        }
        Object version = ((Map<?, ?>) Json.parse(new String(config, StandardCharsets.UTF_8))).get("version");
        return version instanceof Number ? ((Number) version).longValue() : 0;
    }

    /**
     * One file of a ustar archive, or null.
     */
    private static byte[] tarEntry(File tar, String entryName) throws IOException {
        try (InputStream in = Files.newInputStream(tar.toPath())) {
            byte[] header = new byte[512];
            while (in.readNBytes(header, 0, 512) == 512 && header[0] != 0) {
                String prefix = field(header, 345, 155);
                String name = prefix.isEmpty() ? field(header, 0, 100) : prefix + "/" + field(header, 0, 100);
                long size = Long.parseLong(field(header, 124, 12).trim().isEmpty() ? "0" : field(header, 124, 12).trim(), 8);
                byte[] data = in.readNBytes((int) size);
                in.skipNBytes((512 - size % 512) % 512);
                if (name.equals(entryName) || name.equals("./" + entryName)) {
                    return data;
                }
            }
        }
        return null;
    }

    private static String field(byte[] header, int offset, int length) {
        int end = offset;
        while (end < offset + length && header[end] != 0) {
            end++;
        }
        return new String(header, offset, end - offset, StandardCharsets.UTF_8);
    }

    /**
     * Sends a file with an ETag made from its content, or 304 when If-None-Match matches it.
     */
    private void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0], null);
            return;
        }
        sendBytes(exchange, file.getName(), Files.readAllBytes(file.toPath()));
    }

    private static void sendBytes(HttpExchange exchange, String name, byte[] bytes) throws IOException {
        String etag = "\"" + hex(sha1().digest(bytes)) + "\"";
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            send(exchange, 304, contentType(name), new byte[0], etag);
        } else {
            send(exchange, 200, contentType(name), bytes, etag);
        }
    }

    private static void sendJson(HttpExchange exchange, Object value) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body, String etag) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (etag != null) {
            exchange.getResponseHeaders().set("ETag", etag);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".json")) return "application/json; charset=utf-8";
        if (lower.endsWith(".xml")) return "application/rss+xml; charset=utf-8";
        if (lower.endsWith(".html")) return "text/html; charset=utf-8";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".pdf")) return "application/pdf";
        if (lower.endsWith(".tar")) return "application/x-tar";
        return "application/octet-stream";
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static MessageDigest sha1() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
