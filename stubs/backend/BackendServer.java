// Stand-in for the app's REST back end (not the real service): a small HTTP server on a loopback
// port that serves the paths the app calls, keeps what the app sends and answers reads from it.
// Content that only a server holds comes from the data files in stubs/backend/data/.
// Each area of shared/JOBS.md has its own handler class; all are registered in AREAS below.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Binds a loopback port the system picks, so getPort and getBaseUrl have their value once the
 * constructor returns, though requests are served only after start. The constructor sends every
 * path to dispatch and registers each area of AREAS under its simple class name, which is the key
 * area() looks up. dispatch collapses repeated slashes, logs the request, and takes an exact route
 * before the longest '*' prefix; no route gives 404, and a route that throws gives 500 with the
 * exception's text. Request fills params from the query first and then the form or multipart body,
 * so a body field overwrites a query value of the same name.
 */
public class BackendServer {

    /** One area of the app's jobs: registers the paths it serves. */
    public interface Area {
        void register(BackendServer server);
    }

    /** Answers one path. */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    /** The areas, registered in this order when the server starts. */
    private static final Area[] AREAS = {
            new SignInArea(), new AccountArea(), new ChatArea(), new GroupsContactsArea(), new CallsSecurityArea(),
            new FeedMediaArea(), new MoneyGamesArea(), new SettingsToolsArea(), new TranslateArea()
    };

    private final HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Area> areas = new HashMap<>();
    private final Accounts accounts = new Accounts();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::dispatch);
        for (Area area : AREAS) {
            areas.put(area.getClass().getSimpleName(), area);
            area.register(this);
        }
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public Accounts getAccounts() {
        return accounts;
    }

    /** The registered area of that class, for a test that looks at what the server kept. */
    public <T extends Area> T area(Class<T> type) {
        return type.cast(areas.get(type.getSimpleName()));
    }

    /** Each request as "METHOD path", oldest first. */
    public List<String> getLog() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** Serves a path; the longest registered prefix ending in '*' answers when no path matches exactly. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private Route find(String path) {
        Route exact = routes.get(path);
        if (exact != null) return exact;
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
        log.add(exchange.getRequestMethod() + " " + path);
        Reply reply;
        try {
            Route route = find(path);
            reply = route == null ? Reply.status(404, "no such path: " + path)
                    : route.handle(new Request(exchange, path));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        byte[] body = reply.body;
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A file under stubs/backend/data/, as text. */
    public static String data(String name) {
        try {
            return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("no data file " + name, e);
        }
    }

    public static File dataFile(String name) {
        File dir = new File(System.getProperty("backend.data", "stubs/backend/data"));
        return new File(dir, name);
    }

    /** What the app sent: query, url-encoded form and multipart fields together, and uploaded files. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange, String path) throws IOException {
            this.method = exchange.getRequestMethod();
            this.path = path;
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            body = readAll(exchange.getRequestBody());
            parseQuery(exchange.getRequestURI().getRawQuery());
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String otherwise) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? otherwise : value;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object; {} when it is not one. */
        public JSONObject json() {
            try {
                return new JSONObject(text());
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        private void parseQuery(String query) {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) {
                    files.put(name.group(1), bytes);
                } else {
                    params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** What the server answers. */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(JSONObject object) {
            return text(object.toString(), "application/json; charset=utf-8");
        }

        /** {"code": code, "desc": desc} */
        public static Reply code(int code, String desc) {
            try {
                return json(new JSONObject().put("code", code).put("desc", desc));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public static Reply text(String text, String contentType) {
            return new Reply(200, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(byte[] bytes, String contentType) {
            return new Reply(200, contentType, bytes);
        }

        public static Reply status(int status, String message) {
            return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
