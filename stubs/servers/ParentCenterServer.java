/*
 * Stand-in for the parent centre's server (outside service): answers the learning log and the week
 * report of each user from the files it is given, on 127.0.0.1.
 *
 *   java stubs/servers/ParentCenterServer.java DATA_DIR [PORT]     (PORT 0: any free port; default 8089)
 *
 * GET /users/<id>/log    -> DATA_DIR/<id>/log.json     (a JSON list of {"time", "content"})
 * GET /users/<id>/report -> DATA_DIR/<id>/report.json  ({"quantitativeTable": [5 x {"progress": 0..3}],
 *                                                         "showWeekReport": bool, "showAnimation": bool})
 * Anything else, or a missing file: 404. Prints the port it listens on as its first line.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class ParentCenterServer {

    public static void main(String[] args) throws Exception {
        Path data = Path.of(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/users/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            Path file = null;
            if (parts.length == 4 && parts[2].matches("[A-Za-z0-9_-]+") && parts[3].matches("log|report")) {
                file = data.resolve(parts[2]).resolve(parts[3] + ".json");
            }
            byte[] body = file != null && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.out.println(server.getAddress().getPort());
    }
}
