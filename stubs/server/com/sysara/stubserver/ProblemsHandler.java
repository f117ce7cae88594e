/*
 * Stand-in for the own backend's pests/diseases analysis and AI assistant endpoints.
 * Allowance: FREE_PER_YEAR questions of each kind per user and calendar year; nobody is pro.
 * An AI answer is derived from the question: the first paragraph of the app's own vegetable page
 * (src/main/assets/vegetable_info/content/en/*.html, read at request time) of a vegetable the question names,
 * and/or a short note on the gardening topics it contains. Vegetable ids of the wizard are resolved through
 * the app's list (src/main/java/com/sysara/vegetableinfo/ListItems.java) to those pages. A plant's Slovenian name
 * (language "si", as the app reads it) is the sl page's title or else the page's file name (the pages are named in Slovenian).
 * Stand-in-only: POST /api/stub/problem/{id}/diagnosis adds an expert's answer.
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

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.sysara.stubserver.AccountHandler.str;
import static com.sysara.stubserver.StubServer.obj;

class ProblemsHandler {

    static final int FREE_PER_YEAR = 3;

    private static final Map<Long, JsonObject> problems = new LinkedHashMap<>();
    private static final Map<Long, JsonObject> queries = new LinkedHashMap<>();
    private static final Map<Long, Long> owners = new LinkedHashMap<>(); // problem or query id (negated for queries) -> user
    private static final Map<String, StoredFile> files = new LinkedHashMap<>(); // "problemId/fileId"

    static void reset() {
        problems.clear();
        queries.clear();
        owners.clear();
        files.clear();
    }

    static boolean handle(Req r) {
        String[] g;
        if (r.is("GET", "/problem/eligibility")) {
            User u = r.requireUser();
            JsonObject o = eligibility(u, problems, 1, "submitted");
            o.add("problems", ownList(u, problems, 1));
            r.json(200, o);
        } else if (r.is("GET", "/problem")) {
            r.json(200, ownList(r.requireUser(), problems, 1));
        } else if (r.is("POST", "/problem")) {
            submitProblem(r, r.requireUser());
        } else if ((g = r.match("GET", "/problem/(\\d+)/file/(\\d+)")) != null) {
            StoredFile f = files.get(g[0] + "/" + g[1]);
            if (f == null) throw new Fail(404, "No such file.");
            r.send(200, f.contentType, f.bytes);
        } else if ((g = r.match("POST", "/stub/problem/(\\d+)/diagnosis")) != null) {
            JsonObject p = problems.get(Long.parseLong(g[0]));
            if (p == null) throw new Fail(404, "No such problem.");
            p.getAsJsonArray("diagnoses").add(diagnosis(r.objBody()));
            r.json(200, p);
        } else if (r.is("GET", "/ai/")) {
            User u = r.requireUser();
            JsonObject o = eligibility(u, queries, -1, "queryDate");
            o.add("queries", ownList(u, queries, -1));
            r.json(200, o);
        } else if (r.is("GET", "/ai/query")) {
            r.json(200, ownList(r.requireUser(), queries, -1));
        } else if (r.is("POST", "/ai/query/")) {
            User u = r.requireUser();
            String q = str(r.objBody(), "question");
            if (q == null || q.trim().isEmpty()) throw new Fail(400, obj("error", "Question is empty."));
            if (!eligibility(u, queries, -1, "queryDate").get("eligible").getAsBoolean())
                throw new Fail(403, obj("error", "No questions left this year."));
            long id = StubServer.nextId("aiQuery");
            String answer = answer(q.trim());
            JsonObject o = obj("id", id, "queryDate", StubServer.iso(new Date()), "question", q.trim(),
                    "answer", answer == null ? "I found no vegetable and no gardening topic in your question \"" + q.trim()
                            + "\". Please name the plant and what you want to know: sowing, watering, pests, diseases, soil or harvest." : answer,
                    "invalid", answer == null, "rating", null, "inappropriate", false);
            queries.put(id, o);
            owners.put(-id, u.id);
            r.json(200, o);
        } else if ((g = r.match("PUT", "/ai/query/(\\d+)")) != null) {
            User u = r.requireUser();
            long id = Long.parseLong(g[0]);
            JsonObject q = queries.get(id);
            if (q == null || owners.get(-id) != u.id) throw new Fail(404, "No such query.");
            JsonObject b = r.objBody();
            if (b.has("rating") && !b.get("rating").isJsonNull()) {
                int rating = b.get("rating").getAsInt();
                if (rating < 1 || rating > 5) throw new Fail(400, obj("error", "Rating is 1-5."));
                q.addProperty("rating", rating);
            }
            if (b.has("inappropriate") && !b.get("inappropriate").isJsonNull()) q.addProperty("inappropriate", b.get("inappropriate").getAsBoolean());
            r.json(200, q);
        } else {
            return false;
        }
        return true;
    }

    private static JsonObject eligibility(User u, Map<Long, JsonObject> items, int sign, String dateKey) {
        String year = String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR));
        int total = 0, thisYear = 0;
        for (Map.Entry<Long, JsonObject> e : items.entrySet()) {
            if (owners.get(sign * e.getKey()) != u.id) continue;
            total++;
            if (e.getValue().get(dateKey).getAsString().startsWith(year)) thisYear++;
        }
        return obj("eligible", thisYear < FREE_PER_YEAR, "pro", false, "currentYear", thisYear, "total", total, "allowance", FREE_PER_YEAR);
    }

    private static JsonArray ownList(User u, Map<Long, JsonObject> items, int sign) {
        JsonArray a = new JsonArray();
        for (Map.Entry<Long, JsonObject> e : items.entrySet()) if (owners.get(sign * e.getKey()) == u.id) a.add(e.getValue());
        return a;
    }

    private static void submitProblem(Req r, User u) {
        Map<String, Object> parts = r.multipart();
        if (!eligibility(u, problems, 1, "submitted").get("eligible").getAsBoolean())
            throw new Fail(403, obj("error", "No questions left this year."));
        String description = text(parts, "description"), plantId = text(parts, "plantId"), plantName = text(parts, "plantName");
        if (description == null) throw new Fail(400, obj("error", "description is required."));
        JsonElement plant = JsonNull.INSTANCE;
        if (plantId != null) {
            String[] item = listItems().get(plantId);
            if (item == null) throw new Fail(400, obj("error", "Unknown plantId " + plantId));
            JsonArray names = new JsonArray();
            String en = pageTitle("en", item[1]), sl = pageTitle("sl", item[1]);
            names.add(obj("language", "en", "name", en != null ? en : item[0]));
            names.add(obj("language", "si", "name", sl != null ? sl
                    : item[1].substring(0, 1).toUpperCase(Locale.ROOT) + item[1].substring(1, item[1].indexOf('.'))));
            plant = obj("id", Long.parseLong(plantId), "description", names);
            plantName = en != null ? en : item[0];
        }
        if (plantName == null) throw new Fail(400, obj("error", "plantId or plantName is required."));
        // Files: plantpartfile-<part>-<n>; parts 1-6 are plant organs, 7 whole plant, 8 surroundings, 9 other.
        Map<Integer, List<StoredFile>> byPart = new TreeMap<>();
        for (Map.Entry<String, Object> e : parts.entrySet()) {
            Matcher m = Pattern.compile("plantpartfile-(\\d+)-\\d+").matcher(e.getKey());
            if (!m.matches() || !(e.getValue() instanceof StoredFile)) continue;
            int part = Integer.parseInt(m.group(1));
            if (part < 1 || part > 9) throw new Fail(400, obj("error", "Unknown plant part " + part));
            if (!byPart.containsKey(part)) byPart.put(part, new ArrayList<StoredFile>());
            byPart.get(part).add((StoredFile) e.getValue());
        }
        if (!byPart.containsKey(7) || !byPart.containsKey(8))
            throw new Fail(400, obj("error", "Photos of the whole plant and of its surroundings are required."));
        long id = StubServer.nextId("problem"), fileNo = 0;
        Map<Integer, List<Long>> fileIds = new TreeMap<>();
        for (Map.Entry<Integer, List<StoredFile>> e : byPart.entrySet()) {
            fileIds.put(e.getKey(), new ArrayList<Long>());
            for (StoredFile f : e.getValue()) {
                files.put(id + "/" + (++fileNo), f);
                fileIds.get(e.getKey()).add(fileNo);
            }
        }
        JsonArray own = new JsonArray(), plantParts = new JsonArray();
        for (Map.Entry<Integer, List<Long>> e : fileIds.entrySet())
            if (e.getKey() >= 7) for (Long f : e.getValue()) own.add(obj("id", f, "type", e.getKey()));
        for (String p : ids(text(parts, "plantParts"))) {
            List<Long> fs = fileIds.get(Integer.parseInt(p));
            if (fs == null) plantParts.add(obj("plantPart", obj("id", Integer.parseInt(p)), "file", null));
            else for (Long f : fs) plantParts.add(obj("plantPart", obj("id", Integer.parseInt(p)), "file", obj("id", f)));
        }
        JsonArray weather = new JsonArray();
        for (String w : ids(text(parts, "weather"))) weather.add(Integer.parseInt(w));
        String garden = text(parts, "garden_id");
        String gardenName = garden != null && garden.matches("\\d+") ? AccountHandler.gardenName(u.id, Long.parseLong(garden)) : null;
        JsonObject p = obj("id", id, "plantName", plantName, "plant", plant, "files", own, "problemPlantPart", plantParts,
                "gardenPlan", gardenName == null ? "" : gardenName, "weather", weather, "description", description,
                "actions", text(parts, "actions") == null ? "" : text(parts, "actions"), "submitted", StubServer.iso(new Date()),
                "diagnoses", new JsonArray());
        problems.put(id, p);
        owners.put(id, u.id);
        r.json(200, p);
    }

    private static JsonObject diagnosis(JsonObject b) {
        String freetext = str(b, "freetext");
        if (freetext == null) throw new Fail(400, "freetext is required.");
        int phase = b.has("phase") ? b.get("phase").getAsInt() : 1, confidence = b.has("confidence") ? b.get("confidence").getAsInt() : 1;
        if (phase < 1 || phase > 3 || confidence < 1 || confidence > 3) throw new Fail(400, "phase and confidence are 1-3.");
        JsonObject a = b.has("author") && b.get("author").isJsonObject() ? b.getAsJsonObject("author") : new JsonObject();
        String title = str(a, "title");
        JsonObject author = obj("firstname", str(a, "firstname") == null ? "Expert" : str(a, "firstname"), "title", title, "partner", null);
        if (title != null) {
            long partnerId = a.has("partnerId") ? a.get("partnerId").getAsLong() : -1;
            String legalName = PartnersHandler.partnerName(partnerId);
            if (legalName == null) throw new Fail(400, "author.partnerId must name a partner when a title is given.");
            author.add("partner", obj("legalName", legalName, "id", partnerId));
        }
        return obj("id", StubServer.nextId("diagnosis"), "freetext", freetext,
                "suggestedProduct", str(b, "suggestedProduct") == null ? "" : str(b, "suggestedProduct"),
                "suggestedProductUrl", str(b, "suggestedProductUrl"), "summary", str(b, "summary"),
                "pestDisease", b.has("pestDisease") ? b.get("pestDisease") : null,
                "envElement", b.has("envElement") ? b.get("envElement") : null,
                "envProblem", str(b, "envProblem") == null ? null : obj("type", str(b, "envProblem")),
                "author", author, "phase", phase, "confidence", confidence, "submitted", StubServer.iso(new Date()));
    }

    private static String text(Map<String, Object> parts, String k) {
        Object v = parts.get(k);
        return v instanceof String && !((String) v).trim().isEmpty() ? ((String) v).trim() : null;
    }

    private static List<String> ids(String csv) {
        List<String> out = new ArrayList<>();
        if (csv != null) for (String s : csv.split(",")) if (s.trim().matches("\\d+")) out.add(s.trim());
        return out;
    }

    // ---- the app's vegetable list and pages

    /** Vegetable id -> {name from the string resource, page file} of ListItems.java. */
    private static Map<String, String[]> listItems() {
        Map<String, String[]> out = new LinkedHashMap<>();
        Matcher m = Pattern.compile("new ListItem\\((\\d+), [^,]+, R\\.string\\.(\\w+?)(?:_title)?, \"[^\"]*\", [^,]+, \"%s/([\\w.-]+)\"\\)")
                .matcher(read(new File(StubServer.projectDir, "src/main/java/com/sysara/vegetableinfo/ListItems.java")));
        while (m.find()) if (!out.containsKey(m.group(1))) out.put(m.group(1), new String[] {m.group(2).replace('_', ' '), m.group(3)});
        return out;
    }

    private static String pageTitle(String lang, String file) {
        String html = read(new File(StubServer.projectDir, "src/main/assets/vegetable_info/content/" + lang + "/" + file));
        Matcher m = Pattern.compile("(?is)<h1[^>]*>(.*?)</h1>|<title[^>]*>(.*?)</title>").matcher(html);
        return m.find() ? plain(m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static final String[][] TOPICS = {
            {"watering", "water|irrigat|drought|dry|moist", "Water in the morning, at the foot of the plant, rather seldom and thoroughly than a little every day."},
            {"sowing", "sow|seed|germinat|transplant|planting", "Sow into warm, fine soil at a depth of about two to three times the seed's size and keep it evenly moist until it sprouts."},
            {"pests", "pest|aphid|slug|snail|insect|bug|caterpillar|beetle|mite", "Check the undersides of leaves often, remove pests by hand early and encourage their natural enemies."},
            {"diseases", "disease|mould|mold|mildew|rot|blight|fung|spots", "Remove affected leaves, keep foliage dry and rotate crops so that diseases do not build up in the soil."},
            {"soil and fertilizing", "soil|compost|fertili|manure|mulch", "Loose soil rich in compost feeds most vegetables; mulch keeps it moist and alive."},
            {"harvest", "harvest|pick|ripe|store", "Harvest in the cool morning hours and store only healthy, undamaged produce."}};

    /** The answer to a question, or null when it names neither a vegetable nor a topic. */
    static String answer(String question) {
        String q = question.toLowerCase(Locale.ROOT);
        StringBuilder out = new StringBuilder();
        String best = null, bestFile = null;
        Map<String, String> names = new LinkedHashMap<>(); // lower-case name -> page file
        for (String[] item : listItems().values()) names.put(item[0].toLowerCase(Locale.ROOT), item[1]);
        File[] pages = new File(StubServer.projectDir, "src/main/assets/vegetable_info/content/en").listFiles();
        if (pages != null) for (File f : pages) {
            String t = pageTitle("en", f.getName());
            if (t != null) names.put(t.toLowerCase(Locale.ROOT), f.getName());
        }
        for (Map.Entry<String, String> e : names.entrySet())
            if (e.getKey().length() > 2 && q.matches("(?s).*\\b" + Pattern.quote(e.getKey()) + ".*") && (best == null || e.getKey().length() > best.length())) {
                best = e.getKey();
                bestFile = e.getValue();
            }
        if (best != null) {
            String html = read(new File(StubServer.projectDir, "src/main/assets/vegetable_info/content/en/" + bestFile));
            Matcher p = Pattern.compile("(?is)<p[^>]*>(.*?)</p>").matcher(html);
            String title = pageTitle("en", bestFile);
            String para = p.find() ? plain(p.group(1)) : "";
            if (!para.isEmpty()) out.append("<b>").append(title != null ? title : best).append("</b>: ").append(para);
        }
        List<String> topics = new ArrayList<>();
        for (String[] t : TOPICS)
            if (Pattern.compile("\\b(" + t[1] + ")").matcher(q).find()) {
                topics.add(t[0]);
                out.append(out.length() > 0 ? "<br/>" : "").append(t[2]);
            }
        if (!topics.isEmpty()) out.insert(0, "Your question is about " + String.join(" and ", topics) + ". ");
        return out.length() == 0 ? null : out.toString();
    }

    private static String plain(String html) {
        return html.replaceAll("(?s)<[^>]+>", "").replace("&nbsp;", " ").replace("&amp;", "&").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&quot;", "\"").replaceAll("\\s+", " ").trim();
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
