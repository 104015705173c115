/*
 * Answers the app's HTTP calls from an in-memory JSON tree loaded from seed.json. handle parses
 * query, form or multipart parameters, logs /api/ requests, and route passes the name after /api/
 * to a handler that reads and changes db. A handler refuses by throwing Fail, which handle turns
 * into an error answer with status 200; any other runtime exception gives an empty object with
 * status 500. Most changes call touch so that later ts-filtered downloads pick the item up again.
 * handle, start and reset all lock the instance, so requests and resets never interleave.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which is not here: a small HTTP server on loopback that answers
 * every path the app asks under url_base (and the song-info URL) with real logic over seed.json.
 * Each change moves a logical clock; items carry the clock value of their last change in "_ts", so
 * an answer holds only what changed after the asked ts. Keys starting with "_" never leave the
 * server. Test code only: run by the tests through Host.
 */
public class BackendStandIn {
    private static final Gson GSON = new Gson();
    /** Object types of comments, likes and pushes mapped to the seed's item lists. */
    private static final Map<String, String> LISTS = new HashMap<>();
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAGAAAABACAIAAABqVuVZAAAAaUlEQVR42u3QMQ0AAAgDsPlEE36QhwNujiZV0FQPhygQJEiQIEGCBAlC"
            + "kCBBggQJEiQIQYIECRIkSJAgBAkSJEiQIEGCBCFIkCBBggQJEoQgQYIECRIkSBCCBAkSJEiQIEGCECRIkKB/FiG2AkodeTeYAAAAAElFTkSuQmCC");

    static {
        String[] pairs = {"NEWS", "news", "EVENT", "events", "PLACE", "places", "PERSON", "people",
                "COMPANY", "companies", "OBIT", "obits", "POLL", "polls", "BUDGETPROJECT", "budgetProjects",
                "REPORT", "reports", "RADIO", "radio", "TEXT", "texts", "OFFER", "offers",
                "COUPON", "coupons", "FILE", "files"};
        for (int i = 0; i < pairs.length; i += 2) LISTS.put(pairs[i], pairs[i + 1]);
    }

    /** One request as received: its path and its query, form or multipart parameters. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return path + " " + params;
        }
    }

    /** Thrown by a handler to answer {"error":true,"msg":...}. */
    private static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    private HttpServer server;
    private JsonObject db;
    private long clock;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    public synchronized void start(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Back to the seed: data, clock, uploads and the request log. */
    public synchronized void reset() {
        db = JsonParser.parseReader(new InputStreamReader(
                BackendStandIn.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        clock = db.get("ts").getAsLong();
        requests.clear();
        uploads.clear();
    }

    /** The log of requests received since the last reset, oldest first. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The live data (the seed plus every change since), for tests that check what was stored. */
    public synchronized JsonObject data() {
        return db;
    }

    /** /api/X answers X; /media/X answers an uploaded file or a solid 96x64 PNG. Only /api/ is logged. */
    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        int code = 200;
        if (path.startsWith("/api/")) {
            Map<String, String> p = params(ex);
            requests.add(new Request(path, p));
            JsonObject r;
            try {
                r = route(path.substring(5), p);
            } catch (Fail f) {
                r = new JsonObject();
                r.addProperty("error", true);
                r.addProperty("msg", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = new JsonObject();
                code = 500;
            }
            out = GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else if (path.startsWith("/media/")) {
            out = uploads.getOrDefault(path.substring(7), PNG);
        } else {
            out = new byte[0];
            code = 404;
        }
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject route(String name, Map<String, String> p) {
        switch (name) {
            case "user_sign_in": return signIn(p);
            case "user_register": return register(p);
            case "user_get": return profile(user(p));
            case "user_profile_update": return updateProfile(p);
            case "user_profile_delete": return deleteProfile(p);
            case "user_password_reset": return resetPassword(p);
            case "fcm_register": return fcmRegister(p);
            case "get_modules": return modules(p);
            case "get_module_or_category_contents": return contents(p);
            case "get_comments": return comments(p);
            case "add_comment": return addComment(p);
            case "remove_comment": return removeComment(p);
            case "like_comment": return likeComment(p);
            case "report_comment": return reportComment(p);
            case "like_content": return likeContent(p);
            case "get_poll_results": return pollResults(p);
            case "send_poll_answers": return pollAnswers(p);
            case "get_completed_polls": return ids(user(p), "_polls");
            case "send_budget_vote": return budgetVote(p);
            case "get_veted_budget_projects": return ids(user(p), "_voted");
            case "send_coupon": return coupon(p);
            case "send_lead": return lead(p);
            case "send_view_offer": return viewOffer(p);
            case "create_report": return createReport(p);
            case "get_rss": return rss(p);
            case "song_info": return songInfo(p);
            default: throw new Fail("Unknown path " + name);
        }
    }

    // ---- users and tokens ----

    private JsonObject signIn(Map<String, String> p) {
        JsonObject u = userByEmail(p.get("email"));
        if (u == null || !u.get("_password").getAsString().equals(p.get("password"))) {
            throw new Fail("Wrong email or password");
        }
        String token = UUID.randomUUID().toString();
        u.getAsJsonArray("_tokens").add(token);
        JsonObject r = profile(u);
        r.addProperty("token", token);
        r.addProperty("userId", u.get("id").getAsLong());
        return r;
    }

    private JsonObject register(Map<String, String> p) {
        String email = p.get("email");
        if (empty(email) || empty(p.get("password"))) throw new Fail("Email and password are required");
        if (userByEmail(email) != null) throw new Fail("This email is already registered");
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId(db.getAsJsonArray("users")));
        u.addProperty("_password", p.get("password"));
        u.add("_tokens", new JsonArray());
        setProfile(u, p);
        db.getAsJsonArray("users").add(u);
        return ok();
    }

    private JsonObject updateProfile(Map<String, String> p) {
        JsonObject u = user(p);
        String email = p.get("email");
        JsonObject other = userByEmail(email);
        if (other != null && other != u) throw new Fail("This email is already registered");
        if (!empty(p.get("pesel")) && !p.get("pesel").matches("\\d{11}")) throw new Fail("Wrong PESEL");
        if (!empty(p.get("password"))) u.addProperty("_password", p.get("password"));
        setProfile(u, p);
        return profile(u);
    }

    private JsonObject deleteProfile(Map<String, String> p) {
        db.getAsJsonArray("users").remove(user(p));
        return ok();
    }

    /** Counts the reset (the mail with a new-password link is not sent here). */
    private JsonObject resetPassword(Map<String, String> p) {
        JsonObject u = userByEmail(p.get("email"));
        if (u == null) throw new Fail("No account with this email");
        add(u, "_resets", 1);
        return ok();
    }

    private JsonObject fcmRegister(Map<String, String> p) {
        user(p).addProperty("_fcm", p.get("fcm_id"));
        return ok();
    }

    /** Profile fields are stored under the app's field names; the form sends the same names. */
    private static void setProfile(JsonObject u, Map<String, String> p) {
        for (String k : new String[]{"email", "name", "surname", "nick", "birth", "city", "district",
                "phone", "pesel", "sex"}) {
            if (p.containsKey(k)) u.addProperty(k, p.get(k));
        }
        u.addProperty("allowCommunication", "true".equals(p.get("allow_communication")));
    }

    private JsonObject profile(JsonObject u) {
        JsonObject r = pub(u);
        r.addProperty("error", false);
        return r;
    }

    /** The user whose token the request carries; fails when it is missing or unknown. */
    private JsonObject user(Map<String, String> p) {
        JsonElement id = userIdOrNull(p.get("token"));
        if (id == null) throw new Fail("Please sign in");
        return find(db.getAsJsonArray("users"), id.getAsLong());
    }

    /** The id of the user with this token, or null. */
    private JsonElement userIdOrNull(String token) {
        for (JsonElement e : db.getAsJsonArray("users")) {
            for (JsonElement t : e.getAsJsonObject().getAsJsonArray("_tokens")) {
                if (t.getAsString().equals(token)) return e.getAsJsonObject().get("id");
            }
        }
        return null;
    }

    private JsonObject userByEmail(String email) {
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has("email") && u.get("email").getAsString().equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    // ---- contents ----

    private JsonObject modules(Map<String, String> p) {
        JsonObject r = ok();
        r.add("modules", changed(db.getAsJsonArray("modules"), num(p, "ts"), null, 0));
        r.addProperty("ts", clock);
        return r;
    }

    /**
     * Items of every kind under the asked category (cat_id), else the module, changed after ts;
     * coupons that the signed-in user has realised are left out.
     */
    private JsonObject contents(Map<String, String> p) {
        long cat = num(p, "cat_id");
        JsonElement userId = userIdOrNull(p.get("token"));
        JsonObject r = ok();
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("items").entrySet()) {
            JsonArray items = new JsonArray();
            for (JsonElement i : e.getValue().getAsJsonArray()) {
                JsonObject o = i.getAsJsonObject();
                if (userId == null || !o.has("_used") || !o.getAsJsonArray("_used").contains(userId)) items.add(o);
            }
            JsonArray a = changed(items, num(p, "ts"),
                    cat > 0 ? "_cat" : "_module", cat > 0 ? cat : num(p, "module_id"));
            if (a.size() > 0) r.add(e.getKey(), a);
        }
        r.addProperty("ts", clock);
        return r;
    }

    private JsonObject rss(Map<String, String> p) {
        JsonObject r = ok();
        r.add("rssnews", changed(db.getAsJsonArray("rssnews"), -1, "_cat", num(p, "cat_id")));
        return r;
    }

    /**
     * The public copies of the items whose key equals or (an array) holds value, or all when key is
     * null, changed after ts.
     */
    private static JsonArray changed(JsonArray items, long ts, String key, long value) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            JsonElement k = key == null ? null : o.get(key);
            boolean in = k == null ? key == null
                    : k.isJsonArray() ? k.getAsJsonArray().contains(new JsonPrimitive(value)) : k.getAsLong() == value;
            if (in && ts(o) > ts) a.add(pub(o));
        }
        return a;
    }

    private static long ts(JsonObject o) {
        return o.has("_ts") ? o.get("_ts").getAsLong() : 1;
    }

    /** Marks the object changed now, so the next ts-based download carries it again. */
    private void touch(JsonObject o) {
        o.addProperty("_ts", ++clock);
    }

    private JsonObject item(String type, long id) {
        String list = LISTS.get(type);
        JsonObject o = list == null ? null : find(db.getAsJsonObject("items").getAsJsonArray(list), id);
        if (o == null) throw new Fail("No such object");
        return o;
    }

    // ---- comments and likes ----

    private JsonObject comments(Map<String, String> p) {
        long id = num(p, "id");
        String type = p.get("type");
        JsonArray a = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("_obj").getAsLong() == id && c.get("_type").getAsString().equals(type) && ts(c) > num(p, "ts")) {
                a.add(pub(c));
            }
        }
        JsonObject r = ok();
        r.add("comments", a);
        r.addProperty("ts", clock);
        return r;
    }

    private JsonObject addComment(Map<String, String> p) {
        JsonObject u = user(p);
        JsonObject o = item(p.get("type"), num(p, "id"));
        if (empty(p.get("comment"))) throw new Fail("The comment is empty");
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId(db.getAsJsonArray("comments")));
        c.addProperty("userId", u.get("id").getAsLong());
        c.addProperty("author", empty(p.get("author")) ? u.get("name").getAsString() : p.get("author"));
        c.addProperty("comment", p.get("comment"));
        c.addProperty("createdAt", System.currentTimeMillis() / 1000);
        c.addProperty("likes", 0);
        c.addProperty("dislikes", 0);
        c.addProperty("_obj", num(p, "id"));
        c.addProperty("_type", p.get("type"));
        touch(c);
        db.getAsJsonArray("comments").add(c);
        countComment(c, 1);
        return commentAnswer(c);
    }

    private JsonObject removeComment(Map<String, String> p) {
        JsonObject u = user(p);
        JsonObject c = comment(p);
        if (c.get("userId").getAsLong() != u.get("id").getAsLong()) {
            throw new Fail("Only your own comment can be removed");
        }
        db.getAsJsonArray("comments").remove(c);
        countComment(c, -1);
        return ok();
    }

    private JsonObject likeComment(Map<String, String> p) {
        JsonObject c = comment(p);
        vote(c, user(p), "true".equals(p.get("like")));
        return commentAnswer(c);
    }

    /** A comment reported by three users is hidden: it answers reported "3" and leaves the thread. */
    private JsonObject reportComment(Map<String, String> p) {
        JsonObject u = user(p);
        JsonObject c = comment(p);
        if (!c.has("_reports")) c.add("_reports", new JsonArray());
        JsonArray reports = c.getAsJsonArray("_reports");
        if (!reports.contains(u.get("id"))) reports.add(u.get("id"));
        JsonObject r = ok();
        if (reports.size() >= 3) {
            db.getAsJsonArray("comments").remove(c);
            countComment(c, -1);
            r.addProperty("reported", "3");
        } else {
            r.addProperty("reported", "1");
        }
        return r;
    }

    private JsonObject likeContent(Map<String, String> p) {
        JsonObject u = user(p);
        JsonObject o = item(p.get("type"), num(p, "id"));
        vote(o, u, "true".equals(p.get("like")));
        JsonObject r = ok();
        r.add("likes", o.get("likes"));
        r.add("dislikes", o.get("dislikes"));
        return r;
    }

    /** One vote per user: a new vote counts, a changed one moves from likes to dislikes or back. */
    private void vote(JsonObject o, JsonObject u, boolean like) {
        if (!o.has("_votes")) o.add("_votes", new JsonObject());
        JsonObject votes = o.getAsJsonObject("_votes");
        String key = u.get("id").getAsString();
        JsonElement old = votes.get(key);
        if (old != null && old.getAsBoolean() == like) return;
        if (old != null) add(o, like ? "dislikes" : "likes", -1);
        add(o, like ? "likes" : "dislikes", 1);
        votes.addProperty(key, like);
        touch(o);
    }

    private JsonObject comment(Map<String, String> p) {
        JsonObject c = find(db.getAsJsonArray("comments"), num(p, "id"));
        if (c == null) throw new Fail("No such comment");
        return c;
    }

    private void countComment(JsonObject c, int delta) {
        JsonObject o = item(c.get("_type").getAsString(), c.get("_obj").getAsLong());
        add(o, "comments", delta);
        touch(o);
    }

    private JsonObject commentAnswer(JsonObject c) {
        JsonObject r = ok();
        r.add("comment", pub(c));
        r.addProperty("ts", clock);
        return r;
    }

    // ---- polls and budgets ----

    private JsonObject pollResults(Map<String, String> p) {
        JsonObject r = ok();
        r.add("answers", item("POLL", num(p, "poll_id")).get("questions"));
        return r;
    }

    /** answers is Gson JSON mapping question id to the chosen answer id, e.g. {"11":112}. */
    private JsonObject pollAnswers(Map<String, String> p) {
        JsonObject u = user(p);
        JsonObject poll = item("POLL", num(p, "poll_id"));
        if (!poll.get("active").getAsBoolean()) throw new Fail("The poll is closed");
        if (!u.has("_polls")) u.add("_polls", new JsonArray());
        if (u.getAsJsonArray("_polls").contains(poll.get("id"))) throw new Fail("You have already filled this poll");
        JsonObject answers = JsonParser.parseString(p.get("answers")).getAsJsonObject();
        JsonArray questions = poll.getAsJsonArray("questions");
        if (answers.size() != questions.size()) throw new Fail("Please answer every question");
        for (JsonElement q : questions) {
            JsonElement chosen = answers.get(q.getAsJsonObject().get("id").getAsString());
            JsonObject a = chosen == null ? null : find(q.getAsJsonObject().getAsJsonArray("answers"), chosen.getAsLong());
            if (a == null) throw new Fail("Please answer every question");
            add(a, "votes", 1);
        }
        u.getAsJsonArray("_polls").add(poll.get("id"));
        touch(poll);
        return ok();
    }

    /** Needs an open budget, one of its projects, a pesel in the profile and no earlier vote in it. */
    private JsonObject budgetVote(Map<String, String> p) {
        JsonObject u = user(p);
        JsonObject items = db.getAsJsonObject("items");
        JsonObject budget = find(items.getAsJsonArray("budgets"), num(p, "budget_id"));
        JsonObject project = find(items.getAsJsonArray("budgetProjects"), num(p, "project_id"));
        if (budget == null || project == null || project.get("budgetId").getAsLong() != budget.get("id").getAsLong()) {
            throw new Fail("No such project");
        }
        if (budget.get("status").getAsInt() != 0) throw new Fail("The voting is closed");
        if (!u.has("pesel") || empty(u.get("pesel").getAsString())) throw new Fail("Please add your PESEL to the profile");
        if (!u.has("_voted")) u.add("_voted", new JsonArray());
        for (JsonElement v : u.getAsJsonArray("_voted")) {
            JsonObject voted = find(items.getAsJsonArray("budgetProjects"), v.getAsLong());
            if (voted.get("budgetId").equals(budget.get("id"))) throw new Fail("You have already voted in this budget");
        }
        u.getAsJsonArray("_voted").add(project.get("id"));
        add(project, "votes", 1);
        touch(project);
        return ok();
    }

    private static JsonObject ids(JsonObject u, String key) {
        JsonObject r = ok();
        r.add("data", u.has(key) ? u.get(key) : new JsonArray());
        return r;
    }

    // ---- coupons, offers, reports ----

    private JsonObject coupon(Map<String, String> p) {
        JsonObject u = user(p);
        JsonObject c = item("COUPON", num(p, "id"));
        if (!c.get("_pin").getAsString().equals(p.get("pin"))) throw new Fail("Wrong PIN");
        if (!c.has("_used")) c.add("_used", new JsonArray());
        if (c.getAsJsonArray("_used").contains(u.get("id"))) throw new Fail("This coupon has already been used");
        c.getAsJsonArray("_used").add(u.get("id"));
        return ok();
    }

    private JsonObject lead(Map<String, String> p) {
        JsonObject o = item("OFFER", num(p, "id"));
        if (empty(p.get("name")) || empty(p.get("email")) && empty(p.get("phone"))) {
            throw new Fail("Please give your name and an email or phone");
        }
        if (!o.has("_leads")) o.add("_leads", new JsonArray());
        o.getAsJsonArray("_leads").add(GSON.toJsonTree(p));
        return ok();
    }

    private JsonObject viewOffer(Map<String, String> p) {
        add(item("OFFER", num(p, "id")), "_views", 1);
        return ok();
    }

    /** The multipart upload: a new unanswered report in the module, its photo served under /media/. */
    private JsonObject createReport(Map<String, String> p) {
        JsonObject u = user(p);
        String file = p.get("file");
        if (empty(p.get("name")) || empty(p.get("descr")) || file == null) {
            throw new Fail("Please give a name, a description and a photo");
        }
        JsonArray reports = db.getAsJsonObject("items").getAsJsonArray("reports");
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId(reports));
        r.addProperty("name", p.get("name"));
        r.addProperty("author", u.get("name").getAsString());
        r.addProperty("photo", "http://localhost:" + server.getAddress().getPort() + "/media/" + file);
        r.addProperty("descr", p.get("descr"));
        r.addProperty("createdAt", System.currentTimeMillis() / 1000);
        r.addProperty("status", 0);
        r.addProperty("_addr", p.get("address"));
        r.addProperty("_module", num(p, "module_id"));
        touch(r);
        reports.add(r);
        return ok();
    }

    // ---- radio ----

    /** The song playing now: the station's playlist runs in a loop from the epoch. */
    private JsonObject songInfo(Map<String, String> p) {
        JsonArray list = db.getAsJsonObject("playlists").getAsJsonArray(p.get("radio"));
        if (list == null) throw new Fail("No such station");
        long total = 0;
        for (JsonElement e : list) total += e.getAsJsonObject().get("_seconds").getAsLong();
        long now = System.currentTimeMillis() / 1000;
        long end = now - now % total;
        for (JsonElement e : list) {
            JsonObject song = e.getAsJsonObject();
            end += song.get("_seconds").getAsLong();
            if (end > now) {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                JsonObject r = pub(song);
                r.addProperty("end_at", f.format(new Date(end * 1000)));
                return r;
            }
        }
        throw new IllegalStateException();
    }

    // ---- helpers ----

    private static JsonObject find(JsonArray a, long id) {
        for (JsonElement e : a) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static void add(JsonObject o, String key, int delta) {
        o.addProperty(key, (o.has(key) ? o.get(key).getAsInt() : 0) + delta);
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("error", false);
        return r;
    }

    /** A copy without the server's own "_" keys, as the app gets it. */
    private static JsonObject pub(JsonObject o) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) r.add(e.getKey(), e.getValue());
        }
        return r;
    }

    private static long nextId(JsonArray a) {
        long max = 0;
        for (JsonElement e : a) max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        return max + 1;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static long num(Map<String, String> p, String key) {
        String v = p.get(key);
        return empty(v) ? 0 : Long.parseLong(v);
    }

    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/form-data")) {
            multipart(body, ct.substring(ct.indexOf("boundary=") + 9), p);
        } else {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (empty(s)) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts become params; a file part becomes param name -> file name, its bytes an upload. */
    private void multipart(byte[] body, String boundary, Map<String, String> p) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            String name = between(headers, "name=\"");
            String file = between(headers, "filename=\"");
            if (file != null) {
                p.put(name, file);
                uploads.put(file, value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String start) {
        int i = s.indexOf(start);
        return i < 0 ? null : s.substring(i + start.length(), s.indexOf('"', i + start.length()));
    }
}
