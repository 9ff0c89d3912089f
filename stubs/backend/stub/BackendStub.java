// Stand-in for the vendor's web backend (test scope): serves the app's URLs from the data files beside it and records every request it gets.
package stub;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.ResponseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BackendStub {

    /** One request as the stand-in received it. */
    public static final class Recorded {
        public final String method;
        public final String path;                // URI path, without the query
        public final Map<String, String> params; // query and urlencoded form fields

        Recorded(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private final Path dataDir;
    private final List<Recorded> requests = new ArrayList<>(); // guarded by itself
    private final Server server;

    private BackendStub(int port) {
        // Maven runs tests from the project root; the property allows another folder.
        dataDir = Paths.get(System.getProperty("t9ikandian.stub.data", "stubs/backend/data"))
                .toAbsolutePath().normalize();
        server = new Server(port);
    }

    /** The HTTP server itself (NanoHTTPD's own start()/stop() names clash with ours). */
    private final class Server extends NanoHTTPD {
        Server(int port) {
            super("127.0.0.1", port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            return handle(session);
        }
    }

    /** Starts on 127.0.0.1 on a free port, with daemon threads. */
    public static BackendStub start() {
        return start(0);
    }

    /** Starts on 127.0.0.1 on the given port (0 = a free one), with daemon threads. */
    public static BackendStub start(int port) {
        BackendStub stub = new BackendStub(port);
        try {
            stub.server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start on port " + port, e);
        }
        return stub;
    }

    /** The port actually bound. */
    public int port() {
        return server.getListeningPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop();
    }

    /** A copy of every request received so far, oldest first. */
    public List<Recorded> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Waits for the first request whose path ends with pathSuffix; null on timeout. */
    public Recorded await(String pathSuffix, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (requests) {
            while (true) {
                for (Recorded r : requests) {
                    if (r.path.endsWith(pathSuffix)) return r;
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) return null;
                try {
                    requests.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    public void clear() {
        synchronized (requests) {
            requests.clear();
        }
    }

    @SuppressWarnings("deprecation") // getParms() gives the single-valued map we record
    private Response handle(NanoHTTPD.IHTTPSession session) {
        // Form fields of a POST/PUT only show up in getParms() after parseBody.
        if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
            try {
                session.parseBody(new HashMap<>());
            } catch (IOException | ResponseException e) {
                return text(Response.Status.BAD_REQUEST, "bad body: " + e.getMessage());
            }
        }
        String path = session.getUri();
        Map<String, String> params = new HashMap<>(session.getParms());
        params.remove("NanoHttpd.QUERY_STRING"); // NanoHTTPD's own bookkeeping entry
        synchronized (requests) {
            requests.add(new Recorded(session.getMethod().name(), path, params));
            requests.notifyAll();
        }
        return answer(path.substring(path.lastIndexOf('/') + 1));
    }

    /** Serves the data file named like the last path segment, or 404. */
    private Response answer(String name) {
        Path file = dataDir.resolve(name).normalize();
        if (name.isEmpty() || !dataDir.equals(file.getParent()) || !Files.isRegularFile(file)) {
            return text(Response.Status.NOT_FOUND, "no data file named '" + name + "'");
        }
        try {
            byte[] bytes = Files.readAllBytes(file);
            String mime = textMime(name);
            if (mime != null) {
                bytes = new String(bytes, StandardCharsets.UTF_8)
                        .replace("${base}", base())
                        .getBytes(StandardCharsets.UTF_8);
            } else {
                mime = name.endsWith(".png") ? "image/png"
                        : name.endsWith(".jpg") ? "image/jpeg"
                        : "application/octet-stream";
            }
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, mime,
                    new ByteArrayInputStream(bytes), bytes.length);
        } catch (IOException e) {
            return text(Response.Status.INTERNAL_ERROR, "cannot read " + name + ": " + e);
        }
    }

    /** Mime type of a text data file, or null if the file is served as plain bytes. */
    private static String textMime(String name) {
        if (name.endsWith(".action") || name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".txt")) return "text/plain; charset=utf-8";
        return null;
    }

    private static Response text(Response.Status status, String body) {
        return NanoHTTPD.newFixedLengthResponse(status, "text/plain; charset=utf-8", body + "\n");
    }

    /** Run by hand: BackendStub [port]; prints the base URL and serves until killed. */
    public static void main(String[] args) throws InterruptedException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.base());
        Thread.currentThread().join(); // server threads are daemons: keep the JVM alive
    }
}
