// Stand-in for the log upload server that LogUploader's Retrofit client posts to: a small HTTP
// server on this machine that keeps each upload (its query fields and the uploaded zip's bytes)
// and answers "Success". The app's LOG_UPLOAD_URL meta-data points LogUploader at it.
package feedback.server;

import com.lib.ShareServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LogUploadServer {
    /** An upload: its query fields, and under "body" the request body (the multipart zip) as ISO-8859-1 text. */
    public static final List<Map<String, String>> uploads = new ArrayList<>();
    static HttpServer server;

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/upload", LogUploadServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> upload = ShareServer.query(exchange);
        upload.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
        boolean ok = "POST".equals(exchange.getRequestMethod()) && upload.containsKey("user_id");
        if (ok) {
            synchronized (uploads) {
                uploads.add(upload);
            }
        }
        byte[] body = (ok ? "Success" : "Failed").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(ok ? 200 : 400, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
