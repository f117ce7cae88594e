/*
 * Stand-in for the partner ("shop") server ({t4s} = http://127.0.0.1:8089, paths under /api/partner)
 * and for the plain-http RSS feeds of news/News.java and forum/QuestionListFragment.java, reached through this
 * server as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8089; a proxied request is answered
 * from stubs/server-data/feeds/<host><path>).
 * Partners, their logos, files and promotivities come from stubs/server-data/partners.json; promotivity dates
 * are given there in days relative to today. View/click/open/splash reports are counted in memory (count()).
 */
package com.sysara.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sysara.stubserver.StubServer.Fail;
import com.sysara.stubserver.StubServer.Req;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.sysara.stubserver.StubServer.obj;

public class PartnersHandler {

    private static final Map<Long, JsonObject> partners = new LinkedHashMap<>();
    private static final Map<String, Integer> counts = new HashMap<>();

    static void reset() {
        partners.clear();
        counts.clear();
        for (JsonElement e : StubServer.readJson("partners.json").getAsJsonArray())
            partners.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
    }

    /** How many times a report was received, e.g. count("promotivity/3/viewed") or count("partner/1/splash-viewed"). */
    public static int count(String key) {
        synchronized (StubServer.LOCK) {
            return counts.containsKey(key) ? counts.get(key) : 0;
        }
    }

    static boolean partnerExists(long id) {
        return partners.containsKey(id);
    }

    static String partnerName(long id) {
        JsonObject p = partners.get(id);
        return p == null ? null : p.has("legalName") ? p.get("legalName").getAsString() : p.get("name").getAsString();
    }

    static boolean handle(Req r) {
        String[] g;
        if ((g = r.match("GET", "/api/partner/location/([^/]+)/([^/]+)")) != null) {
            double[] ll = latLon(g[0], g[1]);
            long best = -1;
            double bestKm = Double.MAX_VALUE;
            for (JsonObject p : partners.values()) {
                double km = km(p, ll[0], ll[1]);
                if (!isBrand(p) && km <= p.get("radiusKm").getAsDouble() && km < bestKm) {
                    bestKm = km;
                    best = p.get("id").getAsLong();
                }
            }
            r.json(200, obj("id", best));
        } else if ((g = r.match("GET", "/api/partner/brand/promotivity/([^/]+)/([^/]+)")) != null) {
            double[] ll = latLon(g[0], g[1]);
            JsonArray a = new JsonArray();
            for (JsonObject p : partners.values())
                if (isBrand(p) && (!p.has("radiusKm") || km(p, ll[0], ll[1]) <= p.get("radiusKm").getAsDouble())) addPromotivities(a, p);
            r.json(200, a);
        } else if ((g = r.match("GET", "/api/partner/brand/promotivity/([^/]+)")) != null) {
            JsonArray a = new JsonArray();
            for (JsonObject p : partners.values())
                if (isBrand(p) && (!p.has("languages") || p.getAsJsonArray("languages").contains(new com.google.gson.JsonPrimitive(g[0])))) addPromotivities(a, p);
            r.json(200, a);
        } else if ((g = r.match("GET", "/api/partner/(\\d+)")) != null) {
            JsonObject p = partner(g[0]);
            JsonObject o = new JsonObject();
            for (String k : new String[] {"id", "name", "membershipType", "address", "phone", "email", "website", "categories",
                    "offer", "openingHours", "latitude", "longitude"}) o.add(k, p.get(k));
            o.addProperty("logo", StubServer.BASE + "/api/partner/" + g[0] + "/logo");
            r.json(200, o);
        } else if ((g = r.match("GET", "/api/partner/(\\d+)/promotivity")) != null) {
            JsonArray a = new JsonArray();
            addPromotivities(a, partner(g[0]));
            r.json(200, a);
        } else if ((g = r.match("GET", "/api/partner/(\\d+)/logo")) != null) {
            r.send(200, "image/png", bytes(partner(g[0]).get("logo").getAsString()));
        } else if ((g = r.match("GET", "/api/partner/(\\d+)/file/(\\d+)")) != null) {
            JsonObject f = null;
            for (JsonElement e : partner(g[0]).getAsJsonArray("files"))
                if (e.getAsJsonObject().get("id").getAsString().equals(g[1])) f = e.getAsJsonObject();
            if (f == null) throw new Fail(404, "No such file.");
            r.send(200, f.get("contentType").getAsString(), bytes(f.get("path").getAsString()));
        } else if ((g = r.match("POST", "/api/partner/(\\d+)/promotivity/(\\d+)/(viewed|clicked|opened)")) != null) {
            boolean found = false;
            for (JsonElement e : partner(g[0]).getAsJsonArray("promotivities"))
                found |= e.getAsJsonObject().get("id").getAsString().equals(g[1]);
            if (!found) throw new Fail(404, "No such promotivity.");
            report(r, "promotivity/" + g[1] + "/" + g[2]);
        } else if ((g = r.match("POST", "/api/partner/(\\d+)/(default-banner-viewed|default-banner-clicked|splash-viewed)")) != null) {
            partner(g[0]);
            report(r, "partner/" + g[0] + "/" + g[1]);
        } else {
            return false;
        }
        return true;
    }

    /** A request through the proxy: answered from feeds/<host><path>. */
    static boolean feed(Req r) {
        // Only a GET request whose feeds/<host><path> file exists is answered here; any other
        // request makes this return false, whereas a real HTTP proxy would forward it to the
        // origin host. The Content-Type is also set here, to Atom when the body contains "<feed"
        // and to RSS otherwise, instead of being passed on from the origin's response as a
        // forwarding proxy would.
        if (!r.method.equals("GET") || r.path.contains("..")) return false;
        File f = new File(StubServer.dataDir, "feeds/" + r.host + r.path);
        if (!f.isFile()) return false;
        byte[] b = bytes("feeds/" + r.host + r.path);
        boolean atom = new String(b, java.nio.charset.StandardCharsets.UTF_8).contains("<feed");
        r.send(200, (atom ? "application/atom+xml" : "application/rss+xml") + "; charset=utf-8", b);
        return true;
    }

    private static void report(Req r, String key) {
        r.objBody();
        counts.put(key, count(key) + 1);
        r.json(200, "Reported.");
    }

    private static void addPromotivities(JsonArray out, JsonObject p) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd 09:00:00");
        LocalDate today = LocalDate.now();
        for (JsonElement e : p.getAsJsonArray("promotivities")) {
            JsonObject s = e.getAsJsonObject();
            String scheduled = today.plusDays(s.get("scheduledDays").getAsLong()).format(f);
            out.add(obj("id", s.get("id"), "partner", p.get("id"), "author", p.get("id"), "file", s.has("file") ? s.get("file") : null,
                    "type", s.get("type"), "start", today.plusDays(s.get("startDays").getAsLong()).format(f),
                    "end", today.plusDays(s.get("endDays").getAsLong()).format(f), "createdAt", scheduled, "scheduledFor", scheduled,
                    "name", s.get("name"), "description", s.get("description"), "location", s.get("location"),
                    "targetUrl", s.has("targetUrl") ? s.get("targetUrl") : null));
        }
    }

    private static JsonObject partner(String id) {
        JsonObject p = partners.get(Long.parseLong(id));
        if (p == null) throw new Fail(404, "No such partner.");
        return p;
    }

    private static boolean isBrand(JsonObject p) {
        return p.has("brand") && p.get("brand").getAsBoolean();
    }

    private static double km(JsonObject p, double lat, double lon) {
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(p.get("latitude").getAsDouble());
        double dLon = Math.toRadians(lon - p.get("longitude").getAsDouble());
        double c = Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLon);
        return 6371 * Math.acos(Math.max(-1, Math.min(1, c)));
    }

    private static double[] latLon(String lat, String lon) {
        try {
            return new double[] {Double.parseDouble(lat), Double.parseDouble(lon)};
        } catch (NumberFormatException e) {
            throw new Fail(400, "Bad coordinates.");
        }
    }

    private static byte[] bytes(String dataPath) {
        try {
            return Files.readAllBytes(new File(StubServer.dataDir, dataPath).toPath());
        } catch (IOException e) {
            throw new Fail(404, "Missing data file " + dataPath);
        }
    }
}
