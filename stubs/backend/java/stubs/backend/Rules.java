/*
 * Stand-in for the app's HTTP backend (not part of the app): the few paths where the app reads
 * the effect of one call through another, on top of BackendServer's generic store. Users live in
 * the collection /user/api/v1/users with their "password" (the hash the app sends) and "token";
 * verify codes are kept per phone by BackendServer.sendCode. Any other path returns null here and
 * goes to the generic store.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Rules {
    private static final String WEIBOS = "/weibo/api/v1/weibos";
    private static final String WEIBO_COLLECTIONS = "/weibo/api/v1/weibocollections";
    private static final String WATCH_RELATIONS = "/weibo/api/v1/watchrelations";
    private static final String FOOTRING_RECORDS = "/footring/api/v1/queryrecords";

    private Rules() {
    }

    /** The answer of the rule for this call, or null when the generic store answers it. */
    static BackendServer.Reply apply(BackendServer s, BackendServer.Call c) {
        String m = c.method;
        boolean read = m.equals("GET") || m.equals("HEAD");
        Matcher x;

        // password login (LoginModule GET) and old-password check (MyModifyPasswordActivity HEAD)
        if (read && c.path.equals(BackendServer.USERS) && c.query.containsKey("username")
                && c.query.containsKey("password")) {
            JsonObject user = s.userByField("username", c.query.get("username"));
            if (user == null || !BackendServer.text(user.get("password")).equals(c.query.get("password"))) {
                return BackendServer.Reply.error(403, 4031, "用户名或密码错误");
            }
            return BackendServer.Reply.of(200, m.equals("HEAD") ? null : s.withToken(user));
        }
        // SMS-code login: an unknown number gets a new account without a password
        if (read && c.path.equals("/user/api/v2/users/login")) {
            String username = c.query.get("username");
            if (!s.codeMatches(username, c.query.get("code"))) {
                return wrongCode();
            }
            JsonObject user = s.userByField("username", username);
            if (user == null) {
                JsonObject fields = new JsonObject();
                fields.addProperty("username", username);
                user = s.addUser(fields);
            }
            JsonObject out = s.withToken(user);
            out.addProperty("issetpassword", BackendServer.text(user.get("password")).isEmpty() ? 0 : 1);
            return BackendServer.Reply.of(200, out);
        }
        // token check at start (MainActivity.validateToken)
        if (read && c.path.equals(BackendServer.USERS + "/init")) {
            JsonObject user = s.caller(c);
            return user == null ? badToken() : BackendServer.Reply.of(200, s.withToken(user));
        }
        // register (RegisterModule)
        if (m.equals("POST") && c.path.equals(BackendServer.USERS)) {
            String username = c.field("username");
            if (!s.codeMatches(username, c.field("verifycode"))) {
                return wrongCode();
            }
            if (s.userByField("username", username) != null) {
                return BackendServer.Reply.error(409, 4091, "该手机号已注册");
            }
            JsonObject fields = c.fields();
            fields.remove("verifycode");
            return BackendServer.Reply.of(201, s.withToken(s.addUser(fields)));
        }
        // does a username exist (UserModuleCheckUser HEAD: 200 or 404)
        if (read && (x = match("^/user/api/v1/usernames/([^/]+)$", c.path)) != null) {
            JsonObject user = s.userByField("username", x.group(1));
            // MyForgotPasswordActivity reads the count header of this lookup
            return user == null ? BackendServer.notFound()
                    : BackendServer.Reply.of(200, s.shown(BackendServer.USERS, user)).counted(1);
        }
        // send a verify code (MyVerifyService v1, GTVerifyService v2)
        if (m.equals("POST") && c.path.matches("^/verifycode/api/v[12]/verifycode/send$")) {
            String phone = c.field("phone");
            if (phone == null || phone.isEmpty()) {
                return BackendServer.Reply.error(400, 4001, "请输入手机号");
            }
            s.sendCode(phone);
            JsonObject out = new JsonObject();
            out.addProperty("phone", phone);
            return BackendServer.Reply.of(201, out);
        }
        // check a verify code (UserModuleVerifyCode)
        if (read && c.path.equals("/verify/api/v1/code")) {
            if (!s.codeMatches(c.query.get("phone"), c.query.get("code"))) {
                return wrongCode();
            }
            JsonObject out = new JsonObject();
            out.addProperty("phone", c.query.get("phone"));
            return BackendServer.Reply.of(200, out);
        }
        // forgotten password (UserModuleForgotPassword v1, MyForgotPasswordActivity v2)
        if (m.equals("PUT") && (x = match("^/user/api/v[12]/users/([^/]+)/password$", c.path)) != null) {
            String username = x.group(1);
            if (!s.codeMatches(username, c.field("verifycode"))) {
                return wrongCode();
            }
            JsonObject user = s.userByField("username", username);
            if (user == null) {
                return BackendServer.notFound();
            }
            user.addProperty("password", c.field("newpassword"));
            return BackendServer.Reply.of(201, s.shown(BackendServer.USERS, user));
        }
        // own account: set/modify password, modify username (answers the user with its token)
        if ((m.equals("PATCH") || m.equals("PUT")) && (x = match("^/user/api/v1/users/(\\d+)$", c.path)) != null) {
            JsonObject user = s.caller(c);
            if (user == null || !BackendServer.text(user.get("id")).equals(x.group(1))) {
                return badToken();
            }
            JsonObject fields = c.fields();
            String old = c.field("oldpassword");
            if (old != null && !old.equals(BackendServer.text(user.get("password")))) {
                return BackendServer.Reply.error(403, 4032, "原密码错误");
            }
            String newUsername = c.field("newusername");
            if (newUsername != null) {
                if (!s.codeMatches(newUsername, c.field("verifycode"))) {
                    return wrongCode();
                }
                if (s.userByField("username", newUsername) != null) {
                    return BackendServer.Reply.error(409, 4091, "该手机号已注册");
                }
                user.addProperty("username", newUsername);
            }
            if (c.field("newpassword") != null) {
                user.addProperty("password", c.field("newpassword"));
            }
            for (String f : new String[]{"oldpassword", "newpassword", "newusername", "verifycode", "password", "token", "username"}) {
                fields.remove(f);
            }
            BackendServer.merge(user, fields);
            return BackendServer.Reply.of(201, s.withToken(user));
        }
        // a user's information is the user record (UserModuleSetInformation PATCH, MeFragment GET)
        if ((x = match("^/user/api/v1/users/(\\d+)/informations?$", c.path)) != null) {
            JsonObject user = s.find(BackendServer.USERS, x.group(1));
            if (read) {
                return user == null ? BackendServer.notFound()
                        : BackendServer.Reply.of(200, s.shown(BackendServer.USERS, user));
            }
            JsonObject me = s.caller(c);
            if (me == null || me != user) {
                return badToken();
            }
            JsonObject fields = c.fields();
            for (String f : new String[]{"password", "token", "username"}) {
                fields.remove(f);
            }
            BackendServer.merge(user, fields);
            return BackendServer.Reply.of(201, s.shown(BackendServer.USERS, user));
        }
        // delete own account with an SMS code (MyDeleteUserActivity)
        if (m.equals("DELETE") && (x = match("^/user/api/v1/users/(\\d+)/delete$", c.path)) != null) {
            JsonObject user = s.caller(c);
            if (user == null || !BackendServer.text(user.get("id")).equals(x.group(1))) {
                return badToken();
            }
            if (!s.codeMatches(BackendServer.text(user.get("username")), c.field("code"))) {
                return wrongCode();
            }
            s.collection(BackendServer.USERS).remove(user);
            return BackendServer.Reply.of(200, s.shown(BackendServer.USERS, user));
        }
        // settings: one JSON object {attr: value} is stored as Setting items (UserModuleSetSettings)
        if ((m.equals("POST") || m.equals("PUT")) && (x = match("^/user/api/v1/users/(\\d+)/settings/heap$", c.path)) != null) {
            String userid = x.group(1);
            for (Map.Entry<String, JsonElement> e : c.fields().entrySet()) {
                JsonObject setting = setting(s, userid, e.getKey());
                if (setting == null) {
                    setting = new JsonObject();
                    setting.addProperty("attr", e.getKey());
                    setting = s.put(BackendServer.USERS + "/" + userid + "/settings", setting);
                    setting = setting(s, userid, e.getKey());
                }
                setting.addProperty("value", BackendServer.text(e.getValue()));
            }
            return s.page(BackendServer.SETTINGS, s.filter(BackendServer.SETTINGS, one("userid", userid)), c.query)
                    .counted(-1).withStatus(201);
        }
        if (read && (x = match("^/user/api/v1/users/(\\d+)/settings/([^/]+)$", c.path)) != null) {
            JsonObject setting = setting(s, x.group(1), x.group(2));
            return setting == null ? BackendServer.notFound() : BackendServer.Reply.of(200, setting);
        }
        // Qiniu upload token (Uploader)
        if (read && c.path.equals("/qiniustorage/api/v1/uptoken")) {
            JsonObject out = new JsonObject();
            out.addProperty("uptoken", s.uploadToken(c.query.getOrDefault("module", "")));
            return BackendServer.Reply.of(200, out);
        }
        // behaviour captcha: each generate is a new record whose id the code send carries as bcid
        if (read && c.path.equals("/behaviorcaptcha/api/v1/generate")) {
            return BackendServer.Reply.of(200, s.put(c.path, new JsonObject()));
        }
        // the weibos a user collected (MyCollectionActivity), through /weibo/api/v1/weibocollections
        if (read && (x = match("^/weibo/api/v1/users/(\\d+)/collection/weibos$", c.path)) != null) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject mark : s.filter(WEIBO_COLLECTIONS, one("userid", x.group(1)))) {
                JsonObject weibo = s.find(WEIBOS, BackendServer.text(mark.get("weiboid")));
                if (weibo != null && !found.contains(weibo)) {
                    found.add(weibo);
                }
            }
            return s.page(WEIBOS, found, c.query);
        }
        // a new moment: its picture paths (a JSON list in the form) become Picture items {url}
        if (m.equals("POST") && match("^/weibo/api/v1/users/(\\d+)/weibos$", c.path) != null) {
            JsonObject fields = c.fields();
            fields.addProperty("timestamp", System.currentTimeMillis() / 1000);
            if (fields.has("pictures")) {
                JsonArray pictures = new JsonArray();
                for (JsonElement path : JsonParser.parseString(fields.get("pictures").getAsString()).getAsJsonArray()) {
                    JsonObject picture = new JsonObject();
                    picture.add("url", path);
                    pictures.add(picture);
                }
                fields.add("pictures", pictures);
            }
            JsonObject weibo = s.put(c.path, fields);
            return BackendServer.Reply.of(201, s.shown(WEIBOS, weibo));
        }
        // a user's page (UserHomeActivity): the user with the follow relations
        if (read && (x = match("^/user/api/v1/weibousers/(\\d+)$", c.path)) != null) {
            JsonObject user = s.find(BackendServer.USERS, x.group(1));
            return user == null ? BackendServer.notFound() : BackendServer.Reply.of(200, weiboUser(s, user));
        }
        // the forwards of a moment are the moments whose parentid is it (MomentsDetailActivity)
        if (read && (x = match("^/weibo/api/v1/weibos/(\\d+)/weibos$", c.path)) != null) {
            return s.page(WEIBOS, where(s, WEIBOS, "parentid", x.group(1)), c.query);
        }
        // follow: the caller is the left user, the followed one the right user; a user's relations
        // are those on either side (MomentsFollowActivity and MomentsFansActivity read one list)
        if ((x = match("^/weibo/api/v1/users/(\\d+)/watchrelations$", c.path)) != null) {
            if (m.equals("POST")) {
                JsonObject fields = c.fields();
                fields.addProperty("leftuserid", Long.parseLong(x.group(1)));
                for (String side : new String[]{"left", "right"}) {
                    JsonObject user = s.find(BackendServer.USERS, BackendServer.text(fields.get(side + "userid")));
                    for (String f : new String[]{"nickname", "sex", "avatar", "nicknamespell"}) {
                        if (user != null && user.has(f) && !fields.has(side + "user" + f)) {
                            fields.add(side + "user" + f, user.get(f));
                        }
                    }
                    // the spelling the follow lists index by; a nickname in Latin letters is its own
                    if (!fields.has(side + "usernicknamespell") && fields.has(side + "usernickname")) {
                        fields.add(side + "usernicknamespell", fields.get(side + "usernickname"));
                    }
                }
                return BackendServer.Reply.of(201, s.put(WATCH_RELATIONS, fields));
            }
            if (read) {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject relation : s.collection(WATCH_RELATIONS)) {
                    if (BackendServer.text(relation.get("leftuserid")).equals(x.group(1))
                            || BackendServer.text(relation.get("rightuserid")).equals(x.group(1))) {
                        found.add(relation);
                    }
                }
                return s.page(WATCH_RELATIONS, found, c.query);
            }
        }
        // foot-ring search: each search by a user is kept as a query record with its results
        // (FootringSearchHistoryActivity lists the records, the detail reads the results)
        if (m.equals("GET") && c.path.equals("/footring/api/v1/footrings") && s.caller(c) != null) {
            List<JsonObject> found = s.filter(c.path, c.query);
            JsonObject record = new JsonObject();
            record.add("userid", s.caller(c).get("id"));
            for (String f : new String[]{"type", "year", "code", "footring"}) {
                record.addProperty(f, c.query.getOrDefault(f, ""));
            }
            record = s.put(FOOTRING_RECORDS, record);
            for (JsonObject result : found) {
                s.put("/footring/api/v1/" + BackendServer.text(record.get("id")) + "/queryrecords/footrings", result);
            }
            return s.page(c.path, found, c.query);
        }
        if (read && c.path.equals(FOOTRING_RECORDS) && s.caller(c) != null) {
            return s.page(FOOTRING_RECORDS, where(s, FOOTRING_RECORDS, "userid", BackendServer.text(s.caller(c).get("id"))), c.query);
        }
        if (m.equals("DELETE") && s.caller(c) != null && (c.path.equals(FOOTRING_RECORDS + "/my")
                || (x = match("^/footring/api/v1/(\\d+)/queryrecords$", c.path)) != null)) {
            List<JsonObject> gone = where(s, FOOTRING_RECORDS, "userid", BackendServer.text(s.caller(c).get("id")));
            String only = c.path.endsWith("/my") ? null : x.group(1);
            gone.removeIf(r -> only != null && !BackendServer.text(r.get("id")).equals(only));
            s.collection(FOOTRING_RECORDS).removeAll(gone);
            return BackendServer.Reply.of(200, array(gone));
        }
        // a score live's scores (ScoreLiveDetailActivity): the stored score rows of the live
        // matching the search key, by ranking, sent as {compressdata: Base64 of zlib JSON}; with
        // ismatched 1 when the caller has entry names in the live's competition
        if (read && (x = match("^/scorelive/api/v1/scorelives/(\\d+)/scores$", c.path)) != null) {
            Map<String, String> q = one("scoreliveid", x.group(1));
            q.put("key", c.query.getOrDefault("key", ""));
            List<JsonObject> rows = new ArrayList<>(s.filter("/scorelive/api/v1/scores", q));
            rows.sort(java.util.Comparator.comparingLong(r -> r.has("ranking") ? r.get("ranking").getAsLong() : 0));
            java.util.zip.Deflater deflater = new java.util.zip.Deflater();
            deflater.setInput(array(rows).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            deflater.finish();
            java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (!deflater.finished()) {
                zipped.write(buffer, 0, deflater.deflate(buffer));
            }
            deflater.end();
            JsonObject out = new JsonObject();
            out.addProperty("compressdata", java.util.Base64.getEncoder().encodeToString(zipped.toByteArray()));
            JsonObject live = s.find("/scorelive/api/v1/scorelives", x.group(1));
            JsonObject me = s.caller(c);
            Map<String, String> mine = one("competitionid", live == null ? "" : BackendServer.text(live.get("competitionid")));
            mine.put("userid", me == null ? "" : BackendServer.text(me.get("id")));
            out.addProperty("ismatched", live != null && me != null && !s.filter("/competition/api/v1/matchers", mine).isEmpty() ? 1 : 0);
            return BackendServer.Reply.of(200, out);
        }
        // competitions by province (CompetitionMatchListFragment): no province means all of them
        if (read && c.path.equals("/competition/api/v1/detailedmatchs") && c.query.getOrDefault("provincecode", "").isEmpty()) {
            Map<String, String> q = new LinkedHashMap<>(c.query);
            q.remove("provincecode");
            return s.page(c.path, s.filter(c.path, q), c.query);
        }
        // my specified-race orders not yet confirmed as paid (status 20), as {count} (MeFragment)
        if (read && c.path.equals("/specified/api/v1/orders/unaudited")) {
            JsonObject me = s.caller(c);
            int count = 0;
            for (JsonObject order : s.collection("/specified/api/v1/orders")) {
                if (me != null && BackendServer.text(order.get("userid")).equals(BackendServer.text(me.get("id")))
                        && !BackendServer.text(order.get("status")).equals("20")) {
                    count++;
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("count", count);
            return BackendServer.Reply.of(200, out);
        }
        // the caller's note on a ring in a competition (bridge openpignmanager): its id, or -1
        // when there is none yet, with the competition's title
        if (read && (x = match("^/note/api/v1/competitions/(\\d+)/notes/query$", c.path)) != null) {
            JsonObject me = s.caller(c);
            Map<String, String> q = one("competitionid", x.group(1));
            q.put("footring", c.query.getOrDefault("footring", ""));
            q.put("userid", me == null ? "" : BackendServer.text(me.get("id")));
            List<JsonObject> notes = s.filter("/note/api/v1/notes", q);
            JsonObject competition = s.find("/competition/api/v1/competitions", x.group(1));
            JsonObject out = new JsonObject();
            out.addProperty("noteid", notes.isEmpty() ? -1 : notes.get(0).get("id").getAsLong());
            out.addProperty("competitiontitle", competition == null ? "" : BackendServer.text(competition.get("title")));
            return BackendServer.Reply.of(200, out);
        }
        // the caller's pigeons for notes (NotesCompetitionActivity): per competition the caller has
        // entry names in (type 0: the one asked for), the rings entered under them, each with the
        // caller's note id or -1
        if (m.equals("GET") && c.path.equals("/note/api/v1/notes") && c.query.containsKey("type") && s.caller(c) != null) {
            String me = BackendServer.text(s.caller(c).get("id"));
            Map<String, String> q = one("userid", me);
            if ("0".equals(c.query.get("type"))) {
                q.put("competitionid", c.query.getOrDefault("competitionid", ""));
                q.put("matchername", c.query.getOrDefault("matchername", ""));
            }
            Map<String, JsonObject> groups = new LinkedHashMap<>();
            for (JsonObject matcher : s.filter("/competition/api/v1/matchers", q)) {
                String cid = BackendServer.text(matcher.get("competitionid"));
                JsonObject group = groups.get(cid);
                if (group == null) {
                    JsonObject competition = s.find("/competition/api/v1/competitions", cid);
                    group = competition == null ? new JsonObject() : competition.deepCopy();
                    group.add("competitionapplications", new JsonArray());
                    groups.put(cid, group);
                }
                Map<String, String> a = one("competitionid", cid);
                a.put("matchername", BackendServer.text(matcher.get("matchername")));
                for (JsonObject application : s.filter("/bi/api/v1/competitionapplications", a)) {
                    JsonObject out = application.deepCopy();
                    Map<String, String> n = one("competitionid", cid);
                    n.put("footring", BackendServer.text(application.get("footring")));
                    n.put("userid", me);
                    List<JsonObject> notes = s.filter("/note/api/v1/notes", n);
                    out.addProperty("noteid", notes.isEmpty() ? -1 : notes.get(0).get("id").getAsLong());
                    group.getAsJsonArray("competitionapplications").add(out);
                }
            }
            return BackendServer.Reply.of(200, array(new ArrayList<>(groups.values())));
        }
        // any other write that carries an SMS code must carry the one sent to its number
        if (!read && c.body.contains("verifycode")) {
            JsonObject me = s.caller(c);
            String phone = c.field("phonenumber") != null ? c.field("phonenumber")
                    : c.field("phone") != null ? c.field("phone")
                    : me == null ? null : BackendServer.text(me.get("username"));
            String code = c.field("verifycode");
            if (code != null && !s.codeMatches(phone, code)) {
                return wrongCode();
            }
        }
        return null;
    }

    /**
     * An item of the /weibo service as answered: its author as "weibouser" with the follow
     * relations on both sides, and for a moment its origin, topic, collections and counts, as the
     * moments screens read them. Fields the item already has are kept.
     */
    static JsonObject decorate(BackendServer s, String collection, JsonObject item, boolean withOrigin) {
        JsonObject out = item.deepCopy();
        JsonObject user = item.has("userid") ? s.find(BackendServer.USERS, BackendServer.text(item.get("userid"))) : null;
        if (user != null && !out.has("weibouser")) {
            out.add("weibouser", weiboUser(s, user));
        }
        if (!collection.equals(WEIBOS)) {
            return out;
        }
        String id = BackendServer.text(item.get("id"));
        JsonObject origin = s.find(WEIBOS, BackendServer.text(item.get("originid")));
        if (withOrigin && origin != null && !out.has("origin")) {
            out.add("origin", decorate(s, WEIBOS, origin, false));
        }
        JsonObject topic = s.find("/weibo/api/v1/weibotopics", BackendServer.text(item.get("weibotopicid")));
        if (topic != null && !out.has("weibotopic")) {
            out.add("weibotopic", topic);
        }
        if (!out.has("collections")) {
            out.add("collections", array(where(s, WEIBO_COLLECTIONS, "weiboid", id)));
        }
        if (!out.has("commentcount")) {
            out.addProperty("commentcount", where(s, "/weibo/api/v1/weibocomments", "weiboid", id).size());
        }
        if (!out.has("forwardcount")) {
            out.addProperty("forwardcount", where(s, WEIBOS, "parentid", id).size());
        }
        return out;
    }

    /** A user with the follow relations on both sides (WeiboUser). */
    private static JsonObject weiboUser(BackendServer s, JsonObject user) {
        JsonObject out = s.shown(BackendServer.USERS, user);
        String id = BackendServer.text(user.get("id"));
        out.add("watchlist", array(where(s, WATCH_RELATIONS, "leftuserid", id)));
        out.add("watchedlist", array(where(s, WATCH_RELATIONS, "rightuserid", id)));
        return out;
    }

    private static List<JsonObject> where(BackendServer s, String collection, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : s.collection(collection)) {
            if (BackendServer.text(item.get(field)).equals(value)) {
                out.add(item);
            }
        }
        return out;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }

    private static JsonObject setting(BackendServer s, String userid, String attr) {
        Map<String, String> q = one("userid", userid);
        q.put("attr", attr);
        for (JsonObject item : s.filter(BackendServer.SETTINGS, q)) {
            if (BackendServer.text(item.get("attr")).equals(attr)) {
                return item;
            }
        }
        return null;
    }

    private static Map<String, String> one(String key, String value) {
        Map<String, String> q = new LinkedHashMap<>();
        q.put(key, value);
        return q;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static BackendServer.Reply wrongCode() {
        return BackendServer.Reply.error(400, 4002, "验证码错误或已失效");
    }

    private static BackendServer.Reply badToken() {
        // CBSUserUIRequest opens the login screen on 412 with errorno 4123.
        return BackendServer.Reply.error(412, 4123, "登录已失效, 请重新登录");
    }
}
