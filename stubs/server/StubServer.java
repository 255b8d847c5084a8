// Stand-in for the app's server (index.php?act=..&op=.., answers {result, msg, datas}), which cannot
// be reached here: a small in-memory working replacement seeded from seed.json, on 127.0.0.1 only.
package server;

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
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;

public class StubServer {
    static final String SUCCESS = "200", FAIL_DATA = "65", LOGIN_AGAIN = "-100", NODATAS = "100", FAIL = "400";
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * One per JVM, made lazily by shared(); each start() call makes another server with its own
     * port and its own copy of the seed.
     */
    private static StubServer shared;

    private final HttpServer http;
    /**
     * All state lives in this tree, read once from the seed and changed in place by the handlers;
     * nothing is written back, so a new server starts from the seed again.
     */
    private final JsonObject db;
    /**
     * codes holds each mobile's last SMS code, keys maps every issued login key to a member id,
     * and lastKeys keeps each mobile's newest key for tests; keys stay in memory with no expiry
     * and leave only through member/logout.
     */
    private final Map<String, String> codes = new HashMap<>(), keys = new HashMap<>(), lastKeys = new HashMap<>();
    /**
     * Uploaded files by stored name, held in memory and served back under /mobile/data/upload/.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Function<Req, Object>> ops = new HashMap<>();
    private final Random random = new Random();
    /**
     * One counter serves record ids, order and withdrawal numbers and upload names, so all of them
     * draw from the same sequence, starting at 1001.
     */
    private int seq = 1000;

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the state read from seed. */
    public static StubServer start(int port, Path seed) throws IOException {
        return new StubServer(port, seed);
    }

    /** One server per JVM on a free port, seeded from stubs/server/seed.json under the working dir. */
    public static synchronized StubServer shared() {
        try {
            if (shared == null) shared = start(0, Paths.get("stubs/server/seed.json"));
            return shared;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/mobile/"; }

    /** The last SMS code sent to mobile (no SMS gateway here: it is only logged). */
    public synchronized String lastCode(String mobile) { return codes.get(mobile); }

    /** The last login key issued to mobile. */
    public synchronized String lastKey(String mobile) { return lastKeys.get(mobile); }

    public void stop() { http.stop(0); }

    public static void main(String[] a) throws IOException {
        StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 0, Paths.get(a.length > 1 ? a[1] : "stubs/server/seed.json"));
        System.out.println("stub server at " + s.baseUrl());
    }

    private StubServer(int port, Path seed) throws IOException {
        // Bound to the loopback address, so only this machine can reach it; port 0 lets the system
        // pick a free one.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // http is created before load because load's "~/" rewriting calls baseUrl(), which reads
        // the bound port.
        db = load(JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8))).getAsJsonObject();
        routes();
        http.createContext("/mobile/", this::serve);
        http.start();
    }

    /** The seed keeps current: "ago" seconds become a time, "~/" starts a URL on this server, days are "+n" or "-n" from today (joined by "_"). */
    private JsonElement load(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            // Example: {"ago": 3600} becomes {"time": now() - 3600}, so seeded records keep the
            // same age on every start.
            if (o.has("ago")) o.addProperty("time", now() - o.remove("ago").getAsLong());
            for (Map.Entry<String, JsonElement> m : o.entrySet()) m.setValue(load(m.getValue()));
        } else if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, load(e.getAsJsonArray().get(i)));
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith("~/")) {
            return new JsonPrimitive(baseUrl() + e.getAsString().substring(2));
        } else if (e.isJsonPrimitive() && e.getAsString().matches("[+-]\\d+(_[+-]\\d+)*")) {
            List<String> days = new ArrayList<>();
            // Example: "+1_+2" becomes tomorrow and the day after, as yyyy-MM-dd joined by "_";
            // "-3" becomes three days ago.
            for (String d : e.getAsString().split("_")) days.add(LocalDate.now().plusDays(Long.parseLong(d.replace("+", ""))).toString());
            return new JsonPrimitive(String.join("_", days));
        }
        return e;
    }

    // ---- HTTP ----

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/mobile/data/upload/")) {
                byte[] b = files.get(path.substring(20));
                send(ex, b == null ? 404 : 200, b == null ? new byte[0] : b, "application/octet-stream");
                return;
            }
            Req r = new Req(ex);
            // Orders change state only here, at the start of each API request, so an unpaid order
            // lapses at the first request after its 15 minutes rather than at that moment; file
            // downloads skip this step.
            tick();
            JsonObject res = new JsonObject();
            String code = SUCCESS;
            Object datas = null;
            Function<Req, Object> h = ops.get(r.p("act") + "/" + r.p("op"));
            try {
                if (h == null) throw new Fail(FAIL, "unknown act/op " + r.p("act") + "/" + r.p("op"));
                datas = h.apply(r);
            } catch (Fail f) {
                code = f.code;
                r.msg = f.getMessage();
                datas = f.datas;
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = FAIL;
                r.msg = e.toString();
            }
            // Every API answer is HTTP 200, even a failure; the outcome is only the result code,
            // and datas becomes {} when the handler returns null.
            res.addProperty("result", code);
            res.addProperty("msg", r.msg);
            res.add("datas", datas == null ? new JsonObject() : G.toJsonTree(datas));
            send(ex, 200, G.toJson(res).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] b, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    static class Fail extends RuntimeException {
        final String code;
        final Object datas;

        Fail(String code, String msg) { this(code, msg, null); }

        Fail(String code, String msg, Object datas) {
            super(msg);
            this.code = code;
            this.datas = datas;
        }
    }

    /** One request: query, form and multipart fields together (a repeated name keeps its last value), and uploaded files as URLs. */
    class Req {
        final Map<String, String> p = new HashMap<>();
        final List<String> files = new ArrayList<>();
        String msg = "操作成功";

        Req(HttpExchange ex) throws IOException {
            form(ex.getRequestURI().getRawQuery());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            byte[] body = out.toByteArray();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) multipart(body, "--" + type.substring(type.indexOf("boundary=") + 9));
            else form(new String(body, StandardCharsets.UTF_8));
        }

        void form(String q) throws IOException {
            if (q == null) return;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (!kv.isEmpty()) p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        void multipart(byte[] b, String boundary) {
            // ISO-8859-1 turns each byte into one char, so positions found in s are byte offsets
            // into b; each part's data ends two bytes before the next boundary, which drops its
            // CRLF.
            String s = new String(b, StandardCharsets.ISO_8859_1);
            for (int at = s.indexOf(boundary), next; at >= 0 && (next = s.indexOf(boundary, at + boundary.length())) > 0; at = next) {
                int hs = at + boundary.length() + 2, he = s.indexOf("\r\n\r\n", hs);
                if (he < 0 || he > next) continue;
                String head = new String(b, hs, he - hs, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(b, he + 4, next - 2);
                String name = attr(head, "name"), file = attr(head, "filename");
                if (file == null) p.put(name, new String(data, StandardCharsets.UTF_8));
                else files.add(store(file, data));
            }
        }

        String p(String k) { return p.getOrDefault(k, ""); }

        int i(String k, int d) {
            try { return Integer.parseInt(p(k)); } catch (NumberFormatException e) { return d; }
        }

        /** The member owning the key, or null. */
        JsonObject opt() {
            String id = keys.get(p("key"));
            return id == null ? null : find("members", "member_id", id);
        }

        JsonObject me() {
            JsonObject m = opt();
            if (m == null) throw new Fail(LOGIN_AGAIN, "请重新登录");
            return m;
        }

        JsonObject talent() {
            JsonObject m = me();
            if (!b(m, "talent")) throw new Fail(FAIL, "您还不是达人");
            return m;
        }

        String need(String k, String what) {
            if (p(k).trim().isEmpty()) throw new Fail(FAIL, what + "不能为空");
            return p(k).trim();
        }
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (IOException | IllegalArgumentException e) { throw new Fail(FAIL, "内容格式不正确"); }
    }

    static String attr(String head, String a) {
        int i = head.indexOf(a + "=\"");
        return i < 0 ? null : head.substring(i + a.length() + 2, head.indexOf('"', i + a.length() + 2));
    }

    String store(String name, byte[] data) {
        // Example: with seq at 1004, "my photo.jpg" is stored as 1005_my_photo.jpg.
        name = ++seq + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, data);
        return baseUrl() + "data/upload/" + name;
    }

    // ---- state helpers ----

    static long now() { return System.currentTimeMillis() / 1000; }

    static String fmt(long sec, String pattern) { return new SimpleDateFormat(pattern).format(new Date(sec * 1000)); }

    static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }

    static String ago(long t) {
        long d = now() - t;
        return d < 60 ? "刚刚" : d < 3600 ? d / 60 + "分钟前" : d < 86400 ? d / 3600 + "小时前" : fmt(t, "yyyy-MM-dd");
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long l(JsonObject o, String k) { return s(o, k).isEmpty() ? 0 : (long) Double.parseDouble(s(o, k)); }

    static boolean b(JsonObject o, String k) { return o.has(k) && o.get(k).getAsBoolean(); }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], G.toJsonTree(kv[i + 1]));
        return j;
    }

    static JsonObject copy(JsonObject j, Object... kv) {
        JsonObject c = j.deepCopy();
        for (Map.Entry<String, JsonElement> e : o(kv).entrySet()) c.add(e.getKey(), e.getValue());
        return c;
    }

    List<JsonObject> list(String name) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(db, name)) l.add(e.getAsJsonObject());
        return l;
    }

    /** The newest first. */
    List<JsonObject> newest(String name, Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : list(name)) if (f.test(x)) l.add(0, x);
        return l;
    }

    JsonObject find(String name, String k, String v) {
        for (JsonObject x : list(name)) if (s(x, k).equals(v)) return x;
        return null;
    }

    JsonObject must(String name, String k, String v, String what) {
        JsonObject x = find(name, k, v);
        if (x == null) throw new Fail(FAIL, what + "不存在");
        return x;
    }

    JsonObject add(String name, JsonObject x) {
        arr(db, name).add(x);
        return x;
    }

    static void remove(JsonArray a, Predicate<JsonObject> f) {
        for (Iterator<JsonElement> it = a.iterator(); it.hasNext(); ) if (f.test(it.next().getAsJsonObject())) it.remove();
    }

    String id() { return String.valueOf(++seq); }

    JsonObject member(String id) { return find("members", "member_id", id); }

    JsonObject talent(String id) {
        JsonObject t = member(id);
        if (t == null || !b(t, "talent")) throw new Fail(FAIL, "达人不存在");
        return t;
    }

    /** Page rows (param page) number curpage (from 1) of all into {name: [...], pageInfo}; an empty page is NODATAS unless allowed. */
    static JsonObject page(Req r, List<JsonObject> all, String name, boolean emptyOk) {
        // Example: 23 items with page=10: curpage=3 gives items 20 to 22, page_total 3 and hasmore
        // false; curpage=4 gives from = to = 23, an empty page, which is NODATAS unless emptyOk.
        int rows = Math.max(1, r.i("page", 10)), cur = Math.max(1, r.i("curpage", 1)), total = (all.size() + rows - 1) / rows;
        int from = Math.min(all.size(), (cur - 1) * rows), to = Math.min(all.size(), from + rows);
        if (from == to && !emptyOk) throw new Fail(NODATAS, "暂无数据");
        return o(name, all.subList(from, to), "pageInfo", o("hasmore", cur < total, "page_total", total));
    }

    void sysmsg(String memberId, String text) { add("sysmsg", o("id", id(), "member_id", memberId, "text", text, "time", now())); }

    void newMsg(String to, String from, JsonObject moment, int type, String content) {
        if (!to.equals(from)) add("newmsg", o("id", id(), "to", to, "from", from, "pid", s(moment, "moments_id"), "type", type, "content", content, "time", now()));
    }

    /** Unpaid orders lapse after 15 minutes; paid ones are done once their last day has passed. */
    void tick() {
        for (JsonObject o : list("orders")) {
            long state = l(o, "state");
            String[] days = s(o, "select_time").split("_");
            // State 10 (unpaid) older than 900 seconds becomes 0; state 20 (paid) whose last
            // selected day is before today becomes 30. Days are yyyy-MM-dd, so string order is
            // date order.
            if (state == 10 && now() - l(o, "time") > 15 * 60) o.addProperty("state", 0);
            if (state == 20 && days[days.length - 1].compareTo(LocalDate.now().toString()) < 0) o.addProperty("state", 30);
        }
    }

    /** The talent's busy days: those set by hand, and unless handOnly also the days of live orders. */
    JsonArray busy(String talentId, boolean handOnly) {
        TreeSet<String> days = new TreeSet<>();
        for (JsonElement d : arr(talent(talentId), "busy")) days.add(d.getAsString());
        if (!handOnly) for (JsonObject o : list("orders"))
            if (s(o, "talent_id").equals(talentId) && l(o, "state") != 0) days.addAll(Arrays.asList(s(o, "select_time").split("_")));
        return G.toJsonTree(days).getAsJsonArray();
    }

    boolean attends(JsonObject me, String talentId) {
        return me != null && newest("attention", a -> s(a, "member_id").equals(s(me, "member_id")) && s(a, "talent_id").equals(talentId)).size() > 0;
    }

    List<JsonObject> evals(String talentId, String type) {
        return newest("evaluates", e -> s(e, "talent_id").equals(talentId) && (type == null || s(e, "type").equals(type)));
    }

    List<JsonObject> goodsOf(String talentId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : list("goods")) if (s(g, "talent_id").equals(talentId)) l.add(g);
        return l;
    }

    double balance(String talentId) { return income(talentId) - expend(talentId); }

    static double sum(List<JsonObject> l, String k) {
        double d = 0;
        for (JsonObject x : l) d += Double.parseDouble(s(x, k));
        return d;
    }

    double income(String talentId) { return sum(incomeOrders(talentId), "order_amount"); }

    /** Withdrawals not refused (state 2). */
    double expend(String talentId) { return sum(newest("expends", e -> s(e, "talent_id").equals(talentId) && l(e, "pdc_payment_state") != 2), "pdc_amount"); }

    /** Orders the buyer has confirmed complete: their amount is the talent's. */
    List<JsonObject> incomeOrders(String talentId) {
        return newest("orders", o -> s(o, "talent_id").equals(talentId) && l(o, "state") >= 35);
    }

    String issueKey(JsonObject m) {
        String key = UUID.randomUUID().toString().replace("-", "");
        keys.put(key, s(m, "member_id"));
        lastKeys.put(s(m, "member_mobile"), key);
        return key;
    }

    /** A key and a chat token for m; FAIL_DATA (still with both) while m lacks a name, or an ID card unless a talent. */
    JsonObject login(JsonObject m) {
        String key = issueKey(m);
        m.addProperty("token", "chat-" + UUID.randomUUID());
        JsonObject d = o("member_id", s(m, "member_id"), "member_name", s(m, "member_name"), "member_avatar", s(m, "member_avatar"),
                "member_mobile", s(m, "member_mobile"), "key", key, "token", s(m, "token"), "talent", b(m, "talent"));
        if (s(m, "member_name").isEmpty() || !b(m, "talent") && s(m, "member_idcard").isEmpty()) throw new Fail(FAIL_DATA, "请先完善个人资料", d);
        return d;
    }

    void checkCode(Req r) {
        if (r.p("mobilecode").isEmpty() || !r.p("mobilecode").equals(codes.get(r.p("mobile")))) throw new Fail(FAIL, "验证码错误");
    }

    // ---- output shapes ----

    static JsonObject memberOut(JsonObject m) {
        return o("member_id", s(m, "member_id"), "member_name", s(m, "member_name"), "member_idcard", s(m, "member_idcard"),
                "member_birthday", s(m, "member_birthday"), "member_avatar", s(m, "member_avatar"), "member_mobile", s(m, "member_mobile"),
                "talent", b(m, "talent"), "avatar", s(m, "member_avatar"));
    }

    /** The talent_* fields of a talent with its id, name and avatar. */
    static JsonObject talentInfo(JsonObject t) {
        JsonObject i = o("talent_id", s(t, "member_id"), "talent_name", s(t, "member_name"), "talent_avatar", s(t, "member_avatar"));
        for (Map.Entry<String, JsonElement> e : t.entrySet()) if (e.getKey().startsWith("talent_")) i.add(e.getKey(), e.getValue());
        return i;
    }

    JsonArray gevals(String talentId) {
        JsonArray a = new JsonArray();
        for (JsonObject e : evals(talentId, null)) {
            JsonObject m = member(s(e, "member_id"));
            a.add(o("geval_id", s(e, "evaluate_id"), "geval_content", s(e, "content"), "geval_addtime", fmt(l(e, "time"), "yyyy-MM-dd"),
                    "member_name", s(m, "member_name"), "member_avatar", s(m, "member_avatar")));
        }
        return a;
    }

    JsonObject evalOut(JsonObject e) {
        JsonObject m = member(s(e, "member_id"));
        JsonArray images = new JsonArray();
        for (JsonElement img : arr(e, "images")) images.add(o("id", s(e, "evaluate_id") + "_" + images.size(), "img", img, "evaluate_id", s(e, "evaluate_id")));
        return o("evaluate_id", s(e, "evaluate_id"), "order_id", s(e, "order_id"), "evaluate_content", s(e, "content"), "evaluate_reply", s(e, "reply"),
                "evaluate_scores", s(e, "type"), "addtime", l(e, "time"), "order_sn", s(find("orders", "order_id", s(e, "order_id")), "order_sn"),
                "member_name", s(m, "member_name"), "member_avatar", s(m, "member_avatar"), "evaluate_member_id", s(e, "member_id"),
                "evaluate_member_name", s(m, "member_name"), "talent_id", s(e, "talent_id"), "is_anonymous", "0", "state", "1", "images", images);
    }

    JsonObject momentOut(JsonObject mo, JsonObject viewer) {
        JsonObject t = member(s(mo, "talent_id"));
        String id = s(mo, "moments_id");
        boolean praised = false;
        JsonArray praise = new JsonArray(), comments = new JsonArray(), images = new JsonArray();
        for (JsonElement e : arr(mo, "praise")) {
            JsonObject p = e.getAsJsonObject();
            praised |= viewer != null && s(p, "member_id").equals(s(viewer, "member_id"));
            praise.add(copy(p, "member_name", s(member(s(p, "member_id")), "member_name"), "moments_id", id, "up", "1", "addtime", fmt(l(p, "time"), "yyyy-MM-dd HH:mm")));
        }
        for (JsonElement e : arr(mo, "comments")) {
            JsonObject c = e.getAsJsonObject();
            comments.add(copy(c, "member_name", s(member(s(c, "member_id")), "member_name"), "parent_member_name", s(member(s(c, "parent_member_id")), "member_name"),
                    "moments_id", id, "state", "1", "addtime", fmt(l(c, "time"), "yyyy-MM-dd HH:mm")));
        }
        for (JsonElement img : arr(mo, "images"))
            images.add(o("moments_images_id", id + "_" + images.size(), "moments_id", id, "img", img, "sort", images.size(), "state", "1"));
        return o("moments_id", id, "talent_id", s(t, "member_id"), "talent_name", s(t, "member_name"), "talent_avatar", s(t, "member_avatar"),
                "moments_content", s(mo, "moments_content"), "timeRule", ago(l(mo, "time")), "is_praise", praised ? "1" : "0",
                "moments_up", "0", "moments_down", "0", "sort", "0", "state", "1", "praise", praise, "comments", comments, "images", images);
    }

    static final Map<Long, String> STATE_MSG = new HashMap<>();

    static {
        String[] msg = {"0", "已取消", "10", "待付款", "20", "已付款", "30", "待确认完成", "35", "待评价", "40", "已完成"};
        for (int i = 0; i < msg.length; i += 2) STATE_MSG.put(Long.parseLong(msg[i]), msg[i + 1]);
    }

    JsonObject orderOut(JsonObject o) {
        JsonObject t = member(s(o, "talent_id")), m = member(s(o, "buyer_id"));
        JsonObject ev = find("evaluates", "order_id", s(o, "order_id"));
        String[] days = s(o, "select_time").split("_");
        return o("order_id", s(o, "order_id"), "order_sn", s(o, "order_sn"), "pay_sn", s(o, "pay_sn"), "order_state", l(o, "state"),
                "order_state_msg", STATE_MSG.get(l(o, "state")), "add_time", l(o, "time"), "payment_code", "alipay",
                "payment_time", s(o, "payment_time"), "finnshed_time", s(o, "finnshed_time"), "order_amount", s(o, "order_amount"),
                "real_amount", s(o, "order_amount"), "refund_amount", "0.00", "commis_money", "0.00", "pdc_payment_state", 0,
                "order_time", String.join(" ", days), "goods_day", days.length, "order_joiner", s(o, "order_joiner"),
                "goods_name", s(t, "talent_title"), "goods_title", s(t, "talent_title"), "goods_image", s(t, "talent_img"),
                "talent_id", s(t, "member_id"), "talent_name", s(t, "member_name"), "talent_avatar", s(t, "member_avatar"),
                "buyer_id", s(m, "member_id"), "buyer_name", s(m, "member_name"), "buyer_mobile", s(m, "member_mobile"),
                "evaluation_state", ev == null ? 0 : 1, "memberInfo", memberOut(m), "extend_talent", talentInfo(t),
                "extend_evaluate", ev == null ? null : evalOut(ev));
    }

    JsonObject mine(Req r, JsonObject order) {
        String me = s(r.me(), "member_id");
        if (!me.equals(s(order, "buyer_id")) && !me.equals(s(order, "talent_id"))) throw new Fail(FAIL, "订单不存在");
        return order;
    }

    JsonObject expendOut(JsonObject e) {
        return copy(e, "pdc_add_time", l(e, "time"), "pdc_user_name", s(member(s(e, "talent_id")), "member_name"), "pdc_user_id", s(e, "talent_id"));
    }

    JsonObject myMoment(Req r, JsonObject mo) { return o("momentsInfo", momentOut(mo, r.opt())); }

    /** The moment holding the comment (or reply) whose field k is v, with that comment. */
    JsonObject[] comment(String k, String v) {
        for (JsonObject mo : list("moments"))
            for (JsonElement c : arr(mo, "comments"))
                if (!v.isEmpty() && s(c.getAsJsonObject(), k).equals(v)) return new JsonObject[]{mo, c.getAsJsonObject()};
        throw new Fail(FAIL, "评论不存在");
    }

    // ---- act/op handlers ----

    void on(String route, Function<Req, Object> h) { ops.put(route, h); }

    void routes() {
        on("common/sendCode", r -> {
            if (!r.p("mobile").matches("1\\d{10}")) throw new Fail(FAIL, "手机号格式不正确");
            // Six random digits, zero-padded; with no SMS gateway the code is only printed, and
            // lastCode hands it to tests.
            codes.put(r.p("mobile"), String.format("%06d", random.nextInt(1000000)));
            System.out.println("[stub server] SMS code for " + r.p("mobile") + ": " + codes.get(r.p("mobile")));
            r.msg = "验证码已发送";
            return null;
        });
        on("login/verificationCodeLogin", r -> {
            checkCode(r);
            JsonObject m = find("members", "member_mobile", r.p("mobile"));
            // An unknown mobile becomes a new non-talent member without a name, so this first
            // login answers FAIL_DATA until member/editMember sets the name and ID card.
            if (m == null) m = add("members", o("member_id", id(), "member_mobile", r.p("mobile"), "talent", false));
            r.msg = "登录成功";
            return login(m);
        });
        on("login/index", r -> {
            JsonObject m = find("members", "member_mobile", r.p("username"));
            if (m == null || s(m, "member_passwd").isEmpty() || !s(m, "member_passwd").equals(r.p("password"))) throw new Fail(FAIL, "账号或密码错误");
            r.msg = "登录成功";
            return login(m);
        });
        on("login/findPwd", r -> {
            checkCode(r);
            JsonObject m = must("members", "member_mobile", r.p("mobile"), "账号");
            if (r.p("password").length() < 6) throw new Fail(FAIL, "密码至少6位");
            m.addProperty("member_passwd", r.p("password"));
            r.msg = "密码已重置";
            return o("member_id", s(m, "member_id"), "member_name", s(m, "member_name"), "member_avatar", s(m, "member_avatar"), "key", issueKey(m));
        });
        on("member/logout", r -> {
            r.me();
            keys.remove(r.p("key"));
            return null;
        });
        on("member/memberInfo", r -> o("member_info", memberOut(r.me())));
        on("member/editMember", r -> {
            JsonObject m = r.me();
            String name = r.need("name", "姓名");
            if (!b(m, "talent") && r.p("cardnumber").isEmpty()) throw new Fail(FAIL, "身份证号不能为空");
            m.addProperty("member_name", name);
            if (!r.p("cardnumber").isEmpty()) m.addProperty("member_idcard", r.p("cardnumber"));
            if (!r.p("avatar").isEmpty()) m.addProperty("member_avatar", r.p("avatar"));
            if (s(m, "token").isEmpty()) m.addProperty("token", "chat-" + UUID.randomUUID());
            return o("token", s(m, "token"));
        });
        on("member/uploadAvator", r -> {
            r.me();
            if (r.files.isEmpty()) throw new Fail(FAIL, "请选择图片");
            return o("avatar_url", r.files.get(0), "member_avatar", r.files.get(0));
        });
        on("member/getSysmsg", r -> {
            String me = s(r.me(), "member_id");
            List<JsonObject> mine = newest("sysmsg", m -> s(m, "member_id").isEmpty() || s(m, "member_id").equals(me)), out = new ArrayList<>();
            for (JsonObject m : mine)
                out.add(o("msg_time", fmt(l(m, "time"), "yyyy-MM-dd HH:mm"), "msg_content", s(m, "text"), "msg_status", arr(m, "read").contains(G.toJsonTree(me)) ? 1 : 0));
            JsonObject res = page(r, out, "msg_list", false);
            // Every message of the member, not only this page's, is marked read after the page is
            // built, so the page shows the state from before the call.
            for (JsonObject m : mine) if (!arr(m, "read").contains(G.toJsonTree(me))) arr(m, "read").add(me);
            return res;
        });
        on("common/getSum", r -> {
            JsonObject me = r.opt();
            int unread = 0;
            if (me != null) for (JsonObject m : list("sysmsg"))
                if ((s(m, "member_id").isEmpty() || s(m, "member_id").equals(s(me, "member_id"))) && !arr(m, "read").contains(G.toJsonTree(s(me, "member_id")))) unread++;
            return o("moments", list("moments").size(), "new_msg", unread);
        });
        on("common/getInstruceContent", r -> {
            JsonObject c = db.getAsJsonObject("instruce").getAsJsonObject(r.p("type"));
            if (c == null) throw new Fail(NODATAS, "暂无数据");
            return copy(c, "id", r.p("type"), "type", r.p("type"), "add_time", "");
        });
        on("common/getBankList", r -> db.get("banks"));
        on("common/getPersonal", r -> db.get("personal"));
        on("common/getShareLink", r -> o("url", s(db, "share_url")));
        on("common/applyTalent", r -> {
            add("applications", o("name", r.need("name", "姓名"), "mobile", r.need("mobile", "手机号"), "content", r.need("content", "个人优势"), "time", now()));
            JsonObject m = find("members", "member_mobile", r.p("mobile"));
            if (m != null) sysmsg(s(m, "member_id"), "您的达人申请已提交，我们会尽快与您联系");
            r.msg = "申请已提交";
            return null;
        });
        on("common/addPlayTimes", r -> {
            JsonObject t = talent(r.p("id"));
            t.addProperty("talent_video_times", l(t, "talent_video_times") + 1);
            return null;
        });
        on("common/getBusyTime", r -> o("talent_time", busy(r.p("talent_id"), r.p("type").equals("2"))));
        on("talent/timeLineManage", r -> {
            JsonObject t = r.talent();
            JsonArray busy = r.p("type").equals("0") ? new JsonArray() : arr(t, "busy");
            for (String d : r.p("time_string").split("_")) if (!d.isEmpty() && !busy.contains(G.toJsonTree(d))) busy.add(d);
            t.add("busy", busy);
            return null;
        });

        on("discovery/index", r -> {
            String dest = r.p("destination").replaceAll("市$", ""), text = r.p("content"), date = r.p("datetime");
            List<JsonObject> hit = new ArrayList<>();
            for (JsonObject t : list("members")) {
                if (!b(t, "talent")) continue;
                String id = s(t, "member_id"), place = s(t, "talent_location"), about = s(t, "member_name") + s(t, "talent_title") + s(t, "talent_info") + s(t, "talent_occupation");
                for (JsonObject g : goodsOf(id)) {
                    place += s(g, "goods_province") + s(g, "goods_city");
                    about += s(g, "goods_name") + s(g, "goods_jingle");
                }
                if (place.contains(dest) && about.contains(text) && (date.isEmpty() || !busy(id, false).contains(G.toJsonTree(date))))
                    hit.add(o("talent_id", id, "talent_img", s(t, "talent_img"), "talent_title", s(t, "talent_title"), "talent_info", s(t, "talent_info"), "img_url", "", "type", "1"));
            }
            if ((dest + text + date).isEmpty())
                for (JsonObject a : list("ads")) hit.add(o("talent_id", "", "talent_img", s(a, "img"), "talent_title", "", "talent_info", "", "img_url", s(a, "url"), "type", "2"));
            JsonObject res = page(r, hit, "talent_list", false);
            res.add("hot_city", db.get("hot_city"));
            res.add("system_info", db.get("system_info"));
            return res;
        });
        on("discovery/detail", r -> {
            JsonObject t = talent(r.p("id")), me = r.opt();
            String id = s(t, "member_id");
            List<JsonObject> moments = new ArrayList<>();
            for (JsonObject x : newest("moments", mo -> s(mo, "talent_id").equals(id))) moments.add(momentOut(x, me));
            JsonArray goods = new JsonArray();
            for (JsonObject g : goodsOf(id))
                goods.add(o("goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "goods_jingle", s(g, "goods_jingle"), "goods_image", s(g, "goods_image")));
            JsonObject res = page(r, moments, "momentsList", true);
            res.add("talent_info", copy(talentInfo(t), "evaluate_num", evals(id, null).size(), "is_attention", attends(me, id) ? "1" : "0",
                    "talent_login", me == null ? 0 : s(me, "member_id").equals(id) ? 3 : b(me, "talent") ? 2 : 1, "extend_goods", goods, "talent_time", busy(id, false)));
            return res;
        });
        on("discovery/getGoodsId", r -> {
            JsonObject t = talent(r.p("talent_id"));
            String id = s(t, "member_id");
            JsonArray goods = new JsonArray();
            for (JsonObject g : goodsOf(id))
                goods.add(o("goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "goods_jingle", s(g, "goods_jingle"), "goods_image", s(g, "goods_image"), "goods_price", s(g, "goods_price")));
            return o("talent_info", copy(talentInfo(t), "evaluate_num", evals(id, null).size(), "talent_time", busy(id, false), "extend_goods", goods,
                    "extend_evaluate_goods", gevals(id), "is_attention", attends(r.opt(), id) ? 1 : 0));
        });
        on("discovery/getTalentInc", r -> o("talent_info", copy(talentInfo(talent(r.p("talent_id"))), "extend_evaluate_goods", gevals(r.p("talent_id")))));
        on("discovery/getGoodDetail", r -> {
            JsonObject g = must("goods", "goods_id", r.p("goods_id"), "商品"), t = talent(s(g, "talent_id"));
            return copy(g, "talent_name", s(t, "member_name"), "talent_avatar", s(t, "member_avatar"), "talent_occupation", s(t, "talent_occupation"),
                    "talent_time", busy(s(t, "member_id"), false), "now_time", LocalDate.now().toString());
        });
        on("discovery/getStrategy", r -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject g : list("goods"))
                all.add(copy(g, "talent_name", s(member(s(g, "talent_id")), "member_name"), "goods_content", s(g.getAsJsonObject("goods_content"), "content")));
            return page(r, all, "goods_list", false);
        });
        on("discovery/getStrategyDetail", r -> {
            JsonObject g = must("goods", "goods_id", r.p("id"), "攻略");
            g.addProperty("times", l(g, "times") + 1);
            return o("goods_id", s(g, "goods_id"), "goods_content_detail", s(g, "goods_content_detail"));
        });
        on("discovery/getAllEvaluate", r -> {
            JsonObject t = talent(r.p("talent_id"));
            String id = s(t, "member_id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject e : evals(id, r.p("type").isEmpty() ? "1" : r.p("type"))) out.add(evalOut(e));
            JsonObject res = page(r, out, "evaluate_list", false);
            res.add("evaluate_num", o("good_num", evals(id, "1").size(), "bad_num", evals(id, "2").size()));
            res.add("talent_info", o("talent_name", s(t, "member_name"), "talent_avatar", s(t, "member_avatar")));
            return res;
        });
        on("talent/replyEvaluate", r -> {
            JsonObject e = must("evaluates", "evaluate_id", r.p("id"), "评价");
            if (!s(e, "talent_id").equals(s(r.talent(), "member_id"))) throw new Fail(FAIL, "只能回复自己的评价");
            e.addProperty("reply", r.need("content", "回复"));
            sysmsg(s(e, "member_id"), "达人回复了您的评价");
            return null;
        });

        on("member/attention", r -> {
            JsonObject me = r.me();
            String tid = s(talent(r.p("talent_id")), "member_id");
            if (!attends(me, tid)) add("attention", o("att_id", id(), "member_id", s(me, "member_id"), "talent_id", tid));
            r.msg = "关注成功";
            return null;
        });
        on("member/unattention", r -> {
            String me = s(r.me(), "member_id");
            remove(arr(db, "attention"), a -> s(a, "member_id").equals(me) && s(a, "talent_id").equals(r.p("talent_id")));
            r.msg = "已取消关注";
            return null;
        });
        on("member/myAttention", r -> {
            String me = s(r.me(), "member_id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : newest("attention", a -> s(a, "member_id").equals(me))) {
                JsonObject t = member(s(a, "talent_id"));
                out.add(o("att_id", s(a, "att_id"), "talent_id", s(t, "member_id"), "talent_avatar", s(t, "member_avatar"), "talent_name", s(t, "member_name"), "talent_occupation", s(t, "talent_occupation")));
            }
            return page(r, out, "att_list", false);
        });

        on("talent/getTalentInfo", r -> o("talentInfo", talentInfo(r.talent())));
        on("talent/editInfo", r -> {
            JsonObject t = r.talent();
            for (String k : new String[]{"talent_age", "talent_constellation", "talent_location", "talent_hometown"})
                if (r.p.containsKey(k)) t.addProperty(k, r.p(k));
            return o("talentInfo", talentInfo(t));
        });

        on("moments/getMomentsList", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : newest("moments", mo -> true)) out.add(momentOut(x, r.opt()));
            return page(r, out, "momentsList", false);
        });
        on("moments/getMomentsInfo", r -> myMoment(r, must("moments", "moments_id", r.p("id"), "动态")));
        on("talent/addMoments", r -> {
            JsonObject t = r.talent();
            if (r.p("content").isEmpty() && r.files.isEmpty()) throw new Fail(FAIL, "内容不能为空");
            // the app sends the text URL-encoded (its "%" escaped first) and shows it URL-decoded: decoded once here
            add("moments", o("moments_id", id(), "talent_id", s(t, "member_id"), "moments_content", decode(r.p("content")), "images", r.files, "time", now()));
            r.msg = "发布成功";
            return null;
        });
        on("moments/delMoments", r -> {
            String me = s(r.me(), "member_id");
            if (!s(must("moments", "moments_id", r.p("id"), "动态"), "talent_id").equals(me)) throw new Fail(FAIL, "只能删除自己的动态");
            remove(arr(db, "moments"), mo -> s(mo, "moments_id").equals(r.p("id")));
            return null;
        });
        on("moments/addPraise", r -> {
            JsonObject me = r.me(), mo = must("moments", "moments_id", r.p("moments_id"), "动态");
            String id = s(me, "member_id");
            int before = arr(mo, "praise").size();
            remove(arr(mo, "praise"), p -> s(p, "member_id").equals(id));
            // Removing first and comparing sizes makes praise a toggle: a repeat from the same
            // member takes the praise away, and only a new praise notifies the talent.
            if (arr(mo, "praise").size() == before) {
                arr(mo, "praise").add(o("moments_praise_id", id(), "member_id", id, "time", now()));
                newMsg(s(mo, "talent_id"), id, mo, 1, "");
            }
            return null;
        });
        on("moments/addComment", r -> {
            JsonObject me = r.me(), mo = must("moments", "moments_id", r.p("moments_id"), "动态");
            String id = s(me, "member_id"), content = r.need("content", "评论");
            arr(mo, "comments").add(o("moments_comment_id", id(), "moments_reply_id", "", "member_id", id, "parent_member_id", "",
                    "is_talent", r.p("type").equals("2") ? "1" : "0", "content", content, "type", "0", "time", now()));
            newMsg(s(mo, "talent_id"), id, mo, 2, content);
            return myMoment(r, mo);
        });
        on("moments/replyComment", r -> {
            JsonObject me = r.me();
            JsonObject[] c = comment("moments_comment_id", r.p("moments_comment_id"));
            JsonObject parent = r.p("moments_reply_id").isEmpty() ? c[1] : comment("moments_reply_id", r.p("moments_reply_id"))[1];
            String id = s(me, "member_id"), content = r.need("content", "回复");
            arr(c[0], "comments").add(o("moments_comment_id", s(c[1], "moments_comment_id"), "moments_reply_id", id(), "member_id", id,
                    "parent_member_id", s(parent, "member_id"), "is_talent", b(me, "talent") ? "1" : "0", "content", content, "type", "1", "time", now()));
            newMsg(s(parent, "member_id"), id, c[0], 2, content);
            return myMoment(r, c[0]);
        });
        Function<Req, Object> delComment = r -> {
            String me = s(r.me(), "member_id");
            JsonObject[] c = comment("moments_comment_id", r.p("comment_id"));
            if (!s(c[1], "member_id").equals(me) && !s(c[0], "talent_id").equals(me)) throw new Fail(FAIL, "只能删除自己的评论");
            remove(arr(c[0], "comments"), x -> s(x, "moments_comment_id").equals(r.p("comment_id")));
            return myMoment(r, c[0]);
        };
        Function<Req, Object> delReply = r -> {
            String me = s(r.me(), "member_id");
            JsonObject[] c = comment("moments_reply_id", r.p("id"));
            if (!s(c[1], "member_id").equals(me) && !s(c[0], "talent_id").equals(me)) throw new Fail(FAIL, "只能删除自己的回复");
            remove(arr(c[0], "comments"), x -> s(x, "moments_reply_id").equals(r.p("id")));
            return myMoment(r, c[0]);
        };
        on("moments/delComment", delComment);
        on("member/delComment", delComment);
        on("moments/delReply", delReply);
        on("member/delReply", delReply);
        on("moments/newMsg", r -> {
            String me = s(r.me(), "member_id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : newest("newmsg", m -> s(m, "to").equals(me))) {
                JsonObject from = member(s(m, "from"));
                JsonObject mo = find("moments", "moments_id", s(m, "pid"));
                JsonArray imgs = mo == null ? new JsonArray() : arr(mo, "images");
                out.add(o("id", s(m, "id"), "member_id", s(from, "member_id"), "member_avatar", s(from, "member_avatar"), "member_name", s(from, "member_name"),
                        "member_type", b(from, "talent") ? 2 : 1, "pid", mo == null ? "" : s(m, "pid"), "content", s(m, "content"), "img", imgs.size() > 0 ? imgs.get(0) : "",
                        "type", l(m, "type"), "addtime", fmt(l(m, "time"), "yyyy-MM-dd HH:mm")));
            }
            if (r.p("del").equals("1")) remove(arr(db, "newmsg"), m -> s(m, "to").equals(me));
            return o("msgList", out, "pageInfo", o("hasmore", false, "page_total", 1));
        });

        on("order/addOrder", r -> {
            JsonObject me = r.me(), t = talent(r.p("talent_id"));
            String tid = s(t, "member_id");
            if (tid.equals(s(me, "member_id"))) throw new Fail(FAIL, "不能预约自己");
            String[] days = r.need("select_time", "日期").split("_");
            for (String d : days) if (busy(tid, false).contains(G.toJsonTree(d))) throw new Fail(FAIL, d + "已被预约");
            String id = id(), sn = LocalDate.now().toString().replace("-", "") + id;
            // The amount is the talent's daily price times the number of days, so two days at 300
            // give "600.00".
            add("orders", o("order_id", id, "order_sn", sn, "pay_sn", "P" + sn, "buyer_id", s(me, "member_id"), "talent_id", tid, "select_time", r.p("select_time"),
                    "order_joiner", r.p("joiner").isEmpty() ? 1 : JsonParser.parseString(r.p("joiner")).getAsJsonArray().size(),
                    "order_amount", money(days.length * Double.parseDouble(s(t, "talent_price"))), "state", 10, "time", now()));
            sysmsg(tid, "您有一个新的预约订单：" + sn);
            r.msg = "下单成功";
            return o("order_id", id);
        });
        on("order/orderManage", r -> {
            JsonObject me = r.me();
            String who = b(me, "talent") ? "talent_id" : "buyer_id";
            long tab = r.i("state", 10);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : newest("orders", o -> s(o, who).equals(s(me, "member_id")))) {
                long st = l(x, "state");
                // Tab 10 lists cancelled and unpaid orders (states 0 and 10), tab 30 lists states
                // 20 to 35, and tab 40 lists state 40; any other tab lists nothing.
                if ((st <= 10 ? 10 : st < 40 ? 30 : 40) == tab) out.add(orderOut(x));
            }
            return page(r, out, "order_list", false);
        });
        on("order/getOrderDetail", r -> o("talent", b(r.me(), "talent"), "order_info", orderOut(mine(r, must("orders", "order_id", r.p("id"), "订单")))));
        on("order/orderFinished", r -> {
            JsonObject o = mine(r, must("orders", "order_id", r.p("order_id"), "订单"));
            if (l(o, "state") != 30 || !s(o, "buyer_id").equals(s(r.me(), "member_id"))) throw new Fail(FAIL, "订单当前不能确认完成");
            o.addProperty("state", 35);
            o.addProperty("finnshed_time", fmt(now(), "yyyy-MM-dd HH:mm"));
            sysmsg(s(o, "talent_id"), "订单" + s(o, "order_sn") + "已确认完成，款项已转入您的余额");
            return null;
        });
        on("order/orderEvaluate", r -> {
            JsonObject o = mine(r, must("orders", "order_id", r.p("order_id"), "订单"));
            if (l(o, "state") != 35 || !s(o, "buyer_id").equals(s(r.me(), "member_id"))) throw new Fail(FAIL, "订单当前不能评价");
            add("evaluates", o("evaluate_id", id(), "order_id", s(o, "order_id"), "talent_id", s(o, "talent_id"), "member_id", s(o, "buyer_id"),
                    "type", r.p("type").equals("2") ? "2" : "1", "content", decode(r.need("content", "评价")), "reply", "", "images", r.files, "time", now()));
            o.addProperty("state", 40);
            sysmsg(s(o, "talent_id"), "订单" + s(o, "order_sn") + "收到了新的评价");
            r.msg = "评价成功";
            return null;
        });
        on("alipay_app/index", r -> {
            JsonObject o = must("orders", "pay_sn", r.p("pay_sn"), "订单");
            if (l(o, "state") != 10) throw new Fail(FAIL, "订单当前不能支付");
            return o("orderInfo", "app_id=xiaobai&method=alipay.trade.app.pay&out_trade_no=" + s(o, "pay_sn") + "&total_amount=" + s(o, "order_amount")
                    + "&subject=" + s(member(s(o, "talent_id")), "talent_title") + "&notify_url=" + URLEncoder.encode(baseUrl() + "index.php?act=alipay_app&op=notify", StandardCharsets.UTF_8));
        });
        // Alipay's own notice to notify_url once the buyer has paid (the app never tells the server): the order is paid.
        on("alipay_app/notify", r -> {
            JsonObject o = must("orders", "pay_sn", r.p("out_trade_no"), "订单");
            if (!r.p("trade_status").equals("TRADE_SUCCESS") || l(o, "state") != 10 || !r.p("total_amount").equals(s(o, "order_amount"))) throw new Fail(FAIL, "订单当前不能支付");
            o.addProperty("state", 20);
            o.addProperty("payment_time", fmt(now(), "yyyy-MM-dd HH:mm"));
            return null;
        });

        on("talent/getFinance", r -> {
            String id = s(r.talent(), "member_id");
            return o("balance", money(balance(id)), "expendSum", money(expend(id)), "incomeSum", money(income(id)));
        });
        on("talent/getTalentIncome", r -> {
            String id = s(r.talent(), "member_id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : incomeOrders(id)) out.add(orderOut(o));
            JsonObject res = page(r, out, "incomeList", false);
            res.addProperty("orderSum", out.size());
            res.addProperty("incomeSum", money(income(id)));
            return res;
        });
        on("talent/getTalentIncomeDetail", r -> {
            JsonObject o = must("orders", "order_id", r.p("id"), "收入");
            if (!s(o, "talent_id").equals(s(r.talent(), "member_id")) || l(o, "state") < 35) throw new Fail(FAIL, "收入不存在");
            return o("incomeInfo", orderOut(o));
        });
        on("talent/applyEnchashment", r -> {
            JsonObject t = r.talent();
            double amount;
            try { amount = Double.parseDouble(r.p("pdc_amount")); } catch (NumberFormatException e) { amount = 0; }
            // The 1e-9 lets a withdrawal of the whole balance pass despite double rounding in
            // income minus expend.
            if (amount <= 0 || amount > balance(s(t, "member_id")) + 1e-9) throw new Fail(FAIL, "提现金额不正确");
            String id = id();
            // No route here changes pdc_payment_state from 0, so every withdrawal stays pending
            // and keeps counting against the balance.
            add("expends", o("pdc_id", id, "pdc_sn", "W" + LocalDate.now().toString().replace("-", "") + id, "pdc_type", "1", "talent_id", s(t, "member_id"),
                    "pdc_amount", money(amount), "pdc_bank_user", r.need("pdc_bank_user", "开户人"), "pdc_bank_name", r.need("pdc_bank_name", "银行"),
                    "pdc_bank_no", r.need("pdc_bank_no", "卡号"), "pdc_finish_time", "", "pdc_payment_time", "", "pdc_payment_state", 0, "pdc_payment_admin", "", "time", now()));
            sysmsg(s(t, "member_id"), "您的提现申请已提交，金额" + money(amount));
            r.msg = "提现申请已提交";
            return null;
        });
        on("talent/getTalentExpend", r -> {
            String id = s(r.talent(), "member_id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject e : newest("expends", e -> s(e, "talent_id").equals(id))) out.add(expendOut(e));
            return page(r, out, "expendList", false);
        });
        on("talent/getTalentExpendDetail", r -> {
            JsonObject e = must("expends", "pdc_id", r.p("id"), "提现记录");
            if (!s(e, "talent_id").equals(s(r.talent(), "member_id"))) throw new Fail(FAIL, "提现记录不存在");
            return o("expendInfo", expendOut(e));
        });
    }
}
