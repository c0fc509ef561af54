package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad server: a small HTTP server on 127.0.0.1 that serves the files under
 * stubs/adserver/www (VAST tags, tracking URLs, 3D models) and prints each request it gets. In a
 * served .xml or .json file, "@SERVER@" becomes this server's own address. Its port is the setting
 * "adserver.port" (a free one when unset).
 */
public final class AdServer {
    /** Each request's path and query, oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final File root;

    public AdServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public static AdServer start() throws IOException {
        return new AdServer(new File("stubs/adserver/www"), Integer.getInteger("adserver.port", 0));
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String fill(String text) {
        return text.replace("@SERVER@", getBaseUrl());
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(root, path);
        int status = file.isFile() ? 200 : 404;
        byte[] body = status == 200 ? Files.readAllBytes(file.toPath()) : "Not Found".getBytes(StandardCharsets.UTF_8);
        if (status == 200 && (path.endsWith(".xml") || path.endsWith(".json"))) {
            body = fill(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".xml") ? "application/xml"
                : path.endsWith(".json") ? "application/json" : "application/octet-stream");
        requests.add(exchange.getRequestURI().toString());
        System.out.println("AdServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
