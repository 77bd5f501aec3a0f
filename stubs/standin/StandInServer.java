package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers outside this project (the cross-promotion campaign server, the ad
 * backend, its auction and its tracking URLs): a small HTTP server on loopback. It answers each
 * path with what it was given for that path (404 for any other), with the headers and delay given,
 * and records every request it gets.
 */
public final class StandInServer {
    /** One request as it arrived: method, path, query (or null) and body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers;
        final long delayMillis;

        Answer(int status, String contentType, byte[] body, Map<String, String> headers, long delayMillis) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.headers = headers;
            this.delayMillis = delayMillis;
        }
    }

    private final HttpServer server;
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** The full URL of a path on this server. */
    public String url(String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }

    public void serve(String path, int status, String contentType, byte[] body) {
        serve(path, status, contentType, body, Collections.emptyMap(), 0);
    }

    /** Answers the path with these headers too, once the delay has passed. */
    public void serve(String path, int status, String contentType, byte[] body, Map<String, String> headers,
                      long delayMillis) {
        answers.put(path, new Answer(status, contentType, body, headers, delayMillis));
    }

    public void serve(String path, String contentType, String body) {
        serve(path, 200, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Serves a JSON file, such as a mediation config, with each "{{server}}" in it replaced by this
     * server's address.
     */
    public void serveFile(String path, String file) throws IOException {
        String body = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).replace("{{server}}", url(""));
        serve(path, "application/json", body);
    }

    /** The requests made so far to a path, oldest first. */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Answer answer = answers.get(path);
        if (answer == null) {
            answer = new Answer(404, "text/plain", new byte[0], Collections.emptyMap(), 0);
        }
        try {
            Thread.sleep(answer.delayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        for (Map.Entry<String, String> header : answer.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }
}
