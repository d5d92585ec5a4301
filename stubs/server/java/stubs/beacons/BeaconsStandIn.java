/*
 * Stand-in for the two beacon vendors' servers (CyreVik's configuration and capture service,
 * Dalronor's beacon configuration), which can't be had. The SDKs call their vendors' hosts,
 * api.capture-service.example and api.dalronor.example, which the test JVM's https proxy (the
 * stand-in com.meldavo.stubs.SocialProviderStandIn) passes on to it. It serves:
 *   GET  /beacons/cyrevik/v1/config?api_key=K   the file cyrevik/K.json of the data directory
 *   POST /beacons/cyrevik/v1/capture            keeps the posted capture batch (204)
 *   GET  /beacons/cyrevik/v1/capture            the batches posted so far, as a JSON array
 *   GET  /beacons/dalronor/v1/beacons           the file dalronor/beacons.json
 * The backend stand-in mounts it with register(server, dataDir); main runs it alone on
 * 127.0.0.1 (port from the first argument, 8090 by default).
 */
package stubs.beacons;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconsStandIn {
    private final File dataDir;
    private final List<String> captures = new CopyOnWriteArrayList<String>();
    /** Runs while a posted capture batch is taken in, before it is answered (a test's own hook). */
    public static volatile Runnable whileCapturing;

    private BeaconsStandIn(File dataDir) {
        this.dataDir = dataDir;
    }

    public static BeaconsStandIn register(HttpServer server, File dataDir) {
        final BeaconsStandIn standIn = new BeaconsStandIn(dataDir);
        server.createContext("/beacons/cyrevik/v1/config", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String apiKey = query != null && query.startsWith("api_key=") ? query.substring(8) : "";
            standIn.sendFile(exchange, new File(dataDir, "cyrevik/" + new File(apiKey).getName() + ".json"));
        });
        server.createContext("/beacons/cyrevik/v1/capture", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                standIn.captures.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Runnable hook = whileCapturing;
                if (hook != null) {
                    hook.run();
                }
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            } else {
                send(exchange, 200, ("[" + String.join(",", standIn.captures) + "]").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/beacons/dalronor/v1/beacons",
                exchange -> standIn.sendFile(exchange, new File(dataDir, "dalronor/beacons.json")));
        return standIn;
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        register(server, new File(args.length > 1 ? args[1] : "stubs/server/beacons"));
        server.start();
        System.out.println("Beacons stand-in on http://127.0.0.1:" + port + "/beacons");
    }
}
