/*
 * Answers the app's HTTP paths from memory, with handle dispatching each Req by path under the
 * instance lock. A handler returns a JSON envelope, a raw Reply for files, images, pages and the
 * Qiniu upload, or null for an unknown path. Users, counts, shares, scores, orders, upload tokens,
 * uploads and the last parameters per "path:id" are fields shared by the handlers, which tests
 * read through state() and uploaded(). The seed is read once in the constructor, and every URL
 * handed out is built on base.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import stub.server.ApiServer.Reply;
import stub.server.ApiServer.Req;

/**
 * The endpoints and their in-memory store. Every answer is the envelope {code, msg, data}: code
 * 200 on success, otherwise a failure code with its msg. Seed data (books, units, exercises,
 * songs, store books, areas, schools, banners, version, pay ids) comes from seed.json.
 */
final class Api {

    private static final Gson GSON = new Gson();

    private final String base;
    private final JsonObject seed;
    /** id -> {id, username, password, mobile, nickname, bookId, third_bind}. */
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private int nextUserId = 1001;
    /** bookId/type -> plays. */
    private final Map<String, Integer> counts = new TreeMap<String, Integer>();
    /** type/relateId -> shares. */
    private final Map<String, Integer> shares = new TreeMap<String, Integer>();
    private final JsonArray scores = new JsonArray();
    private final JsonArray orders = new JsonArray();
    /** memberId/bookId of completed payments: nothing here completes one, so it stays empty. */
    private final Set<String> purchases = new HashSet<String>();
    /** upload token -> the file name it was asked for ("" for any). */
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    /** "path:id" -> the last parameters received there. */
    private final Map<String, JsonObject> records = new LinkedHashMap<String, JsonObject>();

    Api(String base) throws IOException {
        this.base = base;
        InputStreamReader in = new InputStreamReader(Api.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8);
        seed = JsonParser.parseReader(in).getAsJsonObject();
        in.close();
    }

    /** A JsonObject envelope, a Reply, or null for an unknown path. */
    synchronized Object handle(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("file/")) {
            return file(p.substring(5));
        }
        if (p.startsWith("img/") && p.endsWith(".png")) {
            return new Reply(200, "image/png", Content.png(p));
        }
        switch (p) {
            case "user/register": return register(r);
            case "user/login": return login(r);
            case "user/otherlogin": return otherLogin(r);
            case "user/third-bind-member": case "user/third-unbind-member": return bind(r, p.endsWith("/third-bind-member"));
            case "user/other-improveinfo": case "user/resetpassword": case "user/resetmobile":
            case "user/resetnickname": case "user/getuserinfo": return changeUser(r);
            case "user/forgetpassword": return forgetPassword(r);
            case "user/checkmember": return checkMember(r);
            case "user/checkversion": case "user/checkupversion": return checkVersion(r);
            case "user/arealist": return ok(seed.get("areas").deepCopy());
            case "user/classlist": return classList(r);
            case "user/areamodify": case "user/joinclass": case "user/joinfalseclass":
            case "umeng/index": return remember(p, r.get("id"), r);
            case "user/userstat": return remember(p, r.get("memberId"), r);
            case "test/result": return remember(p, String.valueOf(records.size()), r);
            case "book/booklistget": return ok(seed.get("books").deepCopy());
            case "book/bookmodify": case "book/bookinfoget": case "book/unitlist":
            case "exercise/unitlist": return studyBook(r);
            case "book/download": case "exercise/uniturl": case "read/bookdownload":
            case "listen/mp3url": return downloadUrl(r);
            case "book/sentencelogsup": case "read/readlogsup": case "exercise/logquestionup": return scoreUpload(r);
            case "book/getdayreport": return dayReport(r);
            case "listen/countup": case "listen/querycount": case "listen/readcount": return count(r);
            case "share/banner": return banners();
            case "share/shareinfo": return shareInfo(r);
            case "share/countup": return shareCount(r);
            case "read/bookstore": case "read/bookshelf": return storeBooks(r, p.endsWith("shelf"));
            case "weichat/index": case "wxpaygaozhong/index": return payOrder(r);
            case "pay/alipay": return alipayPage(r);
            case "book/askfortoken": return uploadToken(r);
            case "qiniu/upload": return qiniuUpload(r);
            default: return null;
        }
    }

    private Object register(Req r) {
        if (account(r.get("username")) != null || account(r.get("mobile")) != null) {
            return fail(409, "账号已存在");
        }
        return ok(userJson(newUser(r.get("username"), r.get("password"), r.get("mobile"), "")));
    }

    private Object login(Req r) {
        JsonObject u = account(r.get("username"));
        if (u == null) {
            return fail(404, "账号不存在");
        }
        if (str(u, "password").isEmpty() || !str(u, "password").equals(r.get("password"))) {
            return fail(401, "账号或密码错误");
        }
        return ok(userJson(u));
    }

    /** Finds the user bound to openId and source, or creates one named name. */
    private Object otherLogin(Req r) {
        JsonObject u = boundUser(r.get("openId"), r.get("source"));
        if (u == null) {
            u = newUser("", "", "", r.get("name"));
            u.getAsJsonArray("third_bind").add(binding(r));
        }
        return ok(userJson(u));
    }

    private Object bind(Req r, boolean add) {
        JsonObject u = users.get(r.get("id"));
        if (u == null) {
            return fail(404, "用户不存在");
        }
        if (add && boundUser(r.get("openId"), r.get("source")) != null) {
            return fail(409, "该账号已绑定");
        }
        JsonArray binds = u.getAsJsonArray("third_bind");
        if (add) {
            binds.add(binding(r));
        }
        for (int i = binds.size() - 1; !add && i >= 0; i--) {
            if (str(binds.get(i).getAsJsonObject(), "id").equals(r.get("openId"))
                    && str(binds.get(i).getAsJsonObject(), "source").equals(r.get("source"))) {
                binds.remove(i);
            }
        }
        return ok(userJson(u));
    }

    /** improve info, reset password/mobile (the old one must match), nickname, get info: all answer the user. */
    private Object changeUser(Req r) {
        JsonObject u = users.get(r.get("id"));
        if (u == null) {
            return fail(404, "用户不存在");
        }
        if (r.path.equals("user/other-improveinfo")) {
            u.addProperty("nickname", r.get("nickname"));
            u.addProperty("mobile", r.get("phone"));
        } else if (r.path.equals("user/resetpassword") || r.path.equals("user/resetmobile")) {
            String field = r.path.substring(10);
            if (!str(u, field).equals(r.get("old" + field))) {
                return fail(401, field.equals("password") ? "原密码错误" : "原手机号错误");
            }
            u.addProperty(field, r.get(field));
        } else if (r.path.equals("user/resetnickname")) {
            u.addProperty("nickname", r.get("username"));
        }
        return ok(userJson(u));
    }

    private Object forgetPassword(Req r) {
        JsonObject u = account(r.get("username"));
        if (u == null) {
            return fail(404, "账号不存在");
        }
        u.addProperty("password", r.get("password"));
        return ok(null);
    }

    /** data.exist "1" when a user has this name, mobile or nickname. */
    private Object checkMember(Req r) {
        String name = r.get("username");
        boolean exist = false;
        for (JsonObject u : users.values()) {
            exist |= !name.isEmpty() && (name.equals(str(u, "username")) || name.equals(str(u, "mobile")) || name.equals(str(u, "nickname")));
        }
        return ok(obj("exist", exist ? "1" : "0"));
    }

    private JsonObject newUser(String username, String password, String mobile, String nickname) {
        JsonObject u = obj("id", String.valueOf(nextUserId++), "username", username, "password", password,
                "mobile", mobile, "nickname", nickname, "bookId", "", "third_bind", new JsonArray());
        users.put(str(u, "id"), u);
        return u;
    }

    /** The user whose user name or mobile is name. */
    private JsonObject account(String name) {
        for (JsonObject u : users.values()) {
            if (!name.isEmpty() && (name.equals(str(u, "username")) || name.equals(str(u, "mobile")))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject boundUser(String openId, String source) {
        for (JsonObject u : users.values()) {
            for (JsonElement b : u.getAsJsonArray("third_bind")) {
                if (str(b.getAsJsonObject(), "id").equals(openId) && str(b.getAsJsonObject(), "source").equals(source)) {
                    return u;
                }
            }
        }
        return null;
    }

    private static JsonObject binding(Req r) {
        return obj("id", r.get("openId"), "name", r.get("name"), "source", r.get("source"));
    }

    private static JsonObject userJson(JsonObject u) {
        return pick(u, "id", "mobile", "nickname", "third_bind");
    }

    /** need_update 1 when the sent version is below the seeded current one (dotted numbers). */
    private Object checkVersion(Req r) {
        String current = str(seed.getAsJsonObject("version"), r.get("type"));
        String[] sent = r.get("version").split("\\.");
        String[] now = current.split("\\.");
        int cmp = 0;
        for (int i = 0; cmp == 0 && i < Math.max(sent.length, now.length); i++) {
            cmp = Long.compare(i < sent.length ? num(sent[i]) : 0, i < now.length ? num(now[i]) : 0);
        }
        JsonObject o = ok(obj("version", current));
        o.addProperty("need_update", cmp < 0 ? 1 : 0);
        return o;
    }

    /** The schools of areaId and type, grouped by the first letter of their pinyin. */
    private Object classList(Req r) {
        JsonObject letters = new JsonObject();
        for (JsonObject s : select("schools", "areaId", r.get("areaId"))) {
            if (s.get("type").getAsString().equals(r.get("type"))) {
                JsonObject school = pick(s, "id", "name", "pinyin");
                String key = s.get("pinyin").getAsString().substring(0, 1).toUpperCase();
                school.addProperty("sortKey", key);
                if (!letters.has(key)) {
                    letters.add(key, new JsonArray());
                }
                letters.getAsJsonArray(key).add(school);
            }
        }
        return ok(letters);
    }

    private Object remember(String path, String id, Req r) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        if (r.params.isEmpty() && !r.body.isEmpty()) {
            o.addProperty("body", r.body);
        }
        records.put(path + ":" + id, o);
        return ok(o.deepCopy());
    }

    /** bookmodify stores the user's book; bookinfoget, unitlist and exercise/unitlist read it. */
    private Object studyBook(Req r) {
        JsonObject u = users.get(r.get("id"));
        if (u == null) {
            return fail(404, "用户不存在");
        }
        if (r.path.equals("book/bookmodify")) {
            if (find("books", r.get("bookId")) == null) {
                return fail(404, "没有这本课本");
            }
            u.addProperty("bookId", r.get("bookId"));
            return ok(null);
        }
        if (r.path.equals("book/bookinfoget")) {
            return ok(str(u, "bookId").isEmpty() ? null : find("books", str(u, "bookId")).deepCopy());
        }
        JsonArray list = new JsonArray();
        for (JsonObject unit : select(r.path.startsWith("book/") ? "units" : "exercises", "bookId", str(u, "bookId"))) {
            list.add(pick(unit, "id", "name"));
        }
        return ok(list);
    }

    /** data.url (data.urls for music) naming a zip on this server; a paid store book must be bought. */
    private Object downloadUrl(Req r) {
        String kind = r.path.equals("book/download") ? "unit" : r.path.equals("exercise/uniturl") ? "exercise"
                : r.path.equals("read/bookdownload") ? "read" : "music";
        String id = r.get(r.path.startsWith("book/") || r.path.startsWith("exercise/") ? "unitId" : "bookId");
        if (kind.equals("music") ? select("songs", "bookId", id).isEmpty() : find(array(kind), id) == null) {
            return fail(404, "没有资源");
        }
        if (kind.equals("read") && !free(find("store", id)) && !purchases.contains(r.get("memberId") + "/" + id)) {
            return fail(403, "请先购买");
        }
        return ok(obj(kind.equals("music") ? "urls" : "url", base + "file/" + kind + "/" + id + ".zip"));
    }

    /** file/{unit,exercise,read,music}/<id>.zip, built from the seed. */
    private Object file(String name) throws IOException {
        String kind = name.substring(0, Math.max(0, name.indexOf('/')));
        String id = name.substring(name.indexOf('/') + 1).replace(".zip", "");
        List<JsonObject> songs = select("songs", "bookId", id);
        JsonObject item = array(kind) == null ? null : find(array(kind), id);
        byte[] zip = kind.equals("music") && !songs.isEmpty() ? Content.musicZip(songs) : item == null ? null
                : kind.equals("exercise") ? Content.exerciseZip(item.getAsJsonArray("sentences")) : Content.unitZip(item.getAsJsonArray("sentences"));
        return zip == null || !name.endsWith(".zip") ? null : new Reply(200, "application/zip", zip);
    }

    private static String array(String kind) {
        return kind.equals("unit") ? "units" : kind.equals("exercise") ? "exercises" : kind.equals("read") ? "store" : null;
    }

    private Object uploadToken(Req r) {
        // The token is a random 32-digit hex string that qiniuUpload only looks up in tokens.
        // Qiniu instead accepts only upload tokens signed with the account's secret key: access
        // key, signature and encoded put policy joined by colons.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, r.get("file"));
        return ok(obj("token", token));
    }

    /** Qiniu's form upload: a token from askfortoken (for this key, when it named one) and a file part. */
    private Object qiniuUpload(Req r) throws Exception {
        String key = r.get("key");
        String file = tokens.get(r.get("token"));
        if (file == null || (!file.isEmpty() && !file.equals(key))) {
            return new Reply(401, "application/json", obj("error", "bad token").toString().getBytes(StandardCharsets.UTF_8));
        }
        uploads.put(key, r.files.get("file"));
        // The hash here is the lowercase hex SHA-1 of the bytes. Qiniu answers its etag instead, a
        // URL-safe Base64 string of a prefix byte plus a SHA-1 digest.
        return obj("key", key, "hash", hex(MessageDigest.getInstance("SHA-1").digest(r.files.get("file"))));
    }

    /** Stores each entry of {"data":{"id":..,"list":[...]}} with its kind and arrival time. */
    private Object scoreUpload(Req r) {
        JsonArray list = r.json.getAsJsonObject("data").getAsJsonArray("list");
        for (JsonElement e : list) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("kind", r.path);
            s.addProperty("received", System.currentTimeMillis());
            scores.add(s);
        }
        return ok(obj("count", String.valueOf(list.size())));
    }

    /** Today's scores of the user: one row per uploaded unit with its courses' average scores. */
    private Object dayReport(Req r) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String today = day.format(new Date(System.currentTimeMillis()));
        Map<String, JsonObject> rows = new LinkedHashMap<String, JsonObject>();
        Map<String, Map<String, int[]>> courses = new HashMap<String, Map<String, int[]>>();
        for (JsonElement e : scores) {
            JsonObject s = e.getAsJsonObject();
            long created = num(str(s, "created")) > 0 ? num(str(s, "created")) : s.get("received").getAsLong();
            String kind = str(s, "kind");
            String key = kind + "/" + str(s, "unitId");
            if (!str(s, "id").equals(r.get("id")) || !day.format(new Date(created)).equals(today)) {
                continue;
            }
            JsonObject row = rows.get(key);
            if (row == null) {
                JsonObject unit = kind.startsWith("read/") ? find("store", str(s, "bookId"))
                        : find(kind.startsWith("book/") ? "units" : "exercises", str(s, "unitId"));
                rows.put(key, row = obj("id", str(s, "unitId"), "syncTime", "",
                        "name", unit == null ? "Unit " + str(s, "unitId") : str(unit, "name")));
                courses.put(key, new TreeMap<String, int[]>());
            }
            if (time.format(new Date(created)).compareTo(str(row, "syncTime")) > 0) {
                row.addProperty("syncTime", time.format(new Date(created)));
            }
            if (!courses.get(key).containsKey(str(s, "courseId"))) {
                courses.get(key).put(str(s, "courseId"), new int[2]);
            }
            courses.get(key).get(str(s, "courseId"))[0] += num(str(s, "score"));
            courses.get(key).get(str(s, "courseId"))[1]++;
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> row : rows.entrySet()) {
            JsonArray courseList = new JsonArray();
            int total = 0;
            for (Map.Entry<String, int[]> c : courses.get(row.getKey()).entrySet()) {
                courseList.add(obj("name", "第" + c.getKey() + "课", "score", String.valueOf(c.getValue()[0] / c.getValue()[1])));
                total += c.getValue()[0] / c.getValue()[1];
            }
            int average = total / courseList.size();
            row.getValue().add("courseList", courseList);
            row.getValue().addProperty("comment", average >= 90 ? "非常棒!" : average >= 60 ? "不错,继续加油!" : "还要多练习哦!");
            list.add(row.getValue());
        }
        JsonArray data = new JsonArray();
        if (list.size() > 0) {
            data.add(obj("list", list));
        }
        return ok(data);
    }

    /** countup adds count plays of type; querycount lists the types' sums, readcount their total. */
    private Object count(Req r) {
        String bookId = r.get("bookId");
        if (r.path.equals("listen/countup")) {
            String key = bookId + "/" + r.get("type");
            counts.put(key, (counts.containsKey(key) ? counts.get(key) : 0) + (int) num(r.get("count")));
        }
        Map<String, Integer> byType = new TreeMap<String, Integer>();
        for (String type : new String[]{"1", "2", "3"}) {
            byType.put(type, 0);
        }
        int total = 0;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (e.getKey().startsWith(bookId + "/")) {
                byType.put(e.getKey().substring(bookId.length() + 1), e.getValue());
                total += e.getValue();
            }
        }
        if (r.path.equals("listen/readcount")) {
            return ok(obj("countAll", String.valueOf(total)));
        }
        JsonArray all = new JsonArray();
        for (Map.Entry<String, Integer> e : byType.entrySet()) {
            all.add(obj("type", e.getKey(), "sum", String.valueOf(e.getValue())));
        }
        return ok(obj("countAll", all));
    }

    private Object banners() {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            JsonObject b = pick(e.getAsJsonObject(), "id", "title", "location");
            b.addProperty("image", base + "img/" + str(e.getAsJsonObject(), "image"));
            list.add(b);
        }
        return ok(list);
    }

    /** Type "2" shares a song, any other type a study book or a store book; relateId is its id. */
    private Object shareInfo(Req r) {
        String type = r.get("type");
        String id = r.get("relateId");
        JsonObject item = type.equals("2") ? find("songs", id) : find("books", id) != null ? find("books", id) : find("store", id);
        if (item == null) {
            return fail(404, "没有分享内容");
        }
        JsonObject book = type.equals("2") ? find("books", item.get("bookId").getAsString()) : item;
        return ok(obj("title", str(item, type.equals("2") ? "title" : "name"),
                "image", base + "img/share" + type + "_" + id + ".png",
                "subtitle", type.equals("2") ? item.getAsJsonArray("lyrics").get(0).getAsString()
                        : str(item, item.has("introduction") ? "introduction" : "grade"),
                "location", str(seed, "shareBase") + type + "/" + id + ".html", "name", str(book, "name")));
    }

    private Object shareCount(Req r) {
        String key = r.get("type") + "/" + r.get("relateId");
        shares.put(key, (shares.containsKey(key) ? shares.get(key) : 0) + (int) num(r.get("count")));
        return ok(obj("count", String.valueOf(shares.get(key))));
    }

    /** The store lists every store book; the shelf the free ones and those the user bought. */
    private Object storeBooks(Req r, boolean shelf) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("store")) {
            JsonObject b = pick(e.getAsJsonObject(), "id", "name", "unitId", "photo", "buy_number", "price", "is_free", "introduction");
            boolean bought = purchases.contains(r.get("id") + "/" + str(b, "id"));
            b.addProperty("has_buy", bought ? "1" : "0");
            b.addProperty("isShoppingCar", 0);
            if (!shelf || bought || free(b)) {
                list.add(b);
            }
        }
        return ok(list);
    }

    /** Makes an unpaid order and answers WeChat's pay parameters for it. */
    private Object payOrder(Req r) throws Exception {
        JsonObject order = order(r, r.get("id"));
        if (order == null) {
            return fail(404, "没有这本书或用户");
        }
        JsonObject pay = seed.getAsJsonObject("pay");
        JsonObject data = obj("appid", str(pay, "appid"), "partnerid", str(pay, "partnerid"),
                "prepayid", "wx" + str(order, "orderNo"), "package", "Sign=WXPay",
                "noncestr", UUID.randomUUID().toString().replace("-", "").substring(0, 16),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        for (String k : new String[]{"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"}) {
            text.append(k).append('=').append(data.get(k).getAsString()).append('&');
        }
        text.append("key=").append(pay.get("key").getAsString());
        data.addProperty("sign", hex(MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))).toUpperCase());
        return ok(data);
    }

    /** The Alipay checkout page of an unpaid order. */
    private Object alipayPage(Req r) {
        JsonObject order = order(r, r.get("memberId"));
        String html = order == null ? "<p>没有这本书或用户</p>"
                : "<h3>支付宝支付</h3><p>" + Content.esc(find("store", r.get("bookId")).get("name").getAsString())
                + "</p><p>金额: ￥" + order.get("price").getAsString() + "</p><p>订单号: " + order.get("orderNo").getAsString()
                + "</p><p>等待付款</p>";
        return new Reply(200, "text/html; charset=UTF-8",
                ("<html><head><meta charset=\"UTF-8\"><title>在线支付</title></head><body>" + html + "</body></html>")
                        .getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject order(Req r, String memberId) {
        JsonObject book = find("store", r.get("bookId"));
        if (book == null || !users.containsKey(memberId)) {
            return null;
        }
        JsonObject order = obj("orderNo", String.format("%d%04d", System.currentTimeMillis(), orders.size() + 1),
                "path", r.path, "memberId", memberId, "bookId", r.get("bookId"), "price", str(book, "price"), "state", "unpaid");
        orders.add(order);
        return order;
    }

    synchronized JsonObject state() {
        JsonObject s = new JsonObject();
        s.add("users", GSON.toJsonTree(users));
        s.add("scores", scores.deepCopy());
        s.add("orders", orders.deepCopy());
        s.add("records", GSON.toJsonTree(records));
        s.add("uploads", GSON.toJsonTree(uploads.keySet()));
        return s;
    }

    synchronized byte[] uploaded(String key) {
        return uploads.get(key);
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = fail(200, "ok");
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static JsonObject fail(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    /** An object of key, value pairs; a value is a String, a Number or a JsonElement. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1] : GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.add(k, from.get(k).deepCopy());
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean free(JsonObject storeBook) {
        return str(storeBook, "is_free").equals("0");
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private List<JsonObject> select(String array, String key, String value) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray(array)) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject find(String array, String id) {
        List<JsonObject> found = select(array, "id", id);
        return found.isEmpty() ? null : found.get(0);
    }
}
