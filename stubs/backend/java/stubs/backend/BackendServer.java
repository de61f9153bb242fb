/*
 * Stand-in for the app's HTTP backend (not part of the app): a small in-memory store served on
 * 127.0.0.1 through com.sun.net.httpserver, for the launcher and the tests.
 *
 * Paths map to collections (PathMap): "/weibo/api/v1/weibos" is a collection and
 * ".../weibos/{id}" one item of it; "name/{id}" pairs in front of a collection become field
 * filters, so "/weibo/api/v1/users/5/weibos" is the collection "/weibo/api/v1/weibos" restricted
 * to userid=5 (and a POST there sets userid=5). POST adds an item with a new id (201), GET lists
 * the items filtered by the query keys that name their fields (newest first, paged by
 * pageno/pagesize or limit, total in the "count" header), GET/PUT/PATCH/DELETE on {id} read,
 * merge (201) or remove an item, HEAD answers the count. Errors are non-2xx with
 * {"errorno":..,"errormsg":..}. A few paths carry a rule where the app reads the effect of one
 * call through another (login and token, verify codes, settings, upload token): see Rules.
 * All data comes from what a run posts or from the seed file given to start()/main.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BackendServer {
    static final String USERS = "/user/api/v1/users";
    static final String SETTINGS = "/user/api/v1/settings";
    /** Query keys that page or shape a list instead of naming a field. */
    static final Set<String> NOT_FILTERS = new HashSet<>(Arrays.asList(
            "pageno", "pagesize", "limit", "key", "vague", "replycount", "isdistinct"));
    /** GETs the app decodes as one object although the path is not collection/{id}. */
    static final Pattern SINGLE = Pattern.compile("(/latest"
            + "|/app/api/v1/settings|/bi/api/v1/(myreturnrate|flyingdataanalysis)|/common/api/v1/flyscore"
            + "|/competition/api/v1/(\\d+/matches|matchercount|matchers/check)"
            + "|/injoinbigdata/api/v1/injoinbigdatatypes|/membership/api/v1/probationmembership"
            + "|/membership/weixin/api/v1/[^/]+/paystatus|/note/api/v1/(noteimage|competitions/\\d+/notes/query)"
            + "|/reservations/api/v1/reservations/\\d+/setting|/scorelive/api/v1/scorelives/(\\d+/scores|scores/refreshno)"
            + "|/specified/api/v1/(footrings|specifiedresults|specifiedstatus)|/data/specified/api/v1/\\d+/specifiedresult"
            + "|/activity01/api/v1/(activity01money|activity01userstatus)|/activity02/api/v1/activity02application/usercount"
            + "|/activity02/api/v1/users/\\d+/activity02(money|userlife|userstatus|weixinbind))$");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final byte[] uploadSecret = new byte[20];
    /** collection path -> items, newest first. */
    private final Map<String, List<JsonObject>> store = new LinkedHashMap<>();
    /** file key -> bytes, served at /files/{key} (the image host points there). */
    private final Map<String, byte[]> files = new HashMap<>();
    /** phone -> the last verify code sent to it. */
    private final Map<String, String> codes = new HashMap<>();
    private long nextId = 1;
    private HttpServer http;

    private BackendServer() {
        random.nextBytes(uploadSecret);
    }

    /** Starts on 127.0.0.1:port (0 takes any free port), loading the seed file when given. */
    public static BackendServer start(int port, File seedOrNull) throws IOException {
        BackendServer server = new BackendServer();
        if (seedOrNull != null) {
            server.load(seedOrNull);
        }
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Loads a seed file: { "<collection path>": [ items... ] } (an object value is one item); its
     * "files" entry, { "<key>": "<file path relative to the seed file>" }, adds files to serve.
     */
    public void load(File seed) throws IOException {
        JsonObject json;
        try (Reader reader = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        JsonElement seedFiles = json.remove("files");
        if (seedFiles != null) {
            for (Map.Entry<String, JsonElement> file : seedFiles.getAsJsonObject().entrySet()) {
                File data = new File(seed.getAbsoluteFile().getParentFile(), file.getValue().getAsString());
                putFile(file.getKey(), Files.readAllBytes(data.toPath()));
            }
        }
        load(json);
    }

    /** Adds a file served at /files/{key}. */
    public synchronized void putFile(String key, byte[] data) {
        files.put(key, data);
    }

    public synchronized void load(JsonObject seed) {
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            JsonElement value = entry.getValue();
            JsonArray items = value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
            if (value.isJsonObject()) {
                items.add(value);
            }
            for (JsonElement item : items) {
                add(entry.getKey(), item.getAsJsonObject(), false);
            }
        }
    }

    /** Stores a copy of item under a collection path (nested paths set their fields), returns it. */
    public synchronized JsonObject put(String path, JsonObject item) {
        return add(path, item, true).deepCopy();
    }

    /** The items of a collection path, newest first (copies). */
    public synchronized List<JsonObject> items(String path) {
        PathMap target = PathMap.of(path);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : filter(target.collection, target.parents)) {
            out.add(item.deepCopy());
        }
        return out;
    }

    /** The verify code last sent to a phone (what the SMS would carry), or null. */
    public synchronized String verifyCode(String phone) {
        return codes.get(phone);
    }

    private JsonObject add(String path, JsonObject source, boolean newestFirst) {
        PathMap target = PathMap.of(path);
        JsonObject item = source.deepCopy();
        for (Map.Entry<String, String> parent : target.parents.entrySet()) {
            if (!item.has(parent.getKey())) {
                item.add(parent.getKey(), value(parent.getValue()));
            }
        }
        if (item.has("id") && item.get("id").isJsonPrimitive() && item.get("id").getAsJsonPrimitive().isNumber()) {
            nextId = Math.max(nextId, item.get("id").getAsLong() + 1);
        } else if (!item.has("id")) {
            item.addProperty("id", nextId++);
        }
        List<JsonObject> list = store.computeIfAbsent(target.collection, k -> new ArrayList<>());
        list.add(newestFirst ? 0 : list.size(), item);
        return item;
    }

    // ---------------------------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith("/files/")) {
            byte[] data;
            synchronized (this) {
                data = files.get(ex.getRequestURI().getPath().substring("/files/".length()));
            }
            ex.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
            if (data != null) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(data);
                }
            }
            ex.close();
            return;
        }
        Reply reply;
        try {
            synchronized (this) {
                reply = serve(new Call(ex));
            }
        } catch (RuntimeException e) {
            reply = Reply.error(400, 4000, "请求无效: " + e.getMessage());
        }
        if (ex.getRequestURI().getPath().startsWith("/user/")) {
            // UserModuleCheckUser trusts a user-service answer only with this header.
            ex.getResponseHeaders().set("CBS-Service-Identifier", "com.example.userservice");
        }
        if (reply.count >= 0) {
            ex.getResponseHeaders().set("count", String.valueOf(reply.count));
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        byte[] body = reply.body == null ? new byte[0] : gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private Reply serve(Call call) {
        Reply ruled = Rules.apply(this, call);
        if (ruled != null) {
            return ruled;
        }
        PathMap target = PathMap.of(call.path);
        switch (call.method) {
            case "GET":
            case "HEAD":
                if (target.id != null) {
                    JsonObject item = find(target.collection, target.id);
                    return item == null ? notFound() : Reply.of(200, shown(target.collection, item));
                }
                List<JsonObject> found = filter(target.collection, merged(target.parents, call.query));
                if (SINGLE.matcher(call.path).find()) {
                    return found.isEmpty() ? notFound() : Reply.of(200, shown(target.collection, found.get(0)));
                }
                return page(target.collection, found, call.query);
            case "POST":
            case "PUT":
            case "PATCH":
                if (target.id == null) {
                    JsonObject fields = call.fields();
                    if (!fields.has("timestamp")) {
                        fields.addProperty("timestamp", System.currentTimeMillis() / 1000);
                    }
                    for (Map.Entry<String, String> parent : target.parents.entrySet()) {
                        fields.add(parent.getKey(), value(parent.getValue()));
                    }
                    return Reply.of(201, shown(target.collection, add(target.collection, fields, true)));
                }
                JsonObject item = find(target.collection, target.id);
                if (item == null) {
                    return notFound();
                }
                merge(item, call.fields());
                return Reply.of(201, shown(target.collection, item));
            case "DELETE":
                List<JsonObject> list = store.getOrDefault(target.collection, new ArrayList<>());
                if (target.id != null) {
                    JsonObject gone = find(target.collection, target.id);
                    if (gone == null) {
                        return notFound();
                    }
                    list.remove(gone);
                    return Reply.of(200, shown(target.collection, gone));
                }
                List<JsonObject> removed = filter(target.collection, merged(target.parents, call.query));
                list.removeAll(removed);
                JsonArray out = new JsonArray();
                removed.forEach(i -> out.add(shown(target.collection, i)));
                return Reply.of(200, out).counted(removed.size());
            default:
                return Reply.error(405, 4050, "不支持的请求方法");
        }
    }

    // ---------------------------------------------------------------------------------- store

    JsonObject find(String collection, String id) {
        for (JsonObject item : store.getOrDefault(collection, new ArrayList<>())) {
            if (item.has("id") && text(item.get("id")).equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Items whose fields equal the filters. A key no stored item has is ignored; "key" matches
     * items with any text field containing it; vague=1 makes the other text filters match parts.
     */
    List<JsonObject> filter(String collection, Map<String, String> query) {
        List<JsonObject> items = store.getOrDefault(collection, new ArrayList<>());
        boolean vague = "1".equals(query.get("vague"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : items) {
            boolean keep = true;
            for (Map.Entry<String, String> q : query.entrySet()) {
                String name = q.getKey();
                String want = q.getValue();
                if ("key".equals(name)) {
                    keep &= want.isEmpty() || containsText(item, want);
                } else if (!NOT_FILTERS.contains(name) && items.stream().anyMatch(i -> i.has(name))) {
                    String have = item.has(name) ? text(item.get(name)) : null;
                    keep &= have != null && (vague ? have.contains(want) : have.equals(want));
                }
            }
            if (keep) {
                out.add(item);
            }
        }
        return out;
    }

    Reply page(String collection, List<JsonObject> found, Map<String, String> query) {
        int from = 0;
        int to = found.size();
        if (query.containsKey("pagesize")) {
            int size = Integer.parseInt(query.get("pagesize"));
            from = Math.min(found.size(), Integer.parseInt(query.getOrDefault("pageno", "0")) * size);
            to = Math.min(found.size(), from + size);
        } else if (query.containsKey("limit")) {
            to = Math.min(found.size(), Integer.parseInt(query.get("limit")));
        }
        JsonArray out = new JsonArray();
        for (JsonObject item : found.subList(from, to)) {
            out.add(shown(collection, item));
        }
        return Reply.of(200, out).counted(found.size());
    }

    /** The item as answered: users never show their password, nor their token to others. */
    JsonObject shown(String collection, JsonObject item) {
        if (collection.startsWith("/weibo/api/v1/")) {
            return Rules.decorate(this, collection, item, true);
        }
        if (!USERS.equals(collection)) {
            return item;
        }
        JsonObject copy = item.deepCopy();
        copy.remove("password");
        copy.remove("token");
        return copy;
    }

    JsonObject withToken(JsonObject user) {
        if (!user.has("token")) {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            user.addProperty("token", Base64.getUrlEncoder().withoutPadding().encodeToString(bytes));
        }
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    JsonObject userByField(String field, String value) {
        for (JsonObject user : store.getOrDefault(USERS, new ArrayList<>())) {
            if (value != null && user.has(field) && text(user.get(field)).equals(value)) {
                return user;
            }
        }
        return null;
    }

    /** The user whose token the call carries (CBSUserRequest headers), or null. */
    JsonObject caller(Call call) {
        JsonObject user = userByField("token", call.header("CBSAUTHORIZATION"));
        String id = call.header("USER-ID");
        return user != null && (id == null || text(user.get("id")).equals(id)) ? user : null;
    }

    JsonObject addUser(JsonObject fields) {
        return add(USERS, fields, true);
    }

    List<JsonObject> collection(String name) {
        return store.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** A 6-digit code "sent" to the phone; printed, as the SMS gateway is not part of the stand-in. */
    String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[backend] verify code for " + phone + ": " + code);
        return code;
    }

    boolean codeMatches(String phone, String code) {
        return phone != null && code != null && code.equals(codes.get(phone));
    }

    /** A Qiniu-format upload token (accesskey:sign:policy) signed with this run's secret. */
    String uploadToken(String scope) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", scope);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        Base64.Encoder b64 = Base64.getUrlEncoder();
        String encoded = b64.encodeToString(gson.toJson(policy).getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(uploadSecret, "HmacSHA1"));
            String sign = b64.encodeToString(mac.doFinal(encoded.getBytes(StandardCharsets.UTF_8)));
            return "backendstub:" + sign + ":" + encoded;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void merge(JsonObject item, JsonObject fields) {
        for (Map.Entry<String, JsonElement> f : fields.entrySet()) {
            if (!"id".equals(f.getKey())) {
                item.add(f.getKey(), f.getValue());
            }
        }
    }

    static Map<String, String> merged(Map<String, String> a, Map<String, String> b) {
        Map<String, String> out = new LinkedHashMap<>(b);
        out.putAll(a);
        return out;
    }

    static boolean containsText(JsonObject item, String want) {
        for (Map.Entry<String, JsonElement> f : item.entrySet()) {
            JsonElement v = f.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().contains(want)) {
                return true;
            }
        }
        return false;
    }

    static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Digits become JSON numbers (ids and counts), anything else stays text. */
    static JsonPrimitive value(String s) {
        return s.matches("-?[1-9]\\d{0,9}|0") ? new JsonPrimitive(Long.parseLong(s)) : new JsonPrimitive(s);
    }

    static Reply notFound() {
        return Reply.error(404, 4040, "数据不存在");
    }

    // ---------------------------------------------------------------------------------- types

    /** Where a path points: a collection, the filters its "name/{id}" prefixes give, an item id. */
    static final class PathMap {
        String collection;
        final Map<String, String> parents = new LinkedHashMap<>();
        String id;

        static PathMap of(String rawPath) {
            String path = rawPath.split("\\?", 2)[0];
            Matcher m = Pattern.compile("^(.*?/api/v\\d+)(/.*)?$").matcher(path);
            PathMap map = new PathMap();
            if (!m.matches()) {
                map.collection = path;
                return map;
            }
            List<String> segs = new ArrayList<>();
            for (String s : (m.group(2) == null ? "" : m.group(2)).split("/")) {
                if (!s.isEmpty()) {
                    segs.add(s);
                }
            }
            int i = 0;
            while (i + 2 < segs.size() && !isId(segs.get(i)) && isId(segs.get(i + 1))) {
                String name = segs.get(i);
                String single = name.endsWith("s") && !name.equals("news") ? name.substring(0, name.length() - 1) : name;
                map.parents.put(single + "id", segs.get(i + 1));
                i += 2;
            }
            List<String> rest = new ArrayList<>(segs.subList(i, segs.size()));
            if (rest.size() >= 2 && isId(rest.get(rest.size() - 1))) {
                map.id = rest.remove(rest.size() - 1);
            }
            String name = String.join("/", rest);
            if (!map.parents.isEmpty() && rest.size() == 1 && !name.endsWith("s")) {
                name += "s"; // ".../news/{id}/newsstar" is the collection read at ".../newsstars/{id}"
            }
            if (m.group(1).equals("/user/api/v1") && name.equals("nicknames")) {
                name = "users"; // the nickname search reads the users
            }
            map.collection = m.group(1) + (name.isEmpty() ? "" : "/" + name);
            return map;
        }

        static boolean isId(String s) {
            return s.matches("\\d+");
        }
    }

    /** One request: method, path, decoded query, headers and body. */
    static final class Call {
        final String method;
        final String path;
        final Map<String, String> query;
        final HttpExchange ex;
        final String body;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            query = form(ex.getRequestURI().getRawQuery());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        /** The body as fields: a JSON object, or a form. */
        JsonObject fields() {
            String text = body.trim();
            if (text.startsWith("{")) {
                return JsonParser.parseString(text).getAsJsonObject();
            }
            JsonObject out = new JsonObject();
            form(text).forEach(out::addProperty);
            return out;
        }

        String field(String name) {
            JsonElement e = fields().get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        static Map<String, String> form(String raw) {
            Map<String, String> out = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) {
                return out;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                String[] kv = pair.split("=", 2);
                try {
                    out.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            return out;
        }
    }

    /** An answer: status, JSON body (null for none) and the count header (-1 for none). */
    static final class Reply {
        int status;
        final JsonElement body;
        long count = -1;

        private Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }

        static Reply of(int status, JsonElement body) {
            return new Reply(status, body);
        }

        static Reply error(int status, int errorno, String errormsg) {
            JsonObject body = new JsonObject();
            body.addProperty("errorno", errorno);
            body.addProperty("errormsg", errormsg);
            return new Reply(status, body);
        }

        Reply counted(long count) {
            this.count = count;
            return this;
        }

        Reply withStatus(int status) {
            this.status = status;
            return this;
        }
    }

    /** Runs the stand-in on its own: BackendServer [port] [seed.json]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File seed = args.length > 1 ? new File(args[1]) : null;
        BackendServer server = start(port, seed);
        System.out.println("[backend] listening on " + server.url());
    }
}
