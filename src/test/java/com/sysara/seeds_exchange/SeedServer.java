package com.sysara.seeds_exchange;

import com.sysara.diseasesanalysis.FeatureTestHost;

import org.json.JSONObject;

/** The other side of an exchange: calls the stand-in server's endpoints directly, as a second user's device would. */
final class SeedServer {
    static final String PASSWORD = FeatureTestHost.PASSWORD;

    private SeedServer() {}

    /** A confirmed user, registered for the seed exchange when {@code se}; returns the user id. */
    static long user(String email, boolean se) throws Exception {
        long id = Long.parseLong(call("POST", "/user/register", null, "{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}"));
        call("POST", "/user/resend-confirmation/" + id, null, null);
        if (se) {
            call("POST", "/seed-exchange/register", email, new JSONObject().put("email", email).put("first_name", email.substring(0, email.indexOf('@')))
                    .put("last_name", "Gardener").put("phone", "041555666").put("street", "Vrtna 1").put("city", "Ljubljana")
                    .put("zip", "1000").put("countryId", 2).toString()); // Slovenia
        }
        return id;
    }

    /** A seed offered by {@code email}; returns its id. */
    static String seed(String email, String name, boolean willGift) throws Exception {
        JSONObject body = new JSONObject().put("common_name", name).put("variety_name", "Early").put("storage_date", "2023-09-01")
                .put("plants", "5").put("difficulty", "1").put("germination", "7").put("willGift", willGift);
        Thread.sleep(2); // distinct createdAt times, which the date order compares
        return json("POST", "/seed-exchange/seeds/create", email, body.toString()).getJSONObject("seed").getString("id");
    }

    static void available(String email, String seedId, boolean available) throws Exception {
        call("POST", "/seed-exchange/seeds/" + seedId + "/availability/toggle", email, "{\"checked\":" + available + "}");
    }

    /** {@code email} asks for the seed (as its app does); returns the new exchange's id. */
    static String request(String email, String seedId, boolean gift) throws Exception {
        return json("POST", "/seed-exchange/exchanges/request", email, new JSONObject().put("seed_id", seedId).put("gift", gift).toString()).getString("id");
    }

    static void step(String email, String exchangeId, int step) throws Exception {
        call("POST", "/seed-exchange/exchanges/" + exchangeId + "/upgrade-step", email, "{\"step\":" + step + "}");
    }

    /** The exchange as {@code email} sees it. */
    static JSONObject exchange(String email, String exchangeId) throws Exception {
        return json("GET", "/seed-exchange/exchanges/" + exchangeId, email, null).getJSONObject("exchange");
    }

    static JSONObject json(String method, String path, String email, String body) throws Exception {
        return new JSONObject(call(method, path, email, body));
    }

    static String call(String method, String path, String email, String body) throws Exception {
        return FeatureTestHost.call(method, path, email, body);
    }
}
