/*
 * Stand-in for the own backend's seed-exchange endpoints, at the paths of the api_* string
 * resources (res/values/strings_seeds.xml, strings_main.xml). Countries come from stubs/server-data/countries.json.
 * Exchange steps: 1 requested, 2 accepted, 3 declined, 4 completed, 5 canceled, 6 confirmed_declined,
 * 7 didn't happen, 8 confirmed_completed. A rating entry's userId is the rater (the app shows each party its own).
 * Uploaded images are kept in memory and served at absolute http://127.0.0.1:8089/media/{id} URLs.
 */
package com.sysara.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sysara.stubserver.StubServer.Fail;
import com.sysara.stubserver.StubServer.Req;
import com.sysara.stubserver.StubServer.StoredFile;
import com.sysara.stubserver.StubServer.User;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.sysara.stubserver.AccountHandler.str;
import static com.sysara.stubserver.StubServer.obj;

class SeedsHandler {

    private static final String SE = "/seed-exchange";
    private static final String[] STEPS = {null, "requested", "accepted", "declined", "completed", "canceled",
            "confirmed_declined", "didnthappen", "confirmed_completed"};
    private static final String[] IMAGES = {"seed_img", "plant_img", "edible_part_img"};

    private static final Map<Long, JsonObject> countries = new LinkedHashMap<>();
    private static final Map<Long, JsonObject> seeds = new LinkedHashMap<>();
    private static final Map<Long, JsonObject> exchanges = new LinkedHashMap<>();
    private static final List<JsonObject> ratings = new ArrayList<>();

    static void reset() {
        countries.clear();
        for (JsonElement e : StubServer.readJson("countries.json").getAsJsonArray())
            countries.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        seeds.clear();
        exchanges.clear();
        ratings.clear();
    }

    static boolean handle(Req r) {
        String[] g;
        if (r.is("GET", "/countries")) {
            JsonArray a = new JsonArray();
            for (JsonObject c : countries.values()) a.add(c);
            r.json(200, obj("success", true, "countries", a));
        } else if (r.is("GET", SE + "/check-registration")) {
            r.json(200, obj("success", r.requireUser().profile != null));
        } else if (r.is("GET", SE + "/about-me")) {
            r.json(200, obj("success", true, "info", info(r.requireUser())));
        } else if (r.is("POST", SE + "/about-me") || r.is("POST", SE + "/register")) {
            User u = r.requireUser();
            boolean register = r.path.endsWith("/register");
            if (register && u.profile != null) throw new Fail(409, obj("success", false, "error", "Already registered."));
            if (!register && u.profile == null) throw new Fail(403, obj("success", false, "error", "Not registered."));
            JsonObject b = r.objBody();
            JsonObject p = new JsonObject();
            for (String[] k : new String[][] {{"first_name", "firstName", "2"}, {"last_name", "lastName", "2"}, {"phone", "phone", "5"},
                    {"street", "street", "2"}, {"city", "city", "2"}, {"zip", "zip", "2"}, {"email", "email", "0"}}) {
                String v = str(b, k[0]) == null ? "" : str(b, k[0]).trim();
                if (v.length() < Integer.parseInt(k[2])) throw new Fail(400, obj("success", false, "error", k[0] + " is too short."));
                p.addProperty(k[1], v);
            }
            long country = b.has("countryId") ? b.get("countryId").getAsLong() : -1;
            if (!countries.containsKey(country)) throw new Fail(400, obj("success", false, "error", "Unknown country."));
            p.addProperty("countryId", country);
            p.addProperty("createdAt", register ? StubServer.iso(new Date()) : u.profile.get("createdAt").getAsString());
            if (!register && u.profile.has("imageUrl")) p.add("imageUrl", u.profile.get("imageUrl"));
            u.profile = p;
            r.json(200, obj("success", true, "info", info(u)));
        } else if (r.is("POST", SE + "/profile-picture")) {
            User u = registered(r);
            Object f = r.multipart().get("image");
            if (!(f instanceof StoredFile)) throw new Fail(400, obj("success", false, "error", "image is required."));
            String url = StubServer.keepFile((StoredFile) f);
            u.profile.addProperty("imageUrl", url);
            r.json(200, obj("success", true, "path", url));
        // ---- seeds
        } else if (r.is("GET", SE + "/seeds/browse")) {
            r.requireUser();
            JsonArray a = new JsonArray();
            if (r.query == null || !r.query.matches(".*\\bpage=([2-9]|\\d\\d+).*")) // everything is on page 1
                for (JsonObject s : seeds.values()) if (!s.has("deleted")) a.add(seedJson(s, true));
            r.json(200, obj("success", true, "seeds", a));
        } else if ((g = r.match("GET", SE + "/users/(\\d+)/seeds")) != null) {
            r.requireUser();
            User owner = StubServer.users.get(Long.parseLong(g[0]));
            if (owner == null || owner.profile == null) throw new Fail(404, obj("success", false, "error", "No such seed saver."));
            r.json(200, obj("success", true, "seeds", seedsOf(owner.id, true, false)));
        } else if (r.is("GET", SE + "/my-seeds")) {
            User u = r.requireUser();
            r.json(200, obj("status", true, "success", true, "seeds", seedsOf(u.id, false, false)));
        } else if (r.is("POST", SE + "/seeds/create")) {
            User u = registered(r);
            JsonObject s = obj("id", StubServer.nextId("seed"), "userId", u.id, "isAvailable", true, "willExchange", true,
                    "createdAt", StubServer.iso(new Date()), "images", obj("seed_img", null, "plant_img", null, "edible_part_img", null));
            fillSeed(s, r.objBody());
            seeds.put(s.get("id").getAsLong(), s);
            r.json(200, obj("success", true, "seed", seedJson(s, false)));
        } else if ((g = r.match("POST", SE + "/seeds/(\\d+)/edit")) != null) {
            JsonObject s = ownSeed(r, g[0]);
            fillSeed(s, r.objBody());
            r.json(200, obj("success", true, "seed", seedJson(s, false)));
        } else if ((g = r.match("POST", SE + "/seeds/(\\d+)/availability/toggle")) != null) {
            JsonObject s = ownSeed(r, g[0]);
            JsonObject b = r.objBody();
            if (!b.has("checked")) throw new Fail(400, obj("success", false, "error", "checked is required."));
            s.addProperty("isAvailable", b.get("checked").getAsBoolean());
            r.json(200, obj("success", true, "seed", seedJson(s, false)));
        } else if ((g = r.match("DELETE", SE + "/seeds/(\\d+)")) != null) {
            JsonObject s = ownSeed(r, g[0]);
            for (JsonObject x : exchanges.values())
                if (x.get("step").getAsInt() <= 4 && (s.get("id").equals(x.get("seedId")) || s.get("id").equals(x.get("offerSeedId"))))
                    throw new Fail(403, obj("success", false, "error", "The seed is part of an exchange."));
            s.addProperty("deleted", true); // kept for the history of finished exchanges
            r.json(200, obj("success", true));
        } else if (r.is("POST", SE + "/seeds/images")) {
            User u = registered(r);
            Map<String, Object> parts = r.multipart();
            Object id = parts.get("seed_id");
            JsonObject s = id instanceof String && ((String) id).trim().matches("\\d+") ? seeds.get(Long.parseLong(((String) id).trim())) : null;
            if (s == null || s.has("deleted") || s.get("userId").getAsLong() != u.id) throw new Fail(404, obj("success", false, "error", "No such seed."));
            for (String k : IMAGES)
                if (parts.get(k) instanceof StoredFile) s.getAsJsonObject("images").addProperty(k, StubServer.keepFile((StoredFile) parts.get(k)));
            r.json(200, obj("success", true, "images", s.get("images")));
        // ---- exchanges
        } else if (r.is("POST", SE + "/exchanges/request")) {
            requestExchange(r, registered(r));
        } else if (r.is("GET", SE + "/exchanges")) {
            User u = registered(r);
            JsonObject o = obj("success", true);
            for (int i = 1; i < STEPS.length; i++) o.add(STEPS[i], new JsonArray());
            for (JsonObject x : exchanges.values())
                if (party(x, u)) o.getAsJsonArray(STEPS[x.get("step").getAsInt()]).add(exchangeJson(x, u));
            r.json(200, o);
        } else if ((g = r.match("GET", SE + "/exchanges/(\\d+)")) != null) {
            User u = registered(r);
            JsonObject x = exchange(g[0], u);
            r.json(200, obj("success", true, "exchange", exchangeJson(x, u), "seeds", seedsOf(x.get("senderId").getAsLong(), false, true)));
        } else if ((g = r.match("POST", SE + "/exchanges/(\\d+)/upgrade-step")) != null) {
            User u = registered(r);
            JsonObject x = exchange(g[0], u);
            JsonObject b = r.objBody();
            upgrade(x, u, b.has("step") ? b.get("step").getAsInt() : -1);
            r.json(200, obj("success", true, "exchange", exchangeJson(x, u)));
        } else if ((g = r.match("POST", SE + "/exchanges/(\\d+)/rating")) != null) {
            User u = registered(r);
            rate(exchange(g[0], u), u, r.objBody());
            r.json(200, obj("success", true));
        } else if ((g = r.match("POST", SE + "/exchanges/(\\d+)/edit")) != null) {
            User u = registered(r);
            JsonObject x = exchange(g[0], u);
            if (x.get("step").getAsInt() != 1 || x.get("receiverId").getAsLong() != u.id)
                throw new Fail(400, obj("success", false, "error", "Only the receiver may change a pending request."));
            JsonObject b = r.objBody();
            if (str(b, "offerSeedId") != null) {
                JsonObject offer = seeds.get(Long.parseLong(str(b, "offerSeedId")));
                if (offer == null || offer.has("deleted") || !offer.get("userId").equals(x.get("senderId")) || !offer.get("isAvailable").getAsBoolean())
                    throw new Fail(400, obj("success", false, "error", "Not an available seed of the requester."));
                x.add("offerSeedId", offer.get("id"));
                x.addProperty("gift", false);
            } else if (b.has("gift") && (b.get("gift").getAsString().equals("1") || b.get("gift").getAsString().equals("true"))) {
                x.add("offerSeedId", JsonNull.INSTANCE);
                x.addProperty("gift", true);
            } else {
                throw new Fail(400, obj("success", false, "error", "offerSeedId or gift is required."));
            }
            x.addProperty("updatedAt", StubServer.iso(new Date()));
            r.json(200, obj("success", true, "id", x.get("id")));
        } else {
            return false;
        }
        return true;
    }

    /** The seed-exchange profile in the form of GET /about-me's info, or JSON null when not registered. */
    static JsonElement info(User u) {
        if (u.profile == null) return JsonNull.INSTANCE;
        JsonObject o = u.profile.deepCopy();
        o.addProperty("country", countries.get(o.get("countryId").getAsLong()).get("name").getAsString());
        return o;
    }

    private static User registered(Req r) {
        User u = r.requireUser();
        if (u.profile == null) throw new Fail(403, obj("success", false, "error", "Not registered for the seed exchange."));
        return u;
    }

    private static JsonObject userJson(long userId) {
        User u = StubServer.users.get(userId);
        JsonObject p = u.profile;
        return obj("email", u.email, "seedInfo", obj("userId", u.id, "fullName", p.get("firstName").getAsString() + " " + p.get("lastName").getAsString(),
                "firstName", p.get("firstName"), "lastName", p.get("lastName"), "country", info(u).getAsJsonObject().get("country"),
                "street", p.get("street"), "zip", p.get("zip"), "phone", p.get("phone"), "createdAt", p.get("createdAt"),
                "image", p.has("imageUrl") ? p.get("imageUrl").getAsString() : "", "city", p.get("city")));
    }

    private static void fillSeed(JsonObject s, JsonObject b) {
        String name = str(b, "common_name"), plants = str(b, "plants"), date = str(b, "storage_date");
        if (name == null || name.trim().length() < 2) throw new Fail(400, obj("success", false, "error", "common_name is required."));
        if (plants == null || plants.trim().isEmpty()) throw new Fail(400, obj("success", false, "error", "plants is required."));
        try {
            LocalDate.parse(date == null ? "" : date);
        } catch (DateTimeParseException e) {
            throw new Fail(400, obj("success", false, "error", "storage_date must be yyyy-MM-dd."));
        }
        String germ = str(b, "germination"), perc = str(b, "percentage"), diff = str(b, "difficulty");
        if (germ != null && !germ.matches("[1-9]\\d*")) throw new Fail(400, obj("success", false, "error", "germination is a number of days."));
        if (perc != null && !perc.matches("\\d+(\\.\\d+)?")) throw new Fail(400, obj("success", false, "error", "percentage is a number."));
        if (diff != null && !diff.matches("[123]")) throw new Fail(400, obj("success", false, "error", "difficulty is 1, 2 or 3."));
        s.addProperty("commonName", name.trim());
        s.addProperty("latinName", str(b, "latin_name") == null ? "" : str(b, "latin_name"));
        s.addProperty("varietyName", str(b, "variety_name") == null ? "" : str(b, "variety_name"));
        s.add("germination", germ == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(germ));
        s.add("percentage", perc == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(String.valueOf(Math.min(100, Double.parseDouble(perc))).replaceAll("\\.0$", "")));
        s.addProperty("storageDate", date);
        s.addProperty("plants", plants.trim());
        s.add("difficulty", diff == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(diff));
        s.add("notes", str(b, "notes") == null ? JsonNull.INSTANCE : b.get("notes"));
        s.addProperty("willGift", b.has("willGift") && b.get("willGift").getAsBoolean());
    }

    private static JsonObject seedJson(JsonObject s, boolean withUser) {
        JsonObject o = s.deepCopy();
        o.remove("deleted");
        if (withUser) {
            o.add("user", userJson(s.get("userId").getAsLong()));
            JsonArray xs = new JsonArray();
            for (JsonObject x : exchanges.values())
                if (s.get("id").equals(x.get("seedId"))) xs.add(obj("id", x.get("id"), "step", x.get("step").getAsInt()));
            o.add("exchanges", xs);
        }
        return o;
    }

    private static JsonArray seedsOf(long userId, boolean withUser, boolean availableOnly) {
        JsonArray a = new JsonArray();
        for (JsonObject s : seeds.values())
            if (s.get("userId").getAsLong() == userId && !s.has("deleted") && (!availableOnly || s.get("isAvailable").getAsBoolean()))
                a.add(seedJson(s, withUser));
        return a;
    }

    private static JsonObject ownSeed(Req r, String id) {
        User u = registered(r);
        JsonObject s = seeds.get(Long.parseLong(id));
        if (s == null || s.has("deleted") || s.get("userId").getAsLong() != u.id) throw new Fail(404, obj("success", false, "error", "No such seed."));
        return s;
    }

    private static void requestExchange(Req r, User u) {
        JsonObject b = r.objBody();
        String id = str(b, "seed_id");
        JsonObject s = id != null && id.matches("\\d+") ? seeds.get(Long.parseLong(id)) : null;
        boolean gift = b.has("gift") && b.get("gift").getAsBoolean();
        if (s == null || s.has("deleted")) throw new Fail(404, obj("success", false, "error", "No such seed."));
        if (s.get("userId").getAsLong() == u.id) throw new Fail(400, obj("success", false, "error", "This is your own seed."));
        if (!s.get("isAvailable").getAsBoolean()) throw new Fail(400, obj("success", false, "error", "The seed is not available."));
        for (JsonObject x : exchanges.values())
            if (s.get("id").equals(x.get("seedId")) && x.get("step").getAsInt() < 3)
                throw new Fail(409, obj("success", false, "error", "The seed is already being exchanged."));
        if (gift && !s.get("willGift").getAsBoolean()) throw new Fail(400, obj("success", false, "error", "The seed is not offered as a gift."));
        if (!gift && seedsOf(u.id, false, true).size() == 0)
            throw new Fail(402, obj("success", false, "error", "You offer no available seed to exchange."));
        long xid = StubServer.nextId("exchange");
        exchanges.put(xid, obj("id", xid, "senderId", u.id, "receiverId", s.get("userId"), "seedId", s.get("id"), "offerSeedId", null,
                "gift", gift, "step", 1, "createdAt", StubServer.iso(new Date()), "updatedAt", null));
        r.json(200, obj("success", true, "id", xid));
    }

    private static boolean party(JsonObject x, User u) {
        return x.get("senderId").getAsLong() == u.id || x.get("receiverId").getAsLong() == u.id;
    }

    private static JsonObject exchange(String id, User u) {
        JsonObject x = exchanges.get(Long.parseLong(id));
        if (x == null || !party(x, u)) throw new Fail(404, obj("success", false, "error", "No such exchange."));
        return x;
    }

    private static JsonObject exchangeJson(JsonObject x, User u) {
        JsonObject o = x.deepCopy();
        int step = x.get("step").getAsInt();
        o.addProperty("is_mine", x.get("senderId").getAsLong() == u.id);
        o.addProperty("stepName", STEPS[step]);
        o.addProperty("status", STEPS[step]);
        o.addProperty("amount", 1);
        o.add("offerAmount", x.get("offerSeedId").isJsonNull() ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(1));
        o.add("seed", seedJson(seeds.get(x.get("seedId").getAsLong()), false));
        o.add("offerSeed", x.get("offerSeedId").isJsonNull() ? JsonNull.INSTANCE : seedJson(seeds.get(x.get("offerSeedId").getAsLong()), false));
        o.add("user", userJson(x.get("senderId").getAsLong()));
        o.add("receiver", userJson(x.get("receiverId").getAsLong()));
        JsonArray rs = new JsonArray();
        for (JsonObject rt : ratings)
            if (rt.get("exchangeId").equals(x.get("id")))
                rs.add(obj("stars", rt.get("stars"), "userId", rt.get("userId"), "ratedSeedId", rt.get("ratedSeedId")));
        o.add("ratings", rs);
        return o;
    }

    private static void upgrade(JsonObject x, User u, int to) {
        int from = x.get("step").getAsInt();
        boolean sender = x.get("senderId").getAsLong() == u.id, receiver = !sender;
        boolean ok;
        switch (to) {
            case 2: ok = receiver && from == 1 && (x.get("gift").getAsBoolean() || !x.get("offerSeedId").isJsonNull()); break;
            case 3: ok = receiver && from == 1; break;
            case 4: ok = from == 2; break;
            case 5: ok = sender && from == 1; break;
            case 6: ok = sender && from == 3; break;
            case 7: case 8: ok = from == 4 || from == 7 || from == 8; break;
            default: ok = false;
        }
        if (!ok) throw new Fail(400, obj("success", false, "error", "Step " + to + " is not allowed from step " + from + " for this user."));
        x.addProperty("step", to);
        x.addProperty("updatedAt", StubServer.iso(new Date()));
    }

    private static void rate(JsonObject x, User u, JsonObject b) {
        int step = x.get("step").getAsInt();
        if (step != 4 && step != 7 && step != 8) throw new Fail(400, obj("success", false, "error", "Only a completed exchange can be rated."));
        if (!b.has("user")) throw new Fail(400, obj("success", false, "error", "user rating is required."));
        boolean sender = x.get("senderId").getAsLong() == u.id;
        JsonElement receivedSeed = sender ? x.get("seedId") : x.get("offerSeedId");
        for (Iterator<JsonObject> it = ratings.iterator(); it.hasNext(); ) { // a new rating replaces the rater's previous one
            JsonObject rt = it.next();
            if (rt.get("exchangeId").equals(x.get("id")) && rt.get("raterId").getAsLong() == u.id) it.remove();
        }
        ratings.add(obj("exchangeId", x.get("id"), "raterId", u.id, "userId", u.id, "ratedSeedId", null, "stars", stars(b.get("user"))));
        if (b.has("seed") && !receivedSeed.isJsonNull())
            ratings.add(obj("exchangeId", x.get("id"), "raterId", u.id, "userId", u.id, "ratedSeedId", receivedSeed, "stars", stars(b.get("seed"))));
    }

    private static double stars(JsonElement e) {
        double v = e.getAsDouble();
        if (v < 0 || v > 5) throw new Fail(400, obj("success", false, "error", "Ratings are 0-5."));
        return v;
    }
}
