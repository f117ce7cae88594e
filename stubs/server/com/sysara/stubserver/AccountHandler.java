/*
 * Stand-in for the own backend's account, licence, garden, note, weather, sensor, monthly-task and
 * activity-tracking endpoints ({api} = http://127.0.0.1:8089/api).
 * New users start unconfirmed (login answers 403 with the user id); POST /user/resend-confirmation/{id}
 * stands in for the e-mailed confirmation link and confirms the user. The licence server always refuses.
 * Stand-in-only: POST /api/stub/sensor/{id}/reading takes a reading as the garden sensor would send it.
 */
package com.sysara.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sysara.stubserver.StubServer.Fail;
import com.sysara.stubserver.StubServer.Req;
import com.sysara.stubserver.StubServer.User;

import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static com.sysara.stubserver.StubServer.obj;

class AccountHandler {

    private static final Map<String, JsonObject> promoCodes = new LinkedHashMap<>();
    private static JsonObject tasks;
    private static final Map<Long, JsonObject> partnerUsers = new LinkedHashMap<>();
    private static final List<JsonObject> leads = new ArrayList<>();
    private static final Map<Long, JsonObject> gardens = new LinkedHashMap<>();
    private static final Map<String, JsonObject> notes = new LinkedHashMap<>();
    private static final Map<Long, JsonObject> sensors = new LinkedHashMap<>();
    private static final Map<Long, List<JsonObject>> readings = new LinkedHashMap<>();
    static final List<JsonObject> activities = new ArrayList<>();

    static void reset() {
        promoCodes.clear();
        for (JsonElement e : StubServer.readJson("promo-codes.json").getAsJsonArray())
            promoCodes.put(e.getAsJsonObject().get("code").getAsString().toUpperCase(), e.getAsJsonObject());
        tasks = StubServer.readJson("tasks.json").getAsJsonObject();
        partnerUsers.clear();
        leads.clear();
        gardens.clear();
        notes.clear();
        sensors.clear();
        readings.clear();
        activities.clear();
    }

    static boolean handle(Req r) {
        String[] g;
        // ---- users
        if (r.is("GET", "/user/login") || r.match("GET", "/user/login/(-?\\d+)") != null) {
            login(r);
        } else if (r.is("POST", "/user/register")) {
            JsonObject b = r.objBody();
            String email = str(b, "email"), password = str(b, "password");
            if (email == null || !email.contains("@") || password == null || password.isEmpty()) throw new Fail(400, "E-mail and password are required.");
            if (StubServer.userByEmail(email) != null) throw new Fail(409, "User already exists.");
            User u = new User(email.trim(), password);
            StubServer.users.put(u.id, u);
            String pu = str(b, "partnerUserId") != null ? str(b, "partnerUserId") : str(b, "partnerId");
            if (pu != null && pu.matches("\\d+")) linkPartnerUser(u, Long.parseLong(pu));
            r.json(200, u.id);
        } else if (r.is("POST", "/user/partner-user")) {
            JsonObject b = r.objBody();
            Long partnerId = b.has("partnerId") && !b.get("partnerId").isJsonNull() ? b.get("partnerId").getAsLong() : null;
            if (partnerId == null || !PartnersHandler.partnerExists(partnerId)) throw new Fail(400, "Unknown partner.");
            long id = StubServer.nextId("partnerUser");
            partnerUsers.put(id, obj("id", id, "partnerId", partnerId, "campaign", str(b, "campaign"), "userId", b.get("userId")));
            r.json(200, id);
        } else if (r.is("POST", "/user/change-password")) {
            User u = r.requireUser();
            String p = r.stringBody();
            if (p.isEmpty()) throw new Fail(400, "Password must not be empty.");
            u.password = p;
            r.json(200, true);
        } else if (r.is("POST", "/user/reset-password")) {
            r.json(200, StubServer.userByEmail(r.stringBody()) != null);
        } else if ((g = r.match("POST", "/user/resend-confirmation/(\\d+)")) != null) {
            User u = StubServer.users.get(Long.parseLong(g[0]));
            if (u != null) u.confirmed = true;
            r.json(200, u != null);
        } else if (r.is("POST", "/auth/facebook/signin")) {
            JsonObject b = r.objBody();
            String email = str(b, "email");
            if (email == null || !email.contains("@")) throw new Fail(400, "E-mail is required.");
            User u = StubServer.userByEmail(email);
            if (u == null) {
                u = new User(email.trim(), UUID.randomUUID().toString());
                StubServer.users.put(u.id, u);
            }
            u.confirmed = true; // the e-mail comes from a verified Facebook account
            if (str(b, "partnerUserId") != null && str(b, "partnerUserId").matches("\\d+")) linkPartnerUser(u, Long.parseLong(str(b, "partnerUserId")));
            r.json(200, obj("email", u.email, "password", u.password));
        } else if (r.is("GET", "/user/me/info")) {
            User u = r.requireUser();
            JsonObject o = notificationStates(u);
            o.add("user", obj("id", u.id, "email", u.email, "createdAt", StubServer.iso(u.createdAt),
                    "emailNotifications", u.emailNotifications, "pushNotifications", u.pushNotifications));
            r.json(200, o);
        } else if (r.is("POST", "/user/options")) {
            User u = r.requireUser();
            JsonObject b = r.objBody();
            mergeStates(u.emailNotifications, b.get("emailNotifications"));
            mergeStates(u.pushNotifications, b.get("pushNotifications"));
            if (str(b, "token") != null) u.token = str(b, "token");
            if (str(b, "lang") != null) u.lang = str(b, "lang");
            JsonObject o = notificationStates(u);
            o.addProperty("success", true);
            r.json(200, o);
        } else if (r.is("POST", "/user/save-registration-token")) {
            User u = r.requireUser();
            u.token = str(r.objBody(), "token");
            r.json(200, obj("success", true, "user", notificationStates(u)));
        } else if (r.is("POST", "/user/promo-info")) {
            promoInfo(r);
        } else if (r.is("POST", "/user/lead-notification")) {
            JsonObject b = r.objBody();
            if (!b.has("id") || !b.get("id").isJsonPrimitive() || !b.get("id").getAsJsonPrimitive().isNumber()) throw new Fail(400, "id is required.");
            leads.add(obj("id", b.get("id"), "userId", r.user == null ? null : r.user.id, "at", StubServer.iso(new Date())));
            r.json(200, obj("success", true));
        // ---- licence and purchases: the licence server of this stand-in never grants anything
        } else if (r.is("POST", "/payment/has-user-valid-license")) {
            r.requireUser();
            r.jsonBody();
            r.json(200, false);
        } else if (r.is("GET", "/payment/pro-licence-expiration-date")) {
            r.requireUser();
            r.json(200, 0L); // no licence: nothing expires (epoch seconds 0)
        } else if (r.match("POST", "/user/activate-license(/[^/]*)?") != null
                || r.is("POST", "/problem/activate-purchase") || r.is("POST", "/ai/activate-purchase")) {
            r.requireUser();
            r.stringBody();
            r.json(200, false);
        // ---- gardens
        } else if (r.is("GET", "/garden/get-for-user/2")) {
            User u = r.requireUser();
            JsonArray a = new JsonArray();
            for (JsonObject gd : gardens.values()) if (gd.get("userId").getAsLong() == u.id) a.add(gd);
            r.json(200, a);
        } else if (r.is("POST", "/garden/create")) {
            User u = r.requireUser();
            JsonObject b = r.objBody();
            long id = StubServer.nextId("garden");
            gardens.put(id, garden(b, id, u));
            r.json(200, id);
        } else if (r.is("POST", "/garden/update")) {
            User u = r.requireUser();
            JsonObject b = r.objBody();
            JsonObject old = b.has("id") && !b.get("id").isJsonNull() ? gardens.get(b.get("id").getAsLong()) : null;
            if (old == null || old.get("userId").getAsLong() != u.id) throw new Fail(404, "Garden not found.");
            gardens.put(old.get("id").getAsLong(), garden(b, old.get("id").getAsLong(), u));
            r.json(200, "Updating succeeded.");
        // ---- notes
        } else if (r.is("GET", "/note/get-for-user/ids")) {
            User u = r.requireUser();
            JsonArray a = new JsonArray();
            for (JsonObject n : notes.values()) if (n.get("userId").getAsLong() == u.id) a.add(n.get("globalNoteId"));
            r.json(200, a);
        } else if (r.is("POST", "/note/get-by-ids")) {
            User u = r.requireUser();
            JsonArray a = new JsonArray();
            for (JsonElement id : array(r)) {
                JsonObject n = notes.get(id.getAsString());
                if (n != null && n.get("userId").getAsLong() == u.id) a.add(n);
            }
            r.json(200, a);
        } else if (r.is("POST", "/note/create") || r.is("POST", "/note/update")) {
            User u = r.requireUser();
            boolean create = r.path.endsWith("create");
            JsonArray ids = new JsonArray();
            for (JsonElement e : array(r)) {
                JsonObject b = e.getAsJsonObject();
                String gid = str(b, "globalNoteId");
                if (gid == null) throw new Fail(400, "globalNoteId is required.");
                JsonObject old = notes.get(gid);
                if (old != null && old.get("userId").getAsLong() != u.id) throw new Fail(409, "Note id taken.");
                if (old == null && !create) throw new Fail(404, "Note not found: " + gid);
                long id = old != null ? old.get("id").getAsLong() : StubServer.nextId("note");
                notes.put(gid, obj("id", id, "globalNoteId", gid, "userId", u.id, "dayId", b.get("dayId"),
                        "content", b.get("content"), "alarm", b.get("alarm")));
                ids.add(id);
            }
            r.json(200, create ? ids : new JsonPrimitive(true));
        // ---- weather
        } else if ((g = r.match("GET", "/weather-forecast/get-for-location-later-than-day/([^/]+)/([^/]+)/([^/]+)")) != null) {
            double[] ll = latLon(g);
            LocalDate from = date(g[2]).plusDays(1), to = LocalDate.now(ZoneOffset.UTC).plusDays(6);
            if (from.isBefore(Weather.FIRST_DAY)) from = Weather.FIRST_DAY;
            JsonArray a = new JsonArray();
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) a.add(Weather.day(ll[0], ll[1], d, false));
            r.json(200, a);
        } else if ((g = r.match("GET", "/weather-forecast/get-from-fiware/([^/]+)/([^/]+)/([^/]+)/([^/]+)")) != null) {
            double[] ll = latLon(g);
            LocalDate from = date(g[2]), to = date(g[3]);
            if (to.isBefore(from) || from.plusDays(31).isBefore(to)) throw new Fail(400, "Bad date range.");
            JsonArray a = new JsonArray();
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) a.add(Weather.day(ll[0], ll[1], d, true));
            r.json(200, a);
        } else if ((g = r.match("GET", "/weather-forecast/slovenian-meteo-region-id/([^/]+)/([^/]+)")) != null) {
            double[] ll = latLon(g);
            String region = Weather.slovenianRegion(ll[0], ll[1]);
            if (region == null) throw new Fail(404, "Location is not in Slovenia.");
            r.json(200, region);
        // ---- sensors
        } else if (r.is("GET", "/sensor/get-by-user")) {
            User u = r.requireUser();
            JsonArray a = new JsonArray();
            for (JsonObject s : sensors.values()) if (s.get("userId").getAsLong() == u.id) a.add(s);
            r.json(200, a);
        } else if (r.is("POST", "/sensor/register") || r.is("POST", "/sensor/unregister")) {
            User u = r.requireUser();
            JsonObject b = r.objBody();
            if (!b.has("sensorId") || b.get("sensorId").isJsonNull()) throw new Fail(400, "sensorId is required.");
            long id = b.get("sensorId").getAsLong();
            JsonObject s = sensors.get(id);
            if (r.path.endsWith("/register")) {
                if (s != null && s.get("userId").getAsLong() != u.id) throw new Fail(409, "Sensor is registered to another user.");
                if (s == null) sensors.put(id, obj("sensorId", id, "userId", u.id, "timestamp", StubServer.iso(new Date())));
                r.json(200, "Sensor registered.");
            } else {
                if (s == null || s.get("userId").getAsLong() != u.id) throw new Fail(404, "Sensor not registered to this user.");
                sensors.remove(id);
                r.json(200, "Sensor unregistered.");
            }
        } else if ((g = r.match("GET", "/sensor/data/get-by-sensor/(\\d+)(?:/([^/]+)/([^/]+))?")) != null) {
            User u = r.requireUser();
            long id = Long.parseLong(g[0]);
            JsonObject s = sensors.get(id);
            if (s == null || s.get("userId").getAsLong() != u.id) throw new Fail(403, "Sensor not registered to this user.");
            List<JsonObject> all = readings.containsKey(id) ? readings.get(id) : new ArrayList<JsonObject>();
            LocalDate from, to;
            if (g[1] != null) {
                from = date(g[1]);
                to = date(g[2]);
            } else { // without dates: the day of the newest reading
                from = to = all.isEmpty() ? LocalDate.now(ZoneOffset.UTC) : readingDay(all.get(all.size() - 1));
            }
            JsonArray a = new JsonArray();
            for (JsonObject rd : all) if (!readingDay(rd).isBefore(from) && !readingDay(rd).isAfter(to)) a.add(rd);
            r.json(200, a);
        } else if ((g = r.match("POST", "/stub/sensor/(\\d+)/reading")) != null) {
            long id = Long.parseLong(g[0]);
            JsonObject b = r.objBody();
            if (!b.has("temperature") || !b.has("moisture")) throw new Fail(400, "temperature and moisture are required.");
            Instant at;
            try {
                at = str(b, "timestamp") == null ? Instant.now() : OffsetDateTime.parse(str(b, "timestamp")).toInstant();
            } catch (DateTimeParseException e) {
                throw new Fail(400, "timestamp must be ISO-8601 with an offset.");
            }
            JsonObject rd = obj("id", StubServer.nextId("reading"), "sensorId", id, "timestamp", StubServer.iso(Date.from(at)),
                    "temperature", num(b, "temperature"), "moisture", num(b, "moisture"), "illumination", num(b, "illumination"),
                    "batteryLevel", num(b, "batteryLevel"), "voltage", num(b, "voltage"));
            if (!readings.containsKey(id)) readings.put(id, new ArrayList<JsonObject>());
            List<JsonObject> list = readings.get(id);
            int i = list.size();
            while (i > 0 && list.get(i - 1).get("timestamp").getAsString().compareTo(rd.get("timestamp").getAsString()) > 0) i--;
            list.add(i, rd);
            r.json(200, rd);
        // ---- monthly tasks, activity tracking
        } else if ((g = r.match("GET", "/task/month/(\\d+)")) != null) {
            r.requireUser();
            int m = Integer.parseInt(g[0]);
            if (m < 1 || m > 12) throw new Fail(400, "Month must be 1-12.");
            JsonObject src = tasks.has(String.valueOf(m)) ? tasks.getAsJsonObject(String.valueOf(m)) : new JsonObject();
            JsonObject o = new JsonObject();
            for (String k : new String[] {"whole", "start", "end"}) o.add(k, src.has(k) ? src.get(k) : new JsonArray());
            r.json(200, o);
        } else if (r.is("POST", "/activity/track")) {
            JsonObject b = r.objBody();
            if (!b.has("activityObject") || !b.has("activityType")) throw new Fail(400, "activityObject and activityType are required.");
            if (r.user == null && r.ex.getRequestHeaders().getFirst("Authorization") != null) throw new Fail(401, "Unauthorized");
            b.add("userId", r.user == null ? null : new JsonPrimitive(r.user.id));
            b.addProperty("at", StubServer.iso(new Date()));
            activities.add(b);
            r.json(200, "Activity tracked.");
        } else {
            return false;
        }
        return true;
    }

    private static void login(Req r) {
        String[] c = StubServer.credentials(r.ex.getRequestHeaders().getFirst("Authorization"));
        if (c == null) throw new Fail(401, "Unauthorized");
        User u = StubServer.userByEmail(c[0]);
        if (u == null) throw new Fail(404, "Unknown user.");
        if (!u.password.equals(c[1])) throw new Fail(401, "Wrong password.");
        if (!u.confirmed) throw new Fail(403, new JsonPrimitive(u.id));
        if (r.path.startsWith("/user/login/")) linkPartnerUser(u, Long.parseLong(r.path.substring(12)));
        r.json(200, u.id);
    }

    private static void linkPartnerUser(User u, long partnerUserId) {
        JsonObject pu = partnerUsers.get(partnerUserId);
        if (pu == null) return;
        pu.addProperty("userId", u.id);
        u.partnerUserId = partnerUserId;
    }

    private static void promoInfo(Req r) {
        String code = str(r.objBody(), "code");
        JsonObject p = code == null ? null : promoCodes.get(code.trim().toUpperCase());
        if (p == null) throw new Fail(400, "Code not valid");
        if (r.user != null) for (JsonElement e : p.getAsJsonArray("activatedBy"))
            if (e.getAsString().equalsIgnoreCase(r.user.email)) throw new Fail(400, "Promo code already activated");
        if (p.get("used").getAsInt() >= p.get("limit").getAsInt()) throw new Fail(400, "Promo code reached its limit");
        if (LocalDate.parse(p.get("validUntil").getAsString()).isBefore(LocalDate.now())) throw new Fail(400, "Code expired");
        r.json(200, obj("offerId", p.get("offerId")));
    }

    private static JsonObject notificationStates(User u) {
        return obj("emailNotifications", u.emailNotifications, "pushNotifications", u.pushNotifications);
    }

    private static void mergeStates(Map<String, Boolean> states, JsonElement in) {
        if (in == null || !in.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> e : in.getAsJsonObject().entrySet())
            if (states.containsKey(e.getKey()) && e.getValue().isJsonPrimitive()) states.put(e.getKey(), e.getValue().getAsBoolean());
    }

    private static JsonObject garden(JsonObject b, long id, User u) {
        if (!b.has("latitude") || b.get("latitude").isJsonNull() || !b.has("longitude") || b.get("longitude").isJsonNull())
            throw new Fail(400, "latitude and longitude are required.");
        return obj("id", id, "userId", u.id, "latitude", b.get("latitude").getAsDouble(), "longitude", b.get("longitude").getAsDouble(),
                "gardenPlan", b.has("gardenPlan") ? b.get("gardenPlan") : null, "name", b.has("name") ? b.get("name") : null);
    }

    /** The name of a user's garden ("" when unnamed), or null when it is not theirs. */
    static String gardenName(long userId, long gardenId) {
        JsonObject gd = gardens.get(gardenId);
        if (gd == null || gd.get("userId").getAsLong() != userId) return null;
        return gd.get("name").isJsonNull() ? "" : gd.get("name").getAsString();
    }

    private static JsonArray array(Req r) {
        JsonElement e = r.jsonBody();
        if (!e.isJsonArray()) throw new Fail(400, "Body must be a JSON array");
        return e.getAsJsonArray();
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static double num(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
    }

    private static double[] latLon(String[] g) {
        try {
            return new double[] {Double.parseDouble(g[0]), Double.parseDouble(g[1])};
        } catch (NumberFormatException e) {
            throw new Fail(400, "Bad coordinates.");
        }
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s);
        } catch (DateTimeParseException e) {
            throw new Fail(400, "Dates are yyyy-MM-dd.");
        }
    }

    private static LocalDate readingDay(JsonObject rd) {
        return Instant.parse(rd.get("timestamp").getAsString()).atZone(ZoneOffset.UTC).toLocalDate();
    }

    /** Forecasts by a plain rule: season by latitude and day of year, spread by a hash of place and day. */
    static class Weather {
        static final LocalDate FIRST_DAY = LocalDate.of(2014, 1, 1);
        private static final String[] CLOUDS = {"Clear", "Clear", "MostClear", "MostClear", "PartlyCloudy", "PartlyCloudy",
                "PrevailingCloudy", "Overcast", "Overcast", "Foggy"};
        private static final double[] RAIN_CHANCE = {0, 0, 0, 0, .25, .25, .5, .8, .8, 0};
        private static final String[] INTENSITY = {"Light", "Moderate", "Heavy"};
        private static final String[] WIND = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

        static JsonObject day(double lat, double lon, LocalDate d, boolean kelvin) {
            Random rnd = new Random(Math.round(lat * 100) * 1000003L ^ Math.round(lon * 100) * 10007L ^ d.toEpochDay());
            double season = -Math.cos(2 * Math.PI * (d.getDayOfYear() - 20) / 365.25) * (lat < 0 ? -1 : 1);
            double mean = 28 - 0.4 * Math.abs(lat) + 10.5 * Math.min(1, Math.abs(lat) / 45) * season;
            double max = mean + 4 + rnd.nextGaussian() * 2.5, min = Math.min(max - 2, mean - 4 + rnd.nextGaussian() * 2);
            int c = rnd.nextInt(CLOUDS.length);
            String type = "Fog", intensity = "Empty"; // no precipitation
            if (rnd.nextDouble() < RAIN_CHANCE[c]) {
                boolean shower = c < 6;
                type = max < 1 ? (shower ? "ShowerSnow" : "Snow") : min < 1 ? (shower ? "ShowerRainAndSnow" : "RainAndSnow")
                        : max > 25 && shower ? "Thunder" : shower ? "ShowerRain" : "Rain";
                intensity = INTENSITY[rnd.nextInt(3)];
            }
            String weather = CLOUDS[c] + "-" + type + "-" + intensity;
            double k = kelvin ? 273.15 : 0;
            JsonObject o = obj("dayId", d.toEpochDay() - FIRST_DAY.toEpochDay() + 1, "weather", weather,
                    "minTemp", round(min + k), "maxTemp", round(max + k), "windDirection", WIND[rnd.nextInt(8)],
                    "windSpeed", round(1 + rnd.nextDouble() * 9));
            return o;
        }

        private static double round(double v) {
            return Math.round(v * 10) / 10.0;
        }

        private static final Object[][] SI_REGIONS = {
                {"LJUBLJANA", 46.05, 14.51}, {"MARIBOR", 46.56, 15.65}, {"CELJE", 46.24, 15.27}, {"KOPER", 45.55, 13.73},
                {"NOVA-GORICA", 45.96, 13.65}, {"NOVO-MESTO", 45.80, 15.17}, {"MURSKA-SOBOTA", 46.66, 16.17}, {"KRANJ", 46.24, 14.36}};

        /** The nearest regional centre for a point inside Slovenia's bounding box, else null. */
        static String slovenianRegion(double lat, double lon) {
            if (lat < 45.42 || lat > 46.88 || lon < 13.38 || lon > 16.61) return null;
            String best = null;
            double bestD = Double.MAX_VALUE;
            for (Object[] reg : SI_REGIONS) {
                double dy = lat - (Double) reg[1], dx = (lon - (Double) reg[2]) * Math.cos(Math.toRadians(lat));
                if (dx * dx + dy * dy < bestD) {
                    bestD = dx * dx + dy * dy;
                    best = (String) reg[0];
                }
            }
            return best;
        }
    }
}
