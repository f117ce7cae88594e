/*
 * Stand-in for the app's two servers: its own backend (R.string.api_end_point = http://127.0.0.1:8089/api)
 * and the partner server (R.string.t4s_api_end_point = http://127.0.0.1:8089, paths under /api/partner),
 * plus an HTTP proxy for the app's plain-http RSS feeds. One port, 8089, on 127.0.0.1.
 * State lives in memory for one run and is seeded at start from stubs/server-data/ (system property
 * stub.data.dir, else <project>/stubs/server-data; project = property stub.project.dir, else the working dir).
 * Uploaded files are kept in memory and served at http://127.0.0.1:8089/media/{id}.
 */
package com.sysara.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final int PORT = 8089;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Object LOCK = new Object();

    private static HttpServer server;
    static File dataDir;
    static File projectDir;

    // State shared by the handlers (reset by start()).
    static final Map<Long, User> users = new LinkedHashMap<>();
    static final Map<Long, StoredFile> media = new HashMap<>();
    private static final Map<String, Long> counters = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stub server listening on " + BASE);
    }

    public static synchronized void start() throws IOException {
        if (server != null) return;
        projectDir = new File(System.getProperty("stub.project.dir", System.getProperty("user.dir")));
        String data = System.getProperty("stub.data.dir");
        dataDir = data != null ? new File(data) : new File(projectDir, "stubs/server-data");
        synchronized (LOCK) {
            users.clear();
            media.clear();
            counters.clear();
            AccountHandler.reset();
            SeedsHandler.reset();
            ProblemsHandler.reset();
            PartnersHandler.reset();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", StubServer::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
        server = null;
    }

    static long nextId(String kind) {
        Long n = counters.get(kind);
        n = n == null ? 1 : n + 1;
        counters.put(kind, n);
        return n;
    }

    private static void serve(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        try {
            synchronized (LOCK) {
                r.user = authenticate(ex.getRequestHeaders().getFirst("Authorization"));
                String p = r.path;
                boolean done;
                if (r.proxied) done = PartnersHandler.feed(r);
                else if (p.startsWith("/api/partner/")) done = PartnersHandler.handle(r);
                else if (p.startsWith("/media/")) done = serveMedia(r);
                else if (p.startsWith("/api/")) {
                    r.path = p.substring(4);
                    done = AccountHandler.handle(r) || SeedsHandler.handle(r) || ProblemsHandler.handle(r);
                } else done = false;
                if (!done) throw new Fail(404, "Not found: " + r.method + " " + p);
            }
        } catch (Fail f) {
            if (f.json != null) r.json(f.status, f.json);
            else r.send(f.status, "text/plain; charset=utf-8", f.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            r.send(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static boolean serveMedia(Req r) {
        String[] g = r.match("GET", "/media/(\\d+)");
        if (g == null) return false;
        StoredFile f = media.get(Long.parseLong(g[0]));
        if (f == null) throw new Fail(404, "No such file");
        r.send(200, f.contentType, f.bytes);
        return true;
    }

    /** Keeps an uploaded file and returns its absolute URL. */
    static String keepFile(StoredFile f) {
        long id = nextId("media");
        media.put(id, f);
        return BASE + "/media/" + id;
    }

    /** {e-mail, password} of a Basic Authorization header, else null. */
    static String[] credentials(String header) {
        if (header == null || !header.startsWith("Basic ")) return null;
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = pair.indexOf(':');
        return colon < 0 ? null : new String[] {pair.substring(0, colon), pair.substring(colon + 1)};
    }

    /** The user whose Basic credentials match (e-mail case-insensitive), else null. */
    private static User authenticate(String header) {
        String[] c = credentials(header);
        User u = c == null ? null : userByEmail(c[0]);
        return u != null && u.password.equals(c[1]) ? u : null;
    }

    static User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static JsonElement readJson(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Stub server data file missing: " + new File(dataDir, name), e);
        }
    }

    /** Builds a JSON object from key/value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static class User {
        long id;
        String email, password, token, lang;
        boolean confirmed;
        Long partnerUserId;
        Date createdAt = new Date();
        final Map<String, Boolean> emailNotifications = new LinkedHashMap<>();
        final Map<String, Boolean> pushNotifications = new LinkedHashMap<>();
        JsonObject profile; // seed-exchange registration, null while not registered

        User(String email, String password) {
            this.id = nextId("user");
            this.email = email;
            this.password = password;
            for (String k : new String[] {"GENERAL", "SEEDEXCHANGE"}) emailNotifications.put(k, true);
            for (String k : new String[] {"GENERAL", "SEEDEXCHANGE", "NEWS", "GARDENPLAN", "CALENDAR", "PROMOTIONS"}) pushNotifications.put(k, true);
        }
    }

    static class StoredFile {
        final String name, contentType;
        final byte[] bytes;

        StoredFile(String name, String contentType, byte[] bytes) {
            this.name = name;
            this.contentType = contentType == null ? "application/octet-stream" : contentType;
            this.bytes = bytes;
        }
    }

    /** An HTTP error answer: plain text, or JSON when json is set. */
    static class Fail extends RuntimeException {
        final int status;
        final JsonElement json;

        Fail(int status, String text) {
            super(text);
            this.status = status;
            this.json = null;
        }

        Fail(int status, JsonElement json) {
            super(String.valueOf(json));
            this.status = status;
            this.json = json;
        }
    }

    /** One request: method, path (without /api for own-backend paths), body, authenticated user. */
    static class Req {
        final HttpExchange ex;
        final String method;
        final boolean proxied;
        final String host;
        final String query;
        String path;
        User user;
        private byte[] body;

        Req(HttpExchange ex) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            String h = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            if (h != null && h.contains(":")) h = h.substring(0, h.lastIndexOf(':'));
            this.host = h == null ? "127.0.0.1" : h.toLowerCase();
            this.proxied = !host.equals("127.0.0.1") && !host.equals("localhost");
            this.path = uri.getPath();
            this.query = uri.getQuery();
        }

        /** Groups of the path regex when method and path match, else null. */
        String[] match(String m, String regex) {
            if (!method.equals(m)) return null;
            Matcher mt = Pattern.compile(regex).matcher(path);
            if (!mt.matches()) return null;
            String[] g = new String[mt.groupCount()];
            for (int i = 0; i < g.length; i++) g[i] = mt.group(i + 1);
            return g;
        }

        boolean is(String m, String p) {
            return method.equals(m) && path.equals(p);
        }

        User requireUser() {
            if (user == null || !user.confirmed) throw new Fail(401, "Unauthorized");
            return user;
        }

        byte[] body() {
            if (body == null) {
                try (InputStream in = ex.getRequestBody()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    body = out.toByteArray();
                } catch (IOException e) {
                    throw new Fail(400, "Unreadable body");
                }
            }
            return body;
        }

        JsonElement jsonBody() {
            try {
                JsonElement e = JsonParser.parseString(new String(body(), StandardCharsets.UTF_8));
                if (e.isJsonNull()) throw new Fail(400, "Empty body");
                return e;
            } catch (com.google.gson.JsonParseException e) {
                throw new Fail(400, "Body is not JSON");
            }
        }

        JsonObject objBody() {
            JsonElement e = jsonBody();
            if (!e.isJsonObject()) throw new Fail(400, "Body must be a JSON object");
            return e.getAsJsonObject();
        }

        /** A body sent as a JSON string literal ("abc"). */
        String stringBody() {
            JsonElement e = jsonBody();
            if (!e.isJsonPrimitive()) throw new Fail(400, "Body must be a JSON string");
            return e.getAsString();
        }

        Map<String, Object> multipart() {
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct == null || !ct.startsWith("multipart/form-data")) throw new Fail(400, "Expected multipart/form-data");
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
            if (!m.find()) throw new Fail(400, "No multipart boundary");
            return Multipart.parse(body(), m.group(1));
        }

        void json(int status, Object value) {
            JsonElement e = value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
            send(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }

        void send(int status, String contentType, byte[] bytes) {
            try {
                ex.getResponseHeaders().set("Content-Type", contentType);
                ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                if (bytes.length > 0) {
                    OutputStream os = ex.getResponseBody();
                    os.write(bytes);
                    os.close();
                }
            } catch (IOException e) {
                // client went away
            }
        }
    }

    /** A small multipart/form-data parser: text fields map to String, file parts to StoredFile. */
    static class Multipart {
        static Map<String, Object> parse(byte[] body, String boundary) {
            Map<String, Object> parts = new LinkedHashMap<>();
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            List<Integer> marks = new ArrayList<>();
            for (int i = indexOf(body, delim, 0); i >= 0; i = indexOf(body, delim, i + delim.length)) marks.add(i);
            for (int k = 0; k + 1 < marks.size(); k++) {
                int start = marks.get(k) + delim.length + 2; // skip CRLF after the delimiter
                int end = marks.get(k + 1) - 2;              // drop CRLF before the next one
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > end) continue;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
                String name = headerParam(head, "name");
                if (name == null) continue;
                String filename = headerParam(head, "filename");
                if (filename == null) {
                    parts.put(name, new String(content, StandardCharsets.UTF_8));
                } else {
                    Matcher ct = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n]+)").matcher(head);
                    parts.put(name, new StoredFile(filename, ct.find() ? ct.group(1).trim() : null, content));
                }
            }
            return parts;
        }

        private static String headerParam(String head, String param) {
            Matcher m = Pattern.compile("(?i)[; ]" + param + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pat, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
                for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
