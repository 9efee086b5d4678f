package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's own backend (not the app's code), written from what the app sends and parses. It serves on
 * 127.0.0.1 every endpoint the app calls: the current API (NewApi: power/, q/, group/, class/, message/, friend/,
 * export/) and the older one (OldApi: authorize, clientLogin, dictionaryByCode, user/..., nursingCycleSchedule/...),
 * plus GET fir/version, the version info the update-service stand-in asks for (from fir-version.json, until a newer
 * build is published with publishVersion, whose package GET fir/apk then serves), and as the phone's proxy the outside
 * news service and its image host (NewsService).
 * Its data is in memory, one Store per instance. Requests are served one at a time (the server's own thread).
 * Run alone: java -cp target/classes:$(cat target/test.classpath) server.StubServer 8080 [outbox folder]
 */
public class StubServer {

    interface Route {
        Object serve(Req r) throws Exception;
    }

    /** a failure reply: its status, and {"success":0,"msg":...} */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** one request: path, parameters of the query string and of a form body, the body, the token's user */
    static class Req {
        final String method, path, body;
        final Map<String, String> q = new HashMap<>();
        Integer uid;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            // a request for another host came through this server as the phone's proxy: its routes are named host/path
            path = (uri.getHost() == null ? "" : uri.getHost() + "/") + uri.getPath().replaceAll("^/+|/+$", "");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("form-urlencoded")) parse(body);
        }

        private void parse(String s) throws IOException {
            if (s == null) return;
            for (String p : s.split("&")) {
                if (p.isEmpty()) continue;
                int e = p.indexOf('=');
                q.putIfAbsent(URLDecoder.decode(e < 0 ? p : p.substring(0, e), "UTF-8"),
                        e < 0 ? "" : URLDecoder.decode(p.substring(e + 1), "UTF-8"));
            }
        }

        String s(String k) {
            return q.get(k);
        }

        String need(String k) {
            String v = q.get(k);
            if (v == null) throw new Fail(400, "missing " + k);
            return v;
        }

        int i(String k) {
            return Integer.parseInt(need(k).trim());
        }

        float f(String k) {
            return Float.parseFloat(need(k).trim());
        }

        JsonElement json() {
            return JsonParser.parseString(body);
        }

        JsonObject obj() {
            return json().getAsJsonObject();
        }
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Store store = new Store();
    /** "METHOD path" to its route, and whether it needs a token */
    final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Boolean> tokenNeeded = new HashMap<>();
    /** where exports are written instead of mailed; a temp folder unless given */
    Path outbox;
    private final HttpServer http;
    private volatile String firVersion = Store.resource("fir-version.json");
    private volatile byte[] apk;

    public StubServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        new NewApi(this);
        new OldApi(this);
        new NewsService(this);
        // The update service's version info, for the stand-in of im.fir.sdk: served from fir-version.json as it is
        open("GET", "fir/version", r -> JsonParser.parseString(firVersion));
        open("GET", "fir/apk", r -> {
            if (apk == null) throw new Fail(404, "no package published");
            return apk;
        });
    }

    /** Publishes a newer build of the app to the update service: fir/version describes it, fir/apk serves its package. */
    public void publishVersion(int version, String versionShort, String changelog, byte[] apk) {
        this.apk = apk;
        firVersion = gson.toJson(Store.obj("version", String.valueOf(version), "versionShort", versionShort, "name", "Nursing",
                "changelog", changelog, "installUrl", "http://127.0.0.1:" + getPort() + "/fir/apk"));
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** a route that needs a valid accessToken (or access_token) */
    void route(String methods, String path, Route r) {
        add(methods, path, r, true);
    }

    /** a route open without a token */
    void open(String methods, String path, Route r) {
        add(methods, path, r, false);
    }

    private void add(String methods, String path, Route r, boolean token) {
        for (String m : methods.split(",")) {
            routes.put(m + " " + path, r);
            tokenNeeded.put(m + " " + path, token);
        }
    }

    Path outbox() throws IOException {
        if (outbox == null) outbox = Files.createTempDirectory("nursing-outbox");
        return Files.createDirectories(outbox);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json;charset=utf-8", text;
        byte[] b = null;
        try {
            Req r = new Req(ex);
            String key = r.method + " " + r.path;
            Route route = routes.get(key);
            if (route == null) throw new Fail(404, "no route " + key);
            if (tokenNeeded.get(key)) {
                String t = r.s("accessToken") != null ? r.s("accessToken") : r.s("access_token");
                r.uid = t == null ? null : store.tokens.get(t);
                if (r.uid == null) throw new Fail(401, "no valid token");
            }
            Object out = route.serve(r);
            if (out instanceof URI) {
                ex.getResponseHeaders().set("Location", out.toString());
                status = 302;
                text = "";
            } else if (out instanceof byte[]) {
                type = r.path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
                text = null;
                b = (byte[]) out;
            } else if (out instanceof String) {
                type = "text/html;charset=utf-8";
                text = (String) out;
            } else {
                text = gson.toJson((JsonElement) out);
            }
        } catch (Fail f) {
            status = f.status;
            text = gson.toJson(Store.obj("success", 0, "msg", f.getMessage()));
        } catch (Exception e) {
            status = 400;
            text = gson.toJson(Store.obj("success", 0, "msg", String.valueOf(e)));
        }
        if (b == null) b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) s.outbox = Paths.get(args[1]);
        s.start();
        System.out.println("Stand-in server at http://127.0.0.1:" + s.getPort() + "/");
    }
}
