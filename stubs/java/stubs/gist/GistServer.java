// Stand-in for the app's remote gist endpoint: a loopback HTTP server serving a local JSON file.
package stubs.gist;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

/**
 * Answers every GET, on any path, with {"payload": "<standard Base64 of the file's text>"}, the
 * shape GistDataProvider decodes. The file (a JSON array of documents) is read on each request.
 * Binds to 127.0.0.1 only.
 */
public final class GistServer {
    private final HttpServer mServer;
    private final Path mJsonFile;

    private GistServer(HttpServer server, Path jsonFile) {
        mServer = server;
        mJsonFile = jsonFile;
    }

    /** Starts serving jsonFile on 127.0.0.1:port; port 0 picks a free port. */
    public static GistServer start(int port, Path jsonFile) throws IOException {
        if (jsonFile == null) throw new IllegalArgumentException("jsonFile is required");
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final GistServer gistServer = new GistServer(server, jsonFile);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                gistServer.handle(exchange);
            }
        });
        server.start();
        return gistServer;
    }

    /** The base URL to give the app, ending in "/": http://127.0.0.1:PORT/ */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "GET");
                send(exchange, 405, "text/plain; charset=utf-8", "Method not allowed\n");
                return;
            }
            byte[] fileBytes;
            try {
                fileBytes = Files.readAllBytes(mJsonFile);
            } catch (IOException e) {
                send(exchange, 500, "text/plain; charset=utf-8",
                        "Cannot read " + mJsonFile + ": " + e + "\n");
                return;
            }
            JsonObject body = new JsonObject();
            body.addProperty("payload", Base64.getEncoder().encodeToString(fileBytes));
            send(exchange, 200, "application/json; charset=utf-8", body.toString());
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text)
            throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Usage: GistServer JSON_FILE [PORT]  (PORT 0 or absent: a free port). Runs until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: java stubs.gist.GistServer JSON_FILE [PORT]");
            System.exit(2);
        }
        int port = args.length == 2 ? Integer.parseInt(args[1]) : 0;
        final GistServer server = start(port, Paths.get(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }));
        System.out.println("Serving " + args[0] + " at " + server.getUrl());
    }
}
