// Stub of the ministry's web service (http://ws.example/app/ws/), which can't be reached here.
// Each served file (mp3.php, igrejas.php, eventos.php) answers {"response": [...]} with the array
// the run gives it; a file that was given nothing answers 404.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MinistryWebservice {

    private final Map<String, String> arrays = new ConcurrentHashMap<>();
    private final HttpServer server;

    public MinistryWebservice(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/app/ws/", this::answer);
        server.start();
    }

    /** From now on the file answers {"response": jsonArray}. */
    public void serve(String file, String jsonArray) {
        arrays.put(file, jsonArray);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring("/app/ws/".length());
        String array = arrays.get(file);
        send(exchange, array == null ? 404 : 200, array == null ? "{}" : "{\"response\": " + array + "}");
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
