// Replacement backend: a stand-in for the app's server (the tracker API hosts, Qiniu upload and image hosts,
// the easyapi notification list and OneNet datapoints). Plain JDK HTTP on 127.0.0.1:80 and HTTPS on :443, one
// in-memory state behind every host name, routed by path. Seed data: stubs/server/seed.json.
package com.renlera.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {

    /** What the server stores; public so tests can check what earlier calls stored. */
    public static class State {
        public final Map<String, JsonObject> users = new LinkedHashMap<>();    // mobile -> user (with password)
        public final Map<String, String> tokens = new HashMap<>();             // accessToken -> mobile
        public final Map<String, String> smsCodes = new HashMap<>();           // mobile -> last code sent
        public final Map<String, JsonObject> devices = new LinkedHashMap<>();  // deviceId -> device (+ userId, packetId, speedId, address)
        public final Map<String, JsonObject> packets = new LinkedHashMap<>();  // packetId -> group (+ userId, isDefault)
        public final Map<String, JsonObject> speeds = new LinkedHashMap<>();   // speedId -> speed rule (+ userId)
        public final Map<String, JsonObject> fences = new LinkedHashMap<>();   // fenceId -> fence (+ userId)
        public final Map<String, JsonObject> settings = new LinkedHashMap<>(); // deviceId -> device setting
        public final Map<String, JsonObject> recharges = new LinkedHashMap<>();// rechargeId -> order
        public final Map<String, JsonObject> reminds = new HashMap<>();        // mobile -> {"报警消息":n,"系统消息":m}
        public final Map<String, List<JsonObject>> points = new HashMap<>();   // onenetId -> [{ds, t, at, value}]
        public final Map<String, byte[]> files = new HashMap<>();              // Qiniu key -> uploaded bytes
        public final Set<String> upTokens = new HashSet<>();
        public final List<JsonObject> deviceFences = new ArrayList<>();        // links {deviceFenceId, fenceId, deviceId, ...}
        public final List<JsonObject> alarms = new ArrayList<>();
        public final List<JsonObject> notifications = new ArrayList<>();      // {id, username, title, content, addTime}
        public final List<JsonObject> commands = new ArrayList<>();           // {deviceId, controlType, addTime}
        public final List<JsonObject> feedbacks = new ArrayList<>();
        public final List<String> plain = new ArrayList<>();                  // api paths asked over plain http
        public JsonArray menuCommon, menuAll;
        int seq = 1000;
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter AT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    private static final Pattern ONENET_TIME = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})[T ](\\d{1,2}):(\\d{1,2}):(\\d{1,2})");
    private static final String ALARM = "报警消息", SYS = "系统消息";
    private static StubServer running;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private State st;

    public static synchronized StubServer start() {
        if (running != null) return running;
        try {
            StubServer s = new StubServer();
            s.reset();
            char[] pw = "stubpass".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("stubs/server.p12")) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");   // whatever provider Robolectric puts first
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", s);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            return running = s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** Reloads the seed state. */
    public synchronized void reset() {
        State s = new State();
        JsonObject seed;
        try (InputStreamReader r = new InputStreamReader(new FileInputStream("stubs/server/seed.json"), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(r, JsonObject.class);
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server/seed.json", e);
        }
        st = s;
        JsonObject u = seed.getAsJsonObject("user").deepCopy();
        u.addProperty("updateTime", str(u, "addTime"));
        String mobile = str(u, "username");
        s.users.put(mobile, u);
        s.reminds.put(mobile, o(ALARM, 0, SYS, 0));
        for (JsonElement e : seed.getAsJsonArray("packets")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("userId", u.get("userId").getAsInt());
            p.addProperty("updateTime", str(p, "addTime"));
            s.packets.put(str(p, "packetId"), p);
        }
        for (JsonElement e : seed.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            boolean online = "在线".equals(str(d, "state"));
            String since = time(LocalDateTime.now().minusMinutes(d.remove("since").getAsLong()));
            d.addProperty("userId", u.get("userId").getAsInt());
            d.addProperty("addTime", str(u, "addTime"));
            d.addProperty("updateTime", since);
            d.addProperty("staticStart", since);
            d.addProperty("offlineStart", since);
            d.addProperty("lastCallTime", online ? now() : since);
            d.addProperty("cardEnd", time(LocalDateTime.now().plusDays(d.remove("cardDays").getAsLong())));
            s.devices.put(str(d, "deviceId"), d);
        }
        for (JsonElement e : seed.getAsJsonArray("tracks")) track(e.getAsJsonObject());
        for (JsonObject d : s.devices.values()) {   // every device has at least its current position on OneNet
            if (s.points.containsKey(str(d, "onenetId"))) continue;
            long t = LocalDateTime.parse(str(d, "lastCallTime"), TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            addPoint(str(d, "onenetId"), t, d.get("lat").getAsDouble(), d.get("lng").getAsDouble(), 0);
        }
        for (JsonElement e : seed.getAsJsonArray("alarms")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            JsonObject d = s.devices.get(str(a, "deviceId"));
            a.addProperty("warnId", String.valueOf(s.seq++));
            a.addProperty("addTime", time(LocalDateTime.now().minusMinutes(a.remove("minutesAgo").getAsLong())));
            a.add("lat", d.get("lat"));
            a.add("lng", d.get("lng"));
            s.alarms.add(a);
            bump(mobile, ALARM);
        }
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            notify(mobile, str(n, "title"), str(n, "content"), LocalDateTime.now().minusMinutes(n.get("minutesAgo").getAsLong()));
        }
        s.menuCommon = seed.getAsJsonArray("menuCommon");
        s.menuAll = seed.getAsJsonArray("menuAll");
    }

    public synchronized State state() {
        return st;
    }

    /** The SMS code last sent to this mobile (no SMS gateway here), or null. */
    public synchronized String smsCode(String mobile) {
        return st.smsCodes.get(mobile);
    }

    /** Billing: only a test marks a recharge order paid; the data cards of its devices then run longer. */
    public synchronized void markPaid(String rechargeId) {
        JsonObject r = st.recharges.get(rechargeId);
        if (r == null) throw new IllegalArgumentException("no recharge order " + rechargeId);
        if ("已支付".equals(str(r, "state"))) return;
        r.addProperty("state", "已支付");
        r.addProperty("payTime", now());
        int months = r.get("increaseMonth").getAsInt();
        List<String> names = new ArrayList<>();
        for (String id : str(r, "deviceIds").split(",")) {
            JsonObject d = st.devices.get(id.trim());
            LocalDateTime end = LocalDateTime.parse(str(d, "cardEnd"), TIME);
            d.addProperty("cardEnd", time((end.isAfter(LocalDateTime.now()) ? end : LocalDateTime.now()).plusMonths(months)));
            names.add(str(d, "name"));
        }
        notify(str(r, "username"), "充值成功", "您的设备 " + String.join("、", names) + " 已续费" + months + "个月", LocalDateTime.now());
    }

    // ------------------------------------------------------------------ HTTP plumbing

    @Override
    public void handle(HttpExchange ex) {
        try {
            byte[] body = read(ex.getRequestBody());
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            if (!type.startsWith("multipart/")) parse(new String(body, StandardCharsets.UTF_8), p);
            synchronized (this) {
                if (!(ex instanceof HttpsExchange) && path.endsWith(".json")) st.plain.add(path);
                route(ex, host, path, p, type, body);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String host, String path, Map<String, String> p, String type, byte[] body) throws Exception {
        if (host.equals("images.service.example")) {
            byte[] f = st.files.get(path.substring(1));
            if (f == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, String.valueOf(URLConnection.guessContentTypeFromName(path)).replace("null", "image/jpeg"), f);
        } else if (path.startsWith("/devices/") && path.endsWith("/datapoints")) {
            // OneNet datapoints are served here without any check of an api-key header, which the
            // real OneNet HTTP API requires on every request; any onenetId that has stored points
            // answers.
            json(ex, 200, datapoints(path.substring(9, path.length() - 11), p));
        } else if (path.equals("/api/notificationRecord")) {
            json(ex, 200, notificationRecord(p));
        } else if (path.equals("/v2/query")) {   // Qiniu zone query: upload hosts for the token's bucket
            JsonObject hosts = o("main", arr("upload.qiniup.com"), "backup", arr("up.qiniup.com"));
            json(ex, 200, o("ttl", 86400, "up", o("acc", hosts, "src", hosts, "old_acc", hosts, "old_src", hosts)));
        } else if (path.equals("/") && ex.getRequestMethod().equals("POST") && type.startsWith("multipart/form-data")) {
            qiniuUpload(ex, type, body);
        } else if (path.equals("/log/3")) {       // Qiniu SDK upload statistics
            send(ex, 200, "text/plain", new byte[0]);
        } else if (path.endsWith(".json")) {
            json(ex, 200, api(path.substring(1), p));
        } else {
            String html = webPage(path, p, ex.getRequestMethod());
            byte[] b = html == null ? html("页面不存在", "<p>页面不存在</p>").getBytes(StandardCharsets.UTF_8) : html.getBytes(StandardCharsets.UTF_8);
            send(ex, html == null ? 404 : 200, "text/html;charset=UTF-8", b);
        }
    }

    private void json(HttpExchange ex, int code, JsonElement e) throws Exception {
        send(ex, code, "application/json;charset=UTF-8", gson.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Form or query string; empty segments (a=1&&b=2) are skipped. */
    private static void parse(String q, Map<String, String> p) {
        if (q == null) return;
        for (String seg : q.split("&")) {
            if (seg.isEmpty()) continue;
            int eq = seg.indexOf('=');
            p.put(dec(eq < 0 ? seg : seg.substring(0, eq)), eq < 0 ? "" : dec(seg.substring(eq + 1)));
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ------------------------------------------------------------------ JSON API (envelope)

    private JsonObject api(String path, Map<String, String> p) {
        switch (path) {   // endpoints that need no token
            case "captcha/send.json": return captchaSend(p);
            case "user/signup.json": return signup(p);
            case "user/login.json": return login(p, false);
            case "captcha/login.json": return login(p, true);
            case "forget-password/reset.json": return resetPassword(p);
            case "user/logout.json":
                String mobile = st.tokens.remove(String.valueOf(p.get("accessToken")));
                JsonObject lu = mobile == null ? null : st.users.get(mobile);
                if (lu != null && p.get("clientId") != null && p.get("clientId").equals(str(lu, "clientId"))) lu.remove("clientId");
                return ok("退出成功", null);
            case "qiniu/uptoken.json":
                String policy = o("scope", "track-avatar", "deadline", Instant.now().getEpochSecond() + 3600).toString();
                // This token is shaped like a Qiniu upload token (access key, signature and
                // encoded policy joined by colons), but the middle part is a plain SHA-1 of the
                // raw policy JSON, whereas Qiniu signs the URL-safe Base64 policy with HMAC-SHA1
                // under the secret key.
                String token = "stubAccessKey:" + b64(sha1(policy.getBytes(StandardCharsets.UTF_8))) + ":" + b64(policy.getBytes(StandardCharsets.UTF_8));
                st.upTokens.add(token);
                return env("0", token, new com.google.gson.JsonPrimitive(token));
            case "qiniu/key.json":
                String key = "avatar/" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + "/"
                        + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                return env("0", key, new com.google.gson.JsonPrimitive(key));
            case "menu/tempCommonList.json": return ok("查询成功", st.menuCommon);
            case "menu/tempList.json": return ok("查询成功", st.menuAll);
            case "device/view.json":
                JsonObject vd = st.devices.get(String.valueOf(p.get("id")));
                return vd == null ? fail("设备不存在") : ok("查询成功", dev(vd));
            case "address/query.json":
                JsonObject ad = st.devices.get(String.valueOf(p.get("id")));
                return ad == null ? fail("设备不存在") : env("0", "查询成功", new com.google.gson.JsonPrimitive(str(ad, "address")));
            case "device-setting/view.json":
                return st.devices.containsKey(String.valueOf(p.get("id"))) ? ok("查询成功", setting(p.get("id"))) : fail("设备不存在");
            default:
        }
        JsonObject u = st.users.get(st.tokens.get(String.valueOf(p.get("accessToken"))));
        if (u == null) return env("-9", "登录已失效，请重新登录", null);
        String mobile = str(u, "username"), id = p.get("id");
        JsonObject d = myDevice(u, id);
        switch (path) {
            case "user/updatePassword.json":
                if (!String.valueOf(p.get("oldPassword")).equals(str(u, "password"))) return fail("原密码错误");
                if (isEmpty(p.get("user.password"))) return fail("请输入新密码");
                u.addProperty("password", p.get("user.password"));
                return ok("密码修改成功", null);
            case "user/update.json":
                for (String f : new String[]{"nickname", "male", "intro", "photo"}) {
                    if (p.containsKey("user." + f)) u.addProperty(f, p.get("user." + f));
                }
                u.addProperty("updateTime", now());
                return ok("修改成功", publicUser(u));
            case "device/pass.json":
                return String.valueOf(p.get("user.password")).equals(str(u, "password")) ? ok("验证成功", null) : fail("密码错误");
            case "device/search.json": return searchDevices(u, p);
            case "device/update.json":
                if (d == null) return fail("设备不存在");
                String pid = p.get("device.packet.id");
                if (pid != null) {
                    JsonObject pk = st.packets.get(pid);
                    if (pk == null || !sameUser(pk, u)) return fail("分组不存在");
                    d.addProperty("packetId", pid);
                }
                for (String f : new String[]{"carDriver", "driverPhone", "carLicense", "carVin", "driverCard"}) {
                    if (p.containsKey("device." + f)) d.addProperty(f, p.get("device." + f));
                }
                d.addProperty("updateTime", now());
                return ok(pid != null ? "移动成功" : "修改成功", dev(d));
            case "device/delete.json":
                if (d == null) return fail("设备不存在");
                d.addProperty("userId", 0);
                d.remove("packetId");
                d.remove("speedId");
                st.deviceFences.removeIf(l -> str(l, "deviceId").equals(id));
                return ok("删除成功", null);
            case "device/control.json": {
                if (d == null) return fail("设备不存在");
                String c = String.valueOf(p.get("controlType"));
                String[] effect = c.equals("唤醒") ? new String[]{"sleepState", "0"} : c.equals("睡眠") ? new String[]{"sleepState", "1"}
                        : c.equals("打开屏蔽熄火") ? new String[]{"shieldCutoff", "1"} : c.equals("关闭屏蔽熄火") ? new String[]{"shieldCutoff", "0"}
                        : c.equals("断油电") ? new String[]{"oilCut", "1"}
                        : c.matches("(实时|一天)([01]?\\d|2[0-3])时") ? new String[]{"uploadTime", c} : null;   // reporting type and hour
                if (effect == null) return fail("不支持的指令");
                d.addProperty(effect[0], effect[1]);
                st.commands.add(o("deviceId", id, "controlType", c, "addTime", now()));
                return ok("指令已下发", null);
            }
            case "device/speed.json": {
                if (d == null) return fail("设备不存在");
                int v = num(p.get("speedVal"), -1);
                if (v < 1 || v > 300) return fail("无效的车速");
                JsonObject s = st.speeds.get(str(d, "speedId"));
                int shared = 0;
                for (JsonObject o : st.devices.values()) if (s != null && str(s, "speedId").equals(str(o, "speedId"))) shared++;
                if (s == null || shared > 1) s = newSpeed(u, v);
                s.addProperty("val", String.valueOf(v));
                s.addProperty("updateTime", now());
                d.addProperty("speedId", str(s, "speedId"));
                return ok("设置成功", speedModel(s));
            }
            case "device-setting/update.json": {
                if (d == null) return fail("设备不存在");
                JsonObject s = setting(id);
                if (p.containsKey("deviceSetting.ifMove")) s.addProperty("ifMove", Boolean.parseBoolean(p.get("deviceSetting.ifMove")));
                if (p.containsKey("deviceSetting.ifShield")) s.addProperty("ifShield", Boolean.parseBoolean(p.get("deviceSetting.ifShield")));
                if (p.containsKey("deviceSetting.sleepDay")) {
                    int day = num(p.get("deviceSetting.sleepDay"), 0);
                    if (day != 1 && day != 3 && day != 7) return fail("无效的睡眠天数");
                    s.addProperty("sleepDay", day);
                }
                s.addProperty("updateTime", now());
                return ok("设置成功", s);
            }
            case "packet/list.json":
            case "packet/cardList.json": return ok("查询成功", groups(u, p, null));
            case "packet/speedList.json": return ok("查询成功", groups(u, p, "speed"));
            case "packet/fenceList.json": return ok("查询成功", groups(u, p, "fence"));
            case "packet/simpleList.json": {
                JsonArray a = new JsonArray();
                for (JsonObject g : groups(u, new HashMap<>(), null)) {
                    g.remove("deviceList");
                    a.add(g);
                }
                return ok("查询成功", a);
            }
            case "packet/save.json": {
                String name = trim(p.get("packet.name"));
                if (name.isEmpty()) return fail("请输入分组名称");
                for (JsonObject g : st.packets.values()) if (sameUser(g, u) && name.equals(str(g, "name"))) return fail("分组已存在");
                JsonObject g = newPacket(u, name, false);
                g = o("packetId", str(g, "packetId"), "name", name, "deviceSize", 0, "addTime", str(g, "addTime"),
                        "updateTime", str(g, "updateTime"), "deviceList", new JsonArray());
                return ok("添加成功", g);
            }
            case "packet/delete.json": {
                JsonObject g = st.packets.get(id);
                if (g == null || !sameUser(g, u)) return fail("分组不存在");
                if (g.has("isDefault")) return fail("默认分组不能删除");
                String def = null;
                for (JsonObject o : st.packets.values()) if (sameUser(o, u) && o.has("isDefault")) def = str(o, "packetId");
                for (JsonObject o : st.devices.values()) if (id.equals(str(o, "packetId"))) o.addProperty("packetId", def);
                st.packets.remove(id);
                return ok("删除成功", null);
            }
            case "speed/search.json": return page(sorted(mine(st.speeds.values(), u), p), p, this::speedModel);
            case "speed/save.json":
            case "speed/update.json": {
                JsonObject s = path.startsWith("speed/update") ? st.speeds.get(String.valueOf(id)) : null;
                if (path.startsWith("speed/update") && (s == null || !sameUser(s, u))) return fail("超速设置不存在");
                if (p.containsKey("speed.val") || s == null) {
                    int v = num(p.get("speed.val"), -1);
                    if (v < 1 || v > 300) return fail("无效的车速");
                    if (s == null) s = newSpeed(u, v);
                    s.addProperty("val", String.valueOf(v));
                }
                s.addProperty("updateTime", now());
                if (p.containsKey("deviceIds")) {
                    List<String> ids = ids(p.get("deviceIds"));
                    for (JsonObject o : st.devices.values()) {
                        if (ids.contains(str(o, "deviceId")) && sameUser(o, u)) o.addProperty("speedId", str(s, "speedId"));
                        else if (str(s, "speedId").equals(str(o, "speedId"))) o.remove("speedId");
                    }
                }
                return ok(path.startsWith("speed/save") ? "添加成功" : "修改成功", speedModel(s));
            }
            case "speed/delete.json": {
                JsonObject s = st.speeds.get(String.valueOf(id));
                if (s == null || !sameUser(s, u)) return fail("超速设置不存在");
                st.speeds.remove(id);
                for (JsonObject o : st.devices.values()) if (id.equals(str(o, "speedId"))) o.remove("speedId");
                return ok("删除成功", null);
            }
            case "fence/search.json":
                if (id == null) return page(sorted(mine(st.fences.values(), u), p), p, this::fenceModel);
                if (d == null) return fail("设备不存在");
                return page(sorted(mine(st.fences.values(), u), p), p, f -> fenceModel2(f, id));
            case "device-fence/save.json":
            case "fence/update.json": {
                boolean create = path.startsWith("device-fence");
                JsonObject f = create ? null : st.fences.get(String.valueOf(id));
                if (!create && (f == null || !sameUser(f, u))) return fail("围栏不存在");
                if (create) {
                    if (isEmpty(p.get("fence.province"))) return fail("请选择围栏位置！");
                    f = o("fenceId", String.valueOf(st.seq++), "userId", u.get("userId"), "val", "3", "ifInWarn", true, "ifOutWarn", true,
                            "addTime", now());
                    st.fences.put(str(f, "fenceId"), f);
                }
                for (String k : new String[]{"name", "province", "city", "remark"}) {
                    if (p.containsKey("fence." + k)) f.addProperty(k, p.get("fence." + k));
                }
                for (String k : new String[]{"ifInWarn", "ifOutWarn"}) {
                    if (!p.containsKey("fence." + k)) continue;
                    f.addProperty(k, Boolean.parseBoolean(p.get("fence." + k)));
                    for (JsonObject l : links(str(f, "fenceId"), null)) l.add(k, f.get(k));
                }
                f.addProperty("updateTime", now());
                if (p.containsKey("deviceIds")) {
                    List<String> ids = ids(p.get("deviceIds"));
                    String fid = str(f, "fenceId");
                    st.deviceFences.removeIf(l -> fid.equals(str(l, "fenceId")) && !ids.contains(str(l, "deviceId")));
                    for (String did : ids) {
                        if (myDevice(u, did) != null && links(fid, did).isEmpty()) {
                            link(fid, did, f.get("ifInWarn").getAsBoolean(), f.get("ifOutWarn").getAsBoolean());
                        }
                    }
                }
                return ok(create ? "添加成功" : "修改成功", fenceModel(f));
            }
            case "fence/delete.json": {
                JsonObject f = st.fences.get(String.valueOf(id));
                if (f == null || !sameUser(f, u)) return fail("围栏不存在");
                st.fences.remove(id);
                st.deviceFences.removeIf(l -> id.equals(str(l, "fenceId")));
                return ok("删除成功", null);
            }
            case "device-fence/update.json": {
                String fid = String.valueOf(p.get("fenceId")), did = String.valueOf(p.get("deviceId"));
                JsonObject f = st.fences.get(fid);
                if (f == null || !sameUser(f, u) || myDevice(u, did) == null) return fail("围栏不存在");
                List<JsonObject> ls = links(fid, did);
                JsonObject l = ls.isEmpty() ? link(fid, did, false, false) : ls.get(0);
                boolean in = Boolean.parseBoolean(p.get("deviceFence.ifInWarn")), out = Boolean.parseBoolean(p.get("deviceFence.ifOutWarn"));
                l.addProperty("ifInWarn", in);
                l.addProperty("ifOutWarn", out);
                l.addProperty("enabled", p.containsKey("deviceFence.enabled") ? Boolean.parseBoolean(p.get("deviceFence.enabled")) : in || out);
                l.addProperty("updateTime", now());
                return ok("设置成功", null);
            }
            case "warn/search.json": {
                String kw = trim(p.get("query.keyword")).toLowerCase(), did = p.get("query.deviceId");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject a : st.alarms) {
                    JsonObject ad = myDevice(u, str(a, "deviceId"));
                    if (ad == null || (!isEmpty(did) && !did.equals(str(a, "deviceId")))) continue;
                    if (!kw.isEmpty() && !matches(kw, a, "type", "address") && !matches(kw, ad, "name", "no")) continue;
                    list.add(a);
                }
                return page(sorted(list, p), p, a -> {
                    JsonObject r = a.deepCopy();
                    r.add("device", dev(st.devices.get(str(a, "deviceId"))));
                    return r;
                });
            }
            case "notification-remind/mine.json": {
                JsonArray a = new JsonArray();
                int n = 1;
                for (Map.Entry<String, JsonElement> e : st.reminds.get(mobile).entrySet()) {
                    a.add(o("id", n, "username", mobile, "remindSetting", o("id", n++, "name", e.getKey(), "description", e.getKey()),
                            "remindCount", e.getValue().getAsInt(), "addTime", str(u, "addTime"), "updateTime", now()));
                }
                return ok("查询成功", a);
            }
            case "notification-remind/reset.json": {
                String field = String.valueOf(p.get("query.field"));
                if (!st.reminds.get(mobile).has(field)) return fail("参数错误");
                st.reminds.get(mobile).addProperty(field, 0);
                return ok("操作成功", null);
            }
            case "recharge/save.json": {
                List<String> ids = ids(p.get("deviceIds"));
                if (ids.isEmpty()) return fail("请选择设备！");
                for (String did : ids) if (myDevice(u, did) == null) return fail("设备不存在");
                int months = num(p.get("recharge.increaseMonth"), 0);
                double amount = months == 1 ? 5 : months == 3 ? 14.25 : months == 6 ? 27 : months == 12 ? 48 : -1;
                if (amount < 0) return fail("请选择充值月数！");
                double price;
                try {
                    price = Double.parseDouble(String.valueOf(p.get("recharge.price")));
                } catch (NumberFormatException e) {
                    price = -1;
                }
                if (Math.abs(price - amount * ids.size()) > 0.01) return fail("充值金额有误");
                JsonObject r = o("rechargeId", String.valueOf(st.seq++), "username", mobile, "deviceIds", String.join(",", ids),
                        "price", String.valueOf(price), "increaseMonth", months, "state", "待支付", "addTime", now());
                st.recharges.put(str(r, "rechargeId"), r);
                return ok("订单已生成", r);
            }
            default:
                return fail("接口不存在：" + path);
        }
    }

    private JsonObject captchaSend(Map<String, String> p) {
        String mobile = trim(p.get("captcha.mobile")), type = String.valueOf(p.get("captcha.type"));
        if (!mobile.matches("\\d{11}")) return fail("手机号格式不正确");
        if (type.equals("signup") && st.users.containsKey(mobile)) return fail("该手机号已注册");
        if (!type.equals("signup") && !st.users.containsKey(mobile)) return fail("该手机号未注册");
        st.smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return ok("验证码已发送", null);
    }

    private boolean codeOk(String mobile, String code) {
        boolean ok = code != null && code.equals(st.smsCodes.get(mobile));
        if (ok) st.smsCodes.remove(mobile);
        return ok;
    }

    private JsonObject signup(Map<String, String> p) {
        String mobile = trim(p.get("user.username"));
        if (!mobile.matches("\\d{11}")) return fail("手机号格式不正确");
        if (st.users.containsKey(mobile)) return fail("该手机号已注册");
        if (isEmpty(p.get("user.password"))) return fail("请输入密码");
        if (!codeOk(mobile, p.get("code"))) return fail("验证码错误");
        int userId = 1;
        for (JsonObject o : st.users.values()) userId = Math.max(userId, o.get("userId").getAsInt() + 1);
        JsonObject u = o("userId", userId, "version", 0, "username", mobile, "password", p.get("user.password"), "nickname", mobile,
                "male", "", "intro", "", "deviceToken", p.get("user.deviceToken"), "addTime", now(), "updateTime", now());
        st.users.put(mobile, u);
        st.reminds.put(mobile, o(ALARM, 0, SYS, 0));
        newPacket(u, "默认分组", true);
        notify(mobile, "欢迎使用", "欢迎注册车辆定位服务。", LocalDateTime.now());
        return ok("注册成功", null);
    }

    private JsonObject login(Map<String, String> p, boolean byCode) {
        String mobile = trim(p.get("user.username"));
        JsonObject u = st.users.get(mobile);
        if (byCode) {
            if (u == null) return fail("该手机号未注册");
            if (!codeOk(mobile, p.get("code"))) return fail("验证码错误");
        } else if (u == null || !String.valueOf(p.get("user.password")).equals(str(u, "password"))) {
            return fail("用户名或密码错误");
        }
        if (!isEmpty(p.get("user.clientId"))) u.addProperty("clientId", p.get("user.clientId"));
        String token = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(token, mobile);
        JsonObject r = env("0", "登录成功", null);
        r.add("accessToken", o("id", st.seq++, "accessToken", token, "refreshToken", UUID.randomUUID().toString().replace("-", ""),
                "expiresIn", 2592000, "addTime", now(), "updateTime", now()));
        r.add("user", publicUser(u));
        return r;
    }

    private JsonObject resetPassword(Map<String, String> p) {
        String mobile = trim(p.get("user.username"));
        JsonObject u = st.users.get(mobile);
        if (u == null) return fail("该手机号未注册");
        if (isEmpty(p.get("user.password")) || !p.get("user.password").equals(p.get("user.confirmPassword"))) return fail("两次密码不一致");
        if (!codeOk(mobile, p.get("code"))) return fail("验证码错误");
        u.addProperty("password", p.get("user.password"));
        return ok("密码重置成功", null);
    }

    /** device/search: by keyword (search screen) or by map centre and radius (home map), paged. */
    private JsonObject searchDevices(JsonObject u, Map<String, String> p) {
        String kw = trim(p.get("query.keyword")).toLowerCase(), active = p.get("query.ifActive");
        double lat = dbl(p.get("query.lat")), lng = dbl(p.get("query.lng")), radius = dbl(p.get("query.radius"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : st.devices.values()) {
            if (!sameUser(d, u) || (!isEmpty(active) && d.get("ifActive").getAsBoolean() != Boolean.parseBoolean(active))) continue;
            if (!kw.isEmpty() && !matches(kw, d, "name", "no", "deviceNo", "carLicense", "carDriver")) continue;
            if (!Double.isNaN(lat + lng + radius) && metres(lat, lng, d.get("lat").getAsDouble(), d.get("lng").getAsDouble()) > radius) continue;
            list.add(d);
        }
        return page(list, p, this::dev);
    }

    /** The owner's groups (default first), each with its devices matching deviceQuery.*; mark = speed|fence sets ifSelected. */
    private List<JsonObject> groups(JsonObject u, Map<String, String> p, String mark) {
        String state = p.get("deviceQuery.state"), active = p.get("deviceQuery.ifActive"), kw = trim(p.get("deviceQuery.keyword")).toLowerCase();
        String id = p.get("id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : st.packets.values()) {
            if (!sameUser(g, u)) continue;
            JsonArray list = new JsonArray();
            for (JsonObject d : st.devices.values()) {
                if (!str(g, "packetId").equals(str(d, "packetId")) || !sameUser(d, u)) continue;
                if (!isEmpty(state) && !state.equals(str(d, "state"))) continue;
                if (!isEmpty(active) && d.get("ifActive").getAsBoolean() != Boolean.parseBoolean(active)) continue;
                if (!kw.isEmpty() && !matches(kw, d, "name", "no", "deviceNo", "carLicense")) continue;
                JsonObject m = dev(d);
                if ("speed".equals(mark)) m.addProperty("ifSelected", id != null && id.equals(str(d, "speedId")));
                if ("fence".equals(mark)) m.addProperty("ifSelected", id != null && !links(id, str(d, "deviceId")).isEmpty());
                list.add(m);
            }
            JsonObject r = o("packetId", str(g, "packetId"), "name", str(g, "name"), "deviceSize", list.size(),
                    "addTime", str(g, "addTime"), "updateTime", str(g, "updateTime"), "deviceList", list);
            if (g.has("isDefault")) out.add(0, r);
            else out.add(r);
        }
        return out;
    }

    // ------------------------------------------------------------------ models as the app reads them

    /** DeviceModel: the stored device with its time, card and speed objects filled in. */
    private JsonObject dev(JsonObject d) {
        JsonObject r = d.deepCopy();
        for (String k : new String[]{"userId", "speedId", "staticStart", "offlineStart", "cardEnd", "address", "oilCut"}) r.remove(k);
        int id = num(str(d, "deviceId"), 0);
        boolean online = "在线".equals(str(d, "state"));
        r.add("staticTime", o("staticTimeId", id, "ifStatic", online && "静止".equals(str(d, "carState")),
                "startTime", str(d, "staticStart"), "endTime", null, "nowTime", now()));
        r.add("offlineTime", o("offlineTimeId", id, "ifOffline", !online, "startTime", str(d, "offlineStart"), "endTime", null, "nowTime", now()));
        long left = Math.max(0, ChronoUnit.DAYS.between(LocalDateTime.now(), LocalDateTime.parse(str(d, "cardEnd"), TIME)));
        r.add("deviceCard", o("deviceCardId", id, "addTime", str(d, "addTime"), "updateTime", str(d, "updateTime"),
                "endTime", str(d, "cardEnd"), "leftDay", left, "state", left > 0 ? "正常" : "已到期"));
        r.addProperty("leftDay", left);
        JsonObject s = st.speeds.get(str(d, "speedId"));
        if (s != null) {
            r.add("speed", o("speedId", num(str(s, "speedId"), 0), "val", num(str(s, "val"), 0),
                    "addTime", str(s, "addTime"), "updateTime", str(s, "updateTime")));
        }
        return r;
    }

    private JsonObject speedModel(JsonObject s) {
        return o("speedId", str(s, "speedId"), "val", str(s, "val"), "addTime", str(s, "addTime"), "updateTime", str(s, "updateTime"));
    }

    /** FenceModel: deviceFence is the array of linked devices. */
    private JsonObject fenceModel(JsonObject f) {
        JsonObject r = f.deepCopy();
        r.remove("userId");
        JsonArray list = new JsonArray();
        List<String> ids = new ArrayList<>();
        for (JsonObject l : links(str(f, "fenceId"), null)) {
            ids.add(str(l, "deviceId"));
            list.add(dev(st.devices.get(str(l, "deviceId"))));
        }
        r.addProperty("deviceIds", String.join(",", ids));
        r.add("deviceFence", list);
        return r;
    }

    /** FenceModel2: deviceFence is this device's link, or absent. */
    private JsonObject fenceModel2(JsonObject f, String deviceId) {
        JsonObject r = fenceModel(f);
        r.remove("deviceFence");
        for (JsonObject l : links(str(f, "fenceId"), deviceId)) {
            r.add("deviceFence", o("deviceFenceId", l.get("deviceFenceId").getAsInt(), "ifInWarn", l.get("ifInWarn").getAsBoolean(),
                    "ifOutWarn", l.get("ifOutWarn").getAsBoolean(), "addTime", str(l, "addTime"), "updateTime", str(l, "updateTime")));
        }
        return r;
    }

    private JsonObject publicUser(JsonObject u) {
        JsonObject r = u.deepCopy();
        r.remove("password");
        return r;
    }

    // ------------------------------------------------------------------ state helpers

    private JsonObject myDevice(JsonObject u, String id) {
        JsonObject d = id == null ? null : st.devices.get(id);
        return d != null && sameUser(d, u) ? d : null;
    }

    private static boolean sameUser(JsonObject o, JsonObject u) {
        return o.has("userId") && o.get("userId").getAsInt() == u.get("userId").getAsInt();
    }

    private List<JsonObject> mine(Iterable<JsonObject> all, JsonObject u) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : all) if (sameUser(o, u)) r.add(o);
        return r;
    }

    private JsonObject newPacket(JsonObject u, String name, boolean isDefault) {
        JsonObject g = o("packetId", String.valueOf(st.seq++), "name", name, "userId", u.get("userId"), "addTime", now(), "updateTime", now());
        if (isDefault) g.addProperty("isDefault", true);
        st.packets.put(str(g, "packetId"), g);
        return g;
    }

    private JsonObject newSpeed(JsonObject u, int v) {
        JsonObject s = o("speedId", String.valueOf(st.seq++), "userId", u.get("userId"), "val", String.valueOf(v), "addTime", now(), "updateTime", now());
        st.speeds.put(str(s, "speedId"), s);
        return s;
    }

    private JsonObject setting(String deviceId) {
        JsonObject s = st.settings.get(deviceId);
        if (s == null) {
            s = o("deviceSettingId", num(deviceId, 0), "ifMove", false, "ifShield", false, "sleepDay", 1, "addTime", now(), "updateTime", now());
            st.settings.put(deviceId, s);
        }
        return s;
    }

    /** Device-fence links of a fence, optionally of one device. */
    private List<JsonObject> links(String fenceId, String deviceId) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject l : st.deviceFences) {
            if (str(l, "fenceId").equals(fenceId) && (deviceId == null || str(l, "deviceId").equals(deviceId))) r.add(l);
        }
        return r;
    }

    private JsonObject link(String fenceId, String deviceId, boolean in, boolean out) {
        JsonObject l = o("deviceFenceId", st.seq++, "fenceId", fenceId, "deviceId", deviceId, "ifInWarn", in, "ifOutWarn", out,
                "enabled", in || out, "addTime", now(), "updateTime", now());
        st.deviceFences.add(l);
        return l;
    }

    private void notify(String mobile, String title, String content, LocalDateTime at) {
        st.notifications.add(o("id", st.seq++, "username", mobile, "title", title, "content", content, "addTime", time(at)));
        bump(mobile, SYS);
    }

    private void bump(String mobile, String field) {
        JsonObject r = st.reminds.get(mobile);
        r.addProperty(field, r.get(field).getAsInt() + 1);
    }

    /** Orders by addTime (then by creation); query.desc=true means newest first. */
    private static List<JsonObject> sorted(List<JsonObject> list, Map<String, String> p) {
        List<JsonObject> r = new ArrayList<>(list);
        r.sort((a, b) -> String.valueOf(str(a, "addTime")).compareTo(String.valueOf(str(b, "addTime"))));
        if (!"false".equals(p.get("query.desc"))) Collections.reverse(r);
        return r;
    }

    private static boolean matches(String kw, JsonObject o, String... fields) {
        for (String f : fields) if (str(o, f) != null && str(o, f).toLowerCase().contains(kw)) return true;
        return false;
    }

    private static List<String> ids(String s) {
        List<String> r = new ArrayList<>();
        for (String id : String.valueOf(s).split(",")) if (!id.trim().isEmpty() && !id.trim().equals("null")) r.add(id.trim());
        return r;
    }

    // ------------------------------------------------------------------ OneNet datapoints

    private void track(JsonObject t) {
        JsonObject d = st.devices.get(str(t, "deviceId"));
        JsonArray route = t.getAsJsonArray("route");
        int every = t.get("every").getAsInt(), n = t.get("minutes").getAsInt() * 60 / every, segs = route.size() - 1;
        long end = Instant.now().toEpochMilli();   // java.time, not System: Robolectric fakes that clock
        double lat = 0, lng = 0, knots = 0;
        for (int k = 0; k <= n; k++) {   // each route leg takes the same time, so speeds differ per leg
            double x = (double) k * segs / n;
            int s = Math.min((int) x, segs - 1);
            JsonArray a = route.get(s).getAsJsonArray(), b = route.get(s + 1).getAsJsonArray();
            double f = x - s, latA = a.get(0).getAsDouble(), lngA = a.get(1).getAsDouble(), latB = b.get(0).getAsDouble(), lngB = b.get(1).getAsDouble();
            lat = latA + (latB - latA) * f;
            lng = lngA + (lngB - lngA) * f;
            knots = metres(latA, lngA, latB, lngB) / (n * every / (double) segs) * 3.6 / 1.852;
            addPoint(str(d, "onenetId"), end - (long) (n - k) * every * 1000, lat, lng, k == 0 ? 0 : knots);
        }
        d.addProperty("lat", lat);
        d.addProperty("lng", lng);
        d.addProperty("carSpeed", String.format("%.1f", knots * 1.852));
    }

    private void addPoint(String onenetId, long t, double lat, double lng, double knots) {
        List<JsonObject> list = st.points.computeIfAbsent(onenetId, k -> new ArrayList<>());
        String at = Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDateTime().format(AT);
        list.add(o("ds", "loc", "t", t, "at", at, "value", o("lat", nmea(lat), "lon", nmea(lng))));
        list.add(o("ds", "spd", "t", t, "at", at, "value", String.format("%.1f", knots)));
    }

    /** Decimal degrees to NMEA ddmm.mmmm. */
    private static double nmea(double deg) {
        int d = (int) deg;
        return Math.round((d * 100 + (deg - d) * 60) * 10000) / 10000.0;
    }

    private JsonObject datapoints(String onenetId, Map<String, String> p) {
        List<JsonObject> pts = st.points.get(onenetId);
        if (pts == null) return o("errno", 3, "error", "device not exist", "data", null);
        String ds = p.containsKey("datastream_id") ? p.get("datastream_id") : "loc";
        Long from = onenetTime(p.get("start")), to = onenetTime(p.get("end"));
        boolean range = p.containsKey("start") || p.containsKey("end") || p.containsKey("limit");
        int limit = num(p.get("limit"), 100);
        List<JsonObject> sel = new ArrayList<>();
        for (JsonObject pt : pts) {
            long t = pt.get("t").getAsLong();
            if (ds.equals(str(pt, "ds")) && (from == null || t >= from) && (to == null || t <= to)) sel.add(pt);
        }
        if (!range) sel = sel.isEmpty() ? sel : sel.subList(sel.size() - 1, sel.size());   // latest point only
        else if (sel.size() > limit) sel = sel.subList(0, limit);
        JsonArray a = new JsonArray();
        for (JsonObject pt : sel) a.add(o("at", str(pt, "at"), "value", pt.get("value")));
        return o("errno", 0, "error", "succ", "data", o("count", a.size(), "cursor", "", "datastreams", arr(o("id", ds, "datapoints", a))));
    }

    /** yyyy-MM-ddTHH:mm:ss (or a space for T); hour 24 means 00 of that day; anything else is an open bound. */
    private static Long onenetTime(String s) {
        Matcher m = ONENET_TIME.matcher(String.valueOf(s));
        if (!m.find()) return null;
        int[] v = new int[6];
        for (int k = 0; k < 6; k++) v[k] = Integer.parseInt(m.group(k + 1));
        try {
            return LocalDateTime.of(v[0], v[1], v[2], v[3] % 24, v[4], v[5]).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ easyapi notifications (Spring Data page, 0-based)

    private JsonObject notificationRecord(Map<String, String> p) {
        String mobile = String.valueOf(p.get("username"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : st.notifications) if (mobile.equals(str(n, "username"))) list.add(n);
        list = sorted(list, new HashMap<>());
        int page = Math.max(0, num(p.get("page"), 0)), size = num(p.get("size"), 10), pages = (list.size() + size - 1) / size;
        JsonArray a = new JsonArray();
        for (int k = page * size; k < Math.min(list.size(), (page + 1) * size); k++) a.add(list.get(k));
        return o("content", a, "totalPages", pages, "totalElements", list.size(), "number", page, "size", size,
                "numberOfElements", a.size(), "first", page == 0, "last", page >= pages - 1);
    }

    // ------------------------------------------------------------------ Qiniu form upload

    private void qiniuUpload(HttpExchange ex, String type, byte[] body) throws Exception {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        Pattern name = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) continue;
            String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (m.group(1).equals("file")) file = v.getBytes(StandardCharsets.ISO_8859_1);
            else fields.put(m.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        // The upload token is accepted only if this server issued it earlier, and its signature
        // and deadline are never checked. Real Qiniu verifies the signature against the account's
        // secret key and rejects a policy whose deadline has passed.
        if (!st.upTokens.contains(fields.get("token"))) {
            json(ex, 401, o("error", "bad token"));
        } else if (file == null || file.length == 0) {
            json(ex, 400, o("error", "file is empty"));
        } else {
            // The hash is always built as 0x16 followed by the SHA-1 of the whole file. Qiniu's
            // etag has this form only for files up to 4 MiB; for larger files Qiniu uses 0x96 and
            // the SHA-1 of the per-block SHA-1s, so the hash here differs for such files.
            byte[] hash = new byte[21];
            hash[0] = 0x16;
            System.arraycopy(sha1(file), 0, hash, 1, 20);
            String key = fields.containsKey("key") ? fields.get("key") : b64(hash);
            st.files.put(key, file);
            json(ex, 200, o("key", key, "hash", b64(hash)));
        }
    }

    // ------------------------------------------------------------------ HTML pages for the WebView

    private String webPage(String path, Map<String, String> p, String method) {
        switch (path) {
            case "/info/agreement":
                return html("服务协议", "<p>使用本服务即表示您同意按照本协议使用车辆定位、轨迹查询与报警等功能，并妥善保管账户密码。</p>");
            case "/info/question":
                return html("常见问题", "<p>问：设备显示离线怎么办？<br>答：请检查设备供电与流量卡是否到期。</p>"
                        + "<p>问：如何查看历史轨迹？<br>答：在车辆列表点击“轨迹”，选择时间段后查询。</p>");
            case "/info/about":
                return html("关于我们", "<p>车辆定位服务：实时定位、轨迹回放、电子围栏与超速报警。</p>");
            case "/info/escapeClauseAgreement":
                return html("免责条款", "<p>断油电操作可能影响行车安全，请确认车辆处于安全停止状态后再操作，由此产生的后果由操作人承担。</p>");
            case "/recharge/success":
                return html("支付成功", "<p>支付成功。</p>");
            case "/recharge/failure":
                return html("支付失败", "<p>支付失败。</p>");
            case "/feedback":
                if (method.equals("POST")) {
                    if (trim(p.get("content")).isEmpty()) return feedbackForm("请填写反馈内容");
                    st.feedbacks.add(o("id", st.seq++, "content", p.get("content"), "contact", p.get("contact"), "addTime", now()));
                    return html("意见反馈", "<p>感谢您的反馈！</p>");
                }
                return feedbackForm("");
            default:
        }
        JsonObject r = path.startsWith("/recharge/pay/") ? st.recharges.get(path.substring(14)) : null;
        if (r == null) return null;
        List<String> names = new ArrayList<>();
        for (String id : str(r, "deviceIds").split(",")) names.add(esc(str(st.devices.get(id), "name")));
        boolean paid = "已支付".equals(str(r, "state"));
        return html("订单支付", "<p>订单号：" + str(r, "rechargeId") + "</p><p>设备：" + String.join("、", names) + "</p><p>充值月数："
                + r.get("increaseMonth").getAsInt() + "个月</p><p>金额：¥" + str(r, "price") + "</p><p>状态：" + str(r, "state") + "</p>"
                + (paid ? "<p>支付时间：" + str(r, "payTime") + "</p>" : "<p>订单未支付：暂无可用的支付方式。</p>"));
    }

    private static String feedbackForm(String error) {
        return html("意见反馈", "<p>" + error + "</p><form method=\"post\"><textarea name=\"content\" placeholder=\"请输入您的意见\"></textarea>"
                + "<br><input name=\"contact\" placeholder=\"联系方式\"><br><button type=\"submit\">提交</button></form>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ envelope and small helpers

    private static JsonObject env(String status, String msg, JsonElement data) {
        JsonObject r = o("status", status, "msg", msg, "data", data);
        int n = data != null && data.isJsonArray() ? data.getAsJsonArray().size() : 0;
        if (n == 0 && data != null && data.isJsonArray()) r.addProperty("msg", "暂无数据");
        r.addProperty("total", n);
        r.addProperty("pageSize", n);
        r.addProperty("totalPage", n > 0 ? 1 : 0);
        return r;
    }

    private JsonObject ok(String msg, Object data) {
        return env("0", msg, data instanceof JsonElement ? (JsonElement) data : data == null ? null : gson.toJsonTree(data));
    }

    private static JsonObject fail(String msg) {
        return env("-1", msg, null);
    }

    /** One page (query.begin is 1-based, query.pagesize defaults to 10) of the list, each item mapped for the app. */
    private static JsonObject page(List<JsonObject> all, Map<String, String> p, java.util.function.Function<JsonObject, JsonObject> map) {
        int size = Math.max(1, num(p.get("query.pagesize"), 10)), begin = Math.max(1, num(p.get("query.begin"), 1));
        JsonArray data = new JsonArray();
        for (int k = (begin - 1) * size; k < Math.min(all.size(), begin * size); k++) data.add(map.apply(all.get(k)));
        JsonObject r = env("0", "查询成功", data);
        r.addProperty("total", all.size());
        r.addProperty("pageSize", size);
        r.addProperty("totalPage", (all.size() + size - 1) / size);
        return r;
    }

    private static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            String key = (String) kv[k];
            if (v == null) r.add(key, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) r.add(key, (JsonElement) v);
            else if (v instanceof Number) r.addProperty(key, (Number) v);
            else if (v instanceof Boolean) r.addProperty(key, (Boolean) v);
            else r.addProperty(key, v.toString());
        }
        return r;
    }

    private static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(i instanceof JsonElement ? (JsonElement) i : new com.google.gson.JsonPrimitive(String.valueOf(i)));
        return a;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String now() {
        return time(LocalDateTime.now());
    }

    private static String time(LocalDateTime t) {
        return t.format(TIME);
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static byte[] sha1(byte[] b) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }
}
