// Plain stand-in for the game server (HTTP and TCP, see ../shared/CONTRACT.md), on loopback only:
// state lives in memory, replies are built from it and from the request. Not the real server.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cn.obvoto.frame.utils.RKConfig;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The app's game server on this machine. start() binds free loopback ports (httpPort(), tcpPort());
 * the app reaches HTTP as a proxy (http.proxyHost/http.proxyPort) and TCP through the socket.host
 * and socket.port settings. The SMS code of each sendcode is printed on stdout and kept for
 * lastCode(phone); later calls are signed in when "password" is the Base64 (StringUtil.simpleEncode)
 * of the phone's sign-in code. Two demo users (ids 1 and 2) are there from the start.
 */
public class GameServer {

    private static final String HOST = "http://www.service.example/";
    private static final int PAGE_SIZE = 10;
    private static final String[] ABILITIES = {"memory", "speed", "focus", "flexibility", "thinking"};
    private static final String[] GAME_NAMES = {"Memory Cards", "Quick Sums", "Focus Dots", "Flex Switch", "Logic Steps"};

    private final Random random = new Random();
    private HttpServer http;
    private ServerSocket tcp;
    private ExecutorService pool;

    // ---- state (guarded by this) ----
    private final Map<String, String> codes = new HashMap<>();          // phone -> last SMS code
    private final Map<String, String> passwords = new HashMap<>();      // phone -> code of the last sign-in
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<Long, Set<Long>> friends = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();        // system messages, "owner" = recipient
    private final Map<Long, JsonObject> battles = new HashMap<>();
    private final List<JsonObject> games = new ArrayList<>();
    private final List<JsonObject> diffs = new ArrayList<>();
    private final Map<Long, JsonObject> reminders = new HashMap<>();
    private final List<JsonObject> contests = new ArrayList<>();
    private final Map<Long, Map<Long, Float>> contestScores = new HashMap<>();
    private final List<JsonObject> goods = new ArrayList<>();
    private final Map<Long, Set<Long>> followed = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> addresses = new ArrayList<>();
    private final List<JsonObject> videos = new ArrayList<>();
    private final Set<String> likes = new LinkedHashSet<>();          // "user:video"
    private final Set<String> favourites = new LinkedHashSet<>();
    private final Map<Long, Session> online = new HashMap<>();
    private final Map<Long, List<String>> queued = new HashMap<>();
    private final List<String> calls = new ArrayList<>();                // a/m of every HTTP API call, oldest first
    private final JsonObject robot;
    private long nextId = 100;
    private Long waitingUser;

    public GameServer() {
        for (int i = 1; i <= 5; i++) {
            games.add(game(i));
        }
        newUser("13900000001", "Demo Anna", 2, 1);
        newUser("13900000002", "Demo Bo", 1, 2);
        robot = obj("user_id", 99999, "nickname", "Robot", "face", "img/face_robot.png", "sex", 1,
                "naoli_per", "50%", "chances", "50%");
        long now = now();
        contests.add(obj("id", 1, "contest_id", 1, "game_id", 1, "contest_name", "Memory Cup", "start_time", now - 86400,
                "end_time", now + 30 * 86400, "active", "00:00-23:59", "area", "", "contest_spec", "Best score wins.",
                "pic", "img/contest_1.png", "game_face", "img/game_1.png", "contest_link", HOST + "games/game_1.zip",
                "menber", 0, "status", 1));
        contests.add(obj("id", 2, "contest_id", 2, "game_id", 2, "contest_name", "Speed Cup", "start_time", now - 60 * 86400,
                "end_time", now - 30 * 86400, "active", "00:00-23:59", "area", "", "contest_spec", "Finished.",
                "pic", "img/contest_2.png", "game_face", "img/game_2.png", "contest_link", HOST + "games/game_2.zip",
                "menber", 0, "status", 2));
        contestScores.put(1L, new HashMap<Long, Float>());
        contestScores.get(1L).put(1L, 800f);
        String[] names = {"Puzzle Book", "Memory Cards Deck", "Brain Cube", "Chess Set", "Sudoku Pad", "Maze Ball"};
        for (int i = 1; i <= names.length; i++) {
            // odd goods cost points only (a free order), even ones cost money too
            BigDecimal price = i % 2 == 1 ? BigDecimal.ZERO : new BigDecimal(i * 10).subtract(new BigDecimal("0.1"));
            goods.add(obj("good_id", i, "good_name", names[i - 1], "good_pic", "img/good_" + i + ".png",
                    "good_price", price, "vip_price", price.multiply(new BigDecimal("0.8")).setScale(2, RoundingMode.HALF_UP),
                    "good_customer_integral", 20 * i, "good_vip_integral", 15 * i,
                    "good_content", names[i - 1] + " for brain training.",
                    "good_link", HOST + "page/good_" + i + ".html", "good_spec", "One piece.", "dh_num", i));
        }
        for (int i = 1; i <= 3; i++) {
            videos.add(video(nextId++, i % 2 == 1 ? users.get(0) : users.get(1), i, "Training record " + i,
                    "{\"right\":" + (5 + i) + "}", 1));
        }
    }

    // ================= lifecycle =================

    public GameServer start() {
        return start(0, 0);
    }

    public GameServer start(int httpPort, int tcpPort) {
        try {
            pool = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "standin-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            InetAddress loopback = InetAddress.getLoopbackAddress();
            http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    serveHttp(ex);
                }
            });
            http.setExecutor(pool);
            http.start();
            tcp = new ServerSocket(tcpPort, 50, loopback);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    acceptLoop();
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        log("started: http port " + httpPort() + ", tcp port " + tcpPort());
        return this;
    }

    public void stop() {
        http.stop(0);
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        synchronized (this) {
            for (Session s : new ArrayList<>(online.values())) {
                s.close();
            }
            online.clear();
        }
        pool.shutdownNow();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    /** The SMS code last made for this phone by sendcode, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Answers a call of the user of this phone as if it came from that user's app (a test's second user). */
    public synchronized String call(String phone, String am, String... kv) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        JsonObject me = userByPhone(phone);
        return me == null || am.equals("sendcode/user") ? api(am, p) : userApi(am, p, me, num(me, "user_id"));
    }

    /** The a/m (lower case) of every HTTP API call the apps made so far, oldest first. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** Sends a line (one JSON object) to the TCP session of this phone's user, as the server would. */
    public synchronized void send(String phone, String line) {
        online.get(userId(phone)).send(line);
    }

    /** The id of the user of this phone. */
    public synchronized long userId(String phone) {
        return num(userByPhone(phone), "user_id");
    }

    /** The keep-alive pings of the current TCP session of this phone's user; -1 when the user is not online. */
    public synchronized int pings(String phone) {
        Session s = online.get(num(userByPhone(phone), "user_id"));
        return s == null ? -1 : s.pings;
    }

    /** Drops the TCP session of this phone's user, as a lost connection. */
    public synchronized void drop(String phone) {
        online.get(num(userByPhone(phone), "user_id")).close();
    }

    /** A notice from the operators (1 training, 3 report, 4 contest, 6 web page) to the user of this phone. */
    public synchronized void notice(String phone, int type, String content) {
        message(num(userByPhone(phone), "user_id"), type, content, null, null);
        if (type == 4) {
            // a contest notice shows the running contest (the first one)
            JsonObject c = contests.get(0);
            for (String k : new String[]{"contest_spec", "game_id", "game_face"}) {
                messages.get(0).add(k, c.get(k));
            }
            messages.get(0).addProperty("game_name", GAME_NAMES[(int) num(c, "game_id") - 1]);
        }
    }

    /** A contest of one area (its spec names it in the list), dates in unix seconds, active "HH:mm-HH:mm[,..]". */
    public synchronized void contest(String area, String spec, long start, long end, String active) {
        long id = nextId++;
        contests.add(obj("id", id, "contest_id", id, "game_id", 1, "contest_name", spec, "start_time", start,
                "end_time", end, "active", active, "area", area, "contest_spec", spec, "pic", "img/contest_1.png",
                "game_face", "img/game_1.png", "contest_link", HOST + "games/game_1.zip", "menber", 0, "status", 1));
    }

    /** java standin.GameServer [httpPort tcpPort]: runs until killed; reads operator lines "notice PHONE TYPE TEXT" and "drop PHONE". */
    public static void main(String[] args) throws InterruptedException, IOException {
        GameServer server = args.length == 2
                ? new GameServer().start(Integer.parseInt(args[0]), Integer.parseInt(args[1]))
                : new GameServer().start();
        System.out.println("HTTP (proxy) port: " + server.httpPort());
        System.out.println("TCP port: " + server.tcpPort());
        System.out.println("Run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.httpPort()
                + " -Dsocket.host=127.0.0.1 -Dsocket.port=" + server.tcpPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split(" ", 4);
            try {
                if (w[0].equals("notice") && w.length == 4) {
                    server.notice(w[1], Integer.parseInt(w[2]), w[3]);
                    log("notice " + w[2] + " sent to " + w[1]);
                } else if (w[0].equals("drop") && w.length == 2) {
                    server.drop(w[1]);
                    log("socket of " + w[1] + " closed");
                } else if (!w[0].isEmpty()) {
                    log("operator lines: notice PHONE TYPE TEXT | drop PHONE");
                }
            } catch (RuntimeException e) {
                log("error: " + e);
            }
        }
        Thread.sleep(Long.MAX_VALUE);
    }

    private static void log(String line) {
        System.out.println("[standin server] " + line);
    }

    // ================= HTTP =================

    private void serveHttp(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            Map<String, String> p = new HashMap<>();
            parseForm(uri.getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type, p);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            if (host != null && host.contains("fightsite")) {
                send(ex, "application/json", fightScore(p).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".zip")) {
                send(ex, "application/zip", gameZip(digits(path)));
            } else if (path.matches(".*\\.(png|jpg|jpeg|gif)")) {
                send(ex, "image/png", png(path.hashCode()));
            } else if (path.endsWith("index.php") || path.endsWith("api.php")) {
                String am = (p.get("a") + "/" + p.get("m")).toLowerCase();
                log(ex.getRequestMethod() + " " + am);
                synchronized (this) {
                    calls.add(am);
                }
                if (am.equals("getviewbyquestionid/game") || am.equals("querybymessageid/system")
                        || (am.equals("getnaoliquestion/game") && "1".equals(p.get("type")))) {
                    send(ex, "text/html; charset=utf-8", page(am).getBytes(StandardCharsets.UTF_8));
                } else {
                    String json;
                    synchronized (this) {
                        json = api(am, p);
                    }
                    send(ex, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            log("error: " + e);
            byte[] b = result("error", "server error: " + e, null, 0).getBytes(StandardCharsets.UTF_8);
            send(ex, "application/json; charset=utf-8", b);
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text fields of a multipart body go into p; file parts are read and dropped. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> p) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headEnd < 0 || name < 0 || name > headEnd || part.substring(0, headEnd).contains("filename=")) {
                continue;
            }
            String value = part.substring(headEnd + 4);
            value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
            p.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    // ================= JSON helpers =================

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else {
                o.addProperty(k, v == null ? null : String.valueOf(v));
            }
        }
        return o;
    }

    private static long num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long longOf(String s, long dflt) {
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static float floatOf(String s) {
        try {
            return Float.parseFloat(s.replace("%", "").trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long digits(String s) {
        return longOf(s.replaceAll("\\D", ""), 0);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The ResultInfo shape: {flag, info, count, time, data:{data, count}}. */
    private static String result(String flag, String info, JsonElement data, int count) {
        JsonObject d = new JsonObject();
        if (data != null) {
            d.add("data", data);
        }
        d.addProperty("count", count);
        return obj("flag", flag, "info", info, "count", count, "time", now(), "data", d).toString();
    }

    private static String ok(String info, JsonElement data) {
        return result("success", info, data, data != null && data.isJsonArray() ? data.getAsJsonArray().size() : 0);
    }

    private static String fail(String info) {
        return result("error", info, null, 0);
    }

    /** Lists page by "page" (from 1, PAGE_SIZE a page); without "page" the whole list is sent. */
    private static String list(List<JsonObject> all, Map<String, String> p) {
        int from = 0;
        int to = all.size();
        if (p.containsKey("page")) {
            int page = (int) Math.max(1, longOf(p.get("page"), 1));
            from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
            to = Math.min(all.size(), page * PAGE_SIZE);
        }
        JsonArray arr = new JsonArray();
        for (int i = from; i < to; i++) {
            arr.add(all.get(i));
        }
        return result("success", "", arr, all.size());
    }

    // ================= state helpers =================

    private JsonObject newUser(String phone, String nick, int sex, long id) {
        JsonObject u = obj("user_id", id, "phone", phone, "nickname", nick, "face", "img/face_" + id + ".png",
                "sex", sex, "birthday", 0, "integral", 100, "exchange_integral", 0, "level", 1, "naoli", "50",
                "naoli_per", "50%", "chances", "0%", "training_num", 0, "praise_count", 0, "battles", 0,
                "area", "", "init", 0, "user_today_plan", 0, "spend_time", 0, "day", "");
        for (String a : ABILITIES) {
            u.addProperty(a, "50");
            u.addProperty(a + "_per", "50%");
        }
        users.add(u);
        return u;
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : users) {
            if (str(u, "phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject userById(long id) {
        for (JsonObject u : users) {
            if (num(u, "user_id") == id) {
                return u;
            }
        }
        return id == num(robot, "user_id") ? robot : null;
    }

    private Set<Long> friendsOf(long id) {
        Set<Long> s = friends.get(id);
        if (s == null) {
            s = new LinkedHashSet<>();
            friends.put(id, s);
        }
        return s;
    }

    private JsonObject gameById(long id) {
        for (JsonObject g : games) {
            if (num(g, "game_id") == id) {
                return g;
            }
        }
        return games.get(0);
    }

    private static int pct(JsonObject u, String k) {
        return (int) floatOf(str(u, k) == null ? "0" : str(u, k));
    }

    /** Sets an ability's percent (0-99) and its points, and the overall brain value from the five. */
    private static void setAbility(JsonObject u, String ability, int value) {
        value = Math.max(0, Math.min(99, value));
        u.addProperty(ability + "_per", value + "%");
        u.addProperty(ability, String.valueOf(value));
        int sum = 0;
        for (String a : ABILITIES) {
            sum += pct(u, a + "_per");
        }
        u.addProperty("naoli_per", (sum / ABILITIES.length) + "%");
        u.addProperty("naoli", String.valueOf(sum / ABILITIES.length));
    }

    private void addDay(JsonObject u, long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        String day = String.valueOf(c.get(Calendar.DAY_OF_WEEK) - 1);
        String days = str(u, "day");
        if (!("," + days + ",").contains("," + day + ",")) {
            u.addProperty("day", days.isEmpty() ? day : days + "," + day);
        }
    }

    private void message(long owner, int type, String content, JsonObject from, JsonObject battle) {
        JsonObject m = obj("message_id", nextId++, "owner", owner, "type", type, "content", content, "is_read", 0,
                "add_time", now());
        if (from != null) {
            for (String k : new String[]{"user_id", "nickname", "face", "sex", "chances", "naoli_per"}) {
                m.add(k, from.get(k));
            }
        }
        if (battle != null) {
            for (String k : new String[]{"brain_id", "game_id", "game_name", "game_face"}) {
                m.add(k, battle.get(k));
            }
        }
        messages.add(0, m);
    }

    private static JsonObject game(int i) {
        JsonArray config = new JsonArray();
        int[] parameters = {3, 6, 10};
        for (int level = 1; level <= 3; level++) {
            config.add(obj("level", level, "parameter", parameters[level - 1], "accuracy", "60%", "coefficient1", 1,
                    "coefficient2", 1, "coefficient3", 1, "coefficient4", 1, "points", 10 * level));
        }
        JsonObject correlation = obj("memory", "10%", "speed", "10%", "attention", "10%", "flexibility", "10%", "think", "10%");
        JsonObject g = obj("game_id", i, "game_add", HOST + "games/game_" + i + ".zip", "game_name", GAME_NAMES[i - 1],
                "game_face", "img/game_" + i + ".png", "marked", "Pick the right sum, ten times.", "ability_type", i,
                "ability_type_name", ABILITIES[i - 1], "game_status", 1, "spec", "Tap the right answer.",
                "config", config, "correlation", correlation,
                "lt60", 0, "gte60", 0.1, "gte70", 0.2, "gte80", 0.3, "gte90", 0.5);
        for (int a = 0; a < ABILITIES.length; a++) {
            g.addProperty(ABILITIES[a], a == i - 1 ? "60%" : "10%");
        }
        return g;
    }

    private JsonObject video(long id, JsonObject author, long gameId, String title, String record, int status) {
        JsonObject g = gameById(gameId);
        return obj("video_id", id, "video_type_id", num(g, "ability_type"), "video_url", "", "user_id", num(author, "user_id"),
                "name", str(author, "phone"), "game_name", str(g, "game_name"), "nickname", str(author, "nickname"),
                "sex", num(author, "sex"), "video_pic", "img/video_" + id + ".png", "game_id", gameId,
                "game_face", str(g, "game_face"), "like_num", 0, "favorite_num", 0, "status", status,
                "gameRecord", record, "memo", title, "face", str(author, "face"), "number", 0);
    }

    /** A video as the caller sees it (islike / isfav filled in). */
    private JsonObject videoFor(JsonObject v, long uid) {
        JsonObject c = v.deepCopy();
        c.addProperty("islike", likes.contains(uid + ":" + num(v, "video_id")) ? 1 : 0);
        c.addProperty("isfav", favourites.contains(uid + ":" + num(v, "video_id")) ? 1 : 0);
        return c;
    }

    private JsonObject videoById(long id) {
        for (JsonObject v : videos) {
            if (num(v, "video_id") == id) {
                return v;
            }
        }
        return null;
    }

    private JsonObject goodById(long id) {
        for (JsonObject g : goods) {
            if (num(g, "good_id") == id) {
                return g;
            }
        }
        return null;
    }

    private JsonObject orderById(long id) {
        for (JsonObject o : orders) {
            if (num(o, "order_id") == id) {
                return o;
            }
        }
        return null;
    }

    private static String sdkPay(JsonObject order) {
        return obj("body", "Order " + num(order, "order_id"), "MaskPhone", str(order, "phone"),
                "notify_url", HOST + "notify.php", "partner", "standin-partner", "payment_type", "1",
                "return_url", HOST + "return.php", "seller_email", "seller@service.example",
                "service", "mobile.securitypay.pay", "subject", "Goods order", "total_fee", order.get("price"),
                "out_trade_no", str(order, "order_no")).toString();
    }

    // ================= the API =================

    private String api(String am, Map<String, String> p) {
        switch (am) {
            case "sendcode/user": {
                String phone = p.get("phone");
                if (phone == null || phone.trim().isEmpty()) {
                    return fail("Please enter the phone number.");
                }
                int length = 4 + random.nextInt(3);
                String code = String.valueOf((int) Math.pow(10, length - 1) + random.nextInt(9 * (int) Math.pow(10, length - 1)));
                codes.put(phone, code);
                log("SMS code for " + phone + ": " + code);
                return ok("The code has been sent.", null);
            }
            case "login/user": {
                JsonObject u = userByPhone(String.valueOf(p.get("phone")));
                if (u == null) {
                    return fail("This phone is not registered.");
                }
                if (p.get("code") == null || !p.get("code").equals(codes.get(p.get("phone")))) {
                    return fail("Wrong code.");
                }
                passwords.put(p.get("phone"), p.get("code"));
                return ok("Signed in.", u);
            }
            case "register/user": {
                String phone = p.get("phone");
                if (phone == null || p.get("code") == null || !p.get("code").equals(codes.get(phone))) {
                    return fail("Wrong code.");
                }
                if (userByPhone(phone) != null) {
                    return fail("This phone is already registered, please sign in.");
                }
                JsonObject u = newUser(phone, "User" + phone.substring(Math.max(0, phone.length() - 4)),
                        (int) longOf(p.get("sex"), 1), nextId++);
                u.addProperty("birthday", birthday(p.get("birthday")));
                passwords.put(phone, p.get("code"));
                message(num(u, "user_id"), 1, "Welcome! Start your first training.", null, null);
                return ok("Registered.", u);
            }
            case "goodlist/good":
                return list(goods, p);
            case "gooddetail/good": {
                JsonObject g = goodById(longOf(p.get("id"), 0));
                if (g == null) {
                    return fail("No such goods.");
                }
                JsonArray banner = new JsonArray();
                for (int i = 1; i <= 2; i++) {
                    banner.add(obj("banner_id", i, "goods_id", num(g, "good_id"), "banner_pic",
                            "img/good_" + num(g, "good_id") + "_" + i + ".png", "type", 1, "banner_url", str(g, "good_link")));
                }
                return ok("", obj("data", g, "banner", banner));
            }
            default:
                break;
        }
        // every other call carries U: the phone, and the password as StringUtil.simpleEncode of its code
        JsonObject me = signedIn(p.get("phone"), p.get("password"));
        if (me == null) {
            return fail("Please sign in.");
        }
        return userApi(am, p, me, num(me, "user_id"));
    }

    /** The user of this phone when the password encodes its sign-in code or its last SMS code. */
    private JsonObject signedIn(String phone, String password) {
        for (String code : new String[]{passwords.get(phone), codes.get(phone)}) {
            if (code != null && Base64.getEncoder().encodeToString(code.getBytes(StandardCharsets.UTF_8)).equals(password)) {
                return userByPhone(phone);
            }
        }
        return null;
    }

    private static long birthday(String yearMonth) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        try {
            String[] ym = yearMonth.split("-");
            c.set(Integer.parseInt(ym[0].trim()), Integer.parseInt(ym[1].trim()) - 1, 1);
        } catch (RuntimeException e) {
            c.set(1990, 0, 1);
        }
        return c.getTimeInMillis() / 1000;
    }

    private String userApi(String am, Map<String, String> p, JsonObject me, long uid) {
        switch (am) {
            // ---------- account ----------
            case "edit/user":
                if (p.containsKey("nickname")) {
                    if (p.get("nickname").trim().isEmpty()) {
                        return fail("The nickname is empty.");
                    }
                    me.addProperty("nickname", p.get("nickname"));
                }
                if (p.containsKey("sex")) {
                    me.addProperty("sex", longOf(p.get("sex"), 1));
                }
                if (p.containsKey("birthday")) {
                    me.addProperty("birthday", birthday(p.get("birthday")));
                }
                return ok("Saved.", me);
            case "changephone/user": {
                String phone = p.get("newphone");
                if (phone == null || p.get("newcode") == null || !p.get("newcode").equals(codes.get(phone))) {
                    return fail("Wrong code for the new phone.");
                }
                if (userByPhone(phone) != null) {
                    return fail("The new phone is already registered.");
                }
                passwords.put(phone, passwords.remove(str(me, "phone")));
                me.addProperty("phone", phone);
                return ok("Phone changed.", me);
            }
            case "updatehead/user":
                me.addProperty("face", "img/face_" + uid + "_" + (nextId++) + ".png");
                return ok("Portrait saved.", me.get("face"));
            case "naoli_report/user": {
                JsonObject r = obj("user_id", uid, "spend_time", num(me, "spend_time"), "day", str(me, "day"),
                        "count", num(me, "training_num"), "naoli", pct(me, "naoli_per"), "naoli_per", str(me, "naoli_per"),
                        "naoli_imp", 1, "naoli_imp_per", "1%");
                for (String a : ABILITIES) {
                    r.addProperty(a, pct(me, a + "_per"));
                    r.addProperty(a + "_per", str(me, a + "_per"));
                    r.addProperty(a + "_imp", 1);
                    r.addProperty(a + "_imp_per", "1%");
                }
                return ok("", r);
            }
            case "naoli_weekreport/user": {
                String days = str(me, "day");
                return ok("", obj("integral", num(me, "integral"), "naoli_per", str(me, "naoli_per"),
                        "day", days.isEmpty() ? 0 : days.split(",").length, "count", num(me, "training_num"),
                        "level", String.valueOf(num(me, "level")), "ts_naoli", "1%",
                        "remind_content", "Keep training every day."));
            }
            // ---------- friends ----------
            case "onlinebrain/user": {
                List<JsonObject> l = new ArrayList<>();
                for (Long id : online.keySet()) {
                    if (id != uid && userById(id) != null) {
                        l.add(userById(id));
                    }
                }
                return list(l, p);
            }
            case "friends/user": {
                List<JsonObject> l = new ArrayList<>();
                for (Long id : friendsOf(uid)) {
                    l.add(userById(id));
                }
                return list(l, p);
            }
            case "searchfriend/game": {
                String c = String.valueOf(p.get("condition")).trim().toLowerCase();
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject u : users) {
                    if (num(u, "user_id") != uid && (str(u, "nickname").toLowerCase().contains(c)
                            || str(u, "phone").contains(c) || String.valueOf(num(u, "user_id")).equals(c))) {
                        l.add(u);
                    }
                }
                return l.isEmpty() ? result("success", "No user found.", new JsonArray(), 0) : list(l, p);
            }
            case "addfriend/user": {
                JsonObject other = userById(longOf(p.get("user_id"), 0));
                if (other == null || other == robot || other == me) {
                    return fail("This user cannot be added.");
                }
                if (friendsOf(uid).contains(num(other, "user_id"))) {
                    return fail("You are friends already.");
                }
                message(num(other, "user_id"), 2, str(me, "nickname") + " wants to be your friend.", me, null);
                return ok("Friend request sent.", null);
            }
            case "agreefriend/user": {
                JsonObject other = userById(longOf(p.get("user_id"), 0));
                if (other == null) {
                    return fail("No such user.");
                }
                long oid = num(other, "user_id");
                for (Iterator<JsonObject> it = messages.iterator(); it.hasNext(); ) {
                    JsonObject m = it.next();
                    if (num(m, "owner") == uid && num(m, "type") == 2 && num(m, "user_id") == oid) {
                        it.remove();
                    }
                }
                if (!"1".equals(p.get("type"))) {
                    return ok("Request refused.", null);
                }
                friendsOf(uid).add(oid);
                friendsOf(oid).add(uid);
                message(oid, 5, str(me, "nickname") + " accepted your friend request.", me, null);
                return ok("Friend added.", null);
            }
            case "praise/user": {
                JsonObject other = userById(longOf(p.get("user_id"), 0));
                if (other == null || other == robot) {
                    return fail("No such user.");
                }
                other.addProperty("praise_count", num(other, "praise_count") + 1);
                message(num(other, "user_id"), 5, str(me, "nickname") + " praised you.", me, null);
                return ok("Praised.", null);
            }
            case "delfriend/user": {
                long oid = longOf(p.get("user_id"), 0);
                friendsOf(uid).remove(oid);
                friendsOf(oid).remove(uid);
                return ok("Friend deleted.", null);
            }
            // ---------- battles ----------
            case "battles/user": {
                JsonObject other = userById(longOf(p.get("user_id"), 0));
                if (other == null || other == robot) {
                    return fail("No such user.");
                }
                JsonObject b = newBattle(uid, num(other, "user_id"), 0);
                message(num(other, "user_id"), 7, str(me, "nickname") + " challenges you to " + str(b, "game_name") + ".", me, b);
                return ok("Challenge sent.", b);
            }
            case "agreebattles/user": {
                JsonObject b = battles.get(longOf(p.get("brain_id"), 0));
                if (b == null || num(b, "friend_id") != uid) {
                    return fail("No such challenge.");
                }
                JsonObject challenger = userById(num(b, "user_id"));
                messages.removeIf(m -> num(m, "owner") == uid && num(m, "type") == 7 && num(m, "brain_id") == num(b, "brain_id"));
                if (!"1".equals(p.get("type"))) {
                    b.addProperty("status", 2);
                    message(num(challenger, "user_id"), 5, str(me, "nickname") + " refused your challenge.", me, b);
                    return ok("Challenge refused.", null);
                }
                b.addProperty("status", 1);
                pushBattle(b, challenger, me);
                pushBattle(b, me, challenger);
                return ok("Challenge accepted.", b);
            }
            case "random_matching/user": {
                JsonObject b;
                JsonObject rival;
                if (waitingUser != null && waitingUser != uid && online.containsKey(waitingUser)) {
                    rival = userById(waitingUser);
                    waitingUser = null;
                    b = newBattle(num(rival, "user_id"), uid, 1);
                    pushBattle(b, rival, me);
                    pushBattle(b, me, rival);
                } else if ("2".equals(p.get("type"))) {
                    // the app's second try: a robot plays with the given right and wrong counts
                    if (waitingUser != null && waitingUser == uid) {
                        waitingUser = null;
                    }
                    rival = robot;
                    b = newBattle(uid, num(robot, "user_id"), 1);
                    b.getAsJsonObject("scores").addProperty(String.valueOf(num(robot, "user_id")), 7 * 100 - 3 * 50);
                } else {
                    waitingUser = uid;
                    return ok("Looking for a rival.", obj("robot", 2));
                }
                JsonObject r = rival.deepCopy();
                r.addProperty("battle_id", num(b, "brain_id"));
                r.addProperty("game_id", num(b, "game_id"));
                r.addProperty("game_pic", str(b, "game_face"));
                r.addProperty("game_name", str(b, "game_name"));
                r.addProperty("robot", rival == robot ? 1 : 0);
                r.addProperty("right_count", 7);
                r.addProperty("wrong_count", 3);
                return ok("Rival found.", r);
            }
            case "cancel_random/user":
                if (waitingUser != null && waitingUser == uid) {
                    waitingUser = null;
                }
                return ok("Matching cancelled.", null);
            case "getresult/user": {
                JsonObject b = battles.get(longOf(p.get("brain_id"), 0));
                if (b == null) {
                    return fail("No such battle.");
                }
                if (p.containsKey("score")) {
                    b.getAsJsonObject("scores").addProperty(String.valueOf(uid), longOf(p.get("score"), 0));
                    notifyAll();
                }
                long oid = num(b, "user_id") == uid ? num(b, "friend_id") : num(b, "user_id");
                JsonObject scores = b.getAsJsonObject("scores");
                // the result screen's ask waits for the rival's score, no longer than the app's last try lasts
                // (its timeout doubles at each retry), so that try still gets the answer
                long end = System.currentTimeMillis() + (RKConfig.NET_TIMEOUT << RKConfig.NET_RETRY_COUNT) - 1000;
                while (!p.containsKey("score") && !scores.has(String.valueOf(oid)) && System.currentTimeMillis() < end) {
                    try {
                        wait(end - System.currentTimeMillis());
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                JsonObject other = userById(oid);
                return ok("", obj("brain_id", num(b, "brain_id"), "user_id", uid, "nickname", str(me, "nickname"),
                        "sex", num(me, "sex"), "brains_per", str(me, "naoli_per"), "chances", str(me, "chances"),
                        "face", str(me, "face"), "score", num(scores, String.valueOf(uid)),
                        "other_user_id", oid, "other_nickname", str(other, "nickname"), "other_sex", num(other, "sex"),
                        "other_brains_per", str(other, "naoli_per"), "other_chances", str(other, "chances"),
                        "other_face", str(other, "face"), "other_score", num(scores, String.valueOf(oid))));
            }
            // ---------- games and training ----------
            case "gameconfig/game": {
                JsonArray arr = new JsonArray();
                for (JsonObject g : games) {
                    arr.add(g);
                }
                return ok("", arr);
            }
            case "training/game":
                return list(games, p);
            case "getdiff/game": {
                JsonArray arr = new JsonArray();
                for (JsonObject d : diffs) {
                    if (num(d, "user_id") == uid) {
                        arr.add(d);
                    }
                }
                return ok("", arr);
            }
            case "training_result/game": {
                JsonArray results;
                try {
                    results = JsonParser.parseString(p.get("training_result")).getAsJsonArray();
                } catch (RuntimeException e) {
                    return fail("Bad training_result.");
                }
                for (JsonElement e : results) {
                    JsonObject r = e.getAsJsonObject();
                    long gameId = num(r, "game_id");
                    JsonObject diff = null;
                    for (JsonObject d : diffs) {
                        if (num(d, "user_id") == uid && num(d, "game_id") == gameId) {
                            diff = d;
                        }
                    }
                    if (diff == null) {
                        diff = obj("game_id", gameId, "user_id", uid);
                        diffs.add(diff);
                    }
                    diff.addProperty("diff", Math.max(1, num(r, "diff")));
                    diff.addProperty("add_time", num(r, "training_time"));
                    me.addProperty("spend_time", num(me, "spend_time") + num(r, "spend_time"));
                    me.addProperty("training_num", num(me, "training_num") + 1);
                    me.addProperty("integral", num(me, "integral") + num(r, "integral"));
                    addDay(me, num(r, "training_time") > 0 ? num(r, "training_time") : now());
                    String main = ABILITIES[(int) Math.max(0, Math.min(4, num(gameById(gameId), "ability_type") - 1))];
                    setAbility(me, main, pct(me, main + "_per") + 1);
                }
                return ok("Training saved.", null);
            }
            case "training_plan_submit/game":
                me.addProperty("integral", num(me, "integral") + longOf(p.get("integral"), 0));
                me.addProperty("user_today_plan", 1);
                addDay(me, now());
                return ok("Training plan saved.", null);
            case "training_remind/game":
                reminders.put(uid, obj("remind_date", p.get("remind_date"), "remind_time", p.get("remind_time"),
                        "remind_status", longOf(p.get("remind_status"), 0)));
                return ok("Reminder saved.", reminders.get(uid));
            case "get_remind/game":
                return ok("", reminders.get(uid));
            case "game_result/game": {
                JsonArray results;
                try {
                    results = JsonParser.parseString(p.get("init_result")).getAsJsonArray();
                } catch (RuntimeException e) {
                    return fail("Bad init_result.");
                }
                float sum = 0;
                int n = 0;
                for (int i = 0; i < results.size() && i < ABILITIES.length; i++) {
                    if (results.get(i).isJsonObject()) {
                        float rate = floatOf(str(results.get(i).getAsJsonObject(), "rightRate"));
                        long type = num(results.get(i).getAsJsonObject(), "game_type");
                        // slots follow play order; game_type tells which ability a slot holds
                        setAbility(me, ABILITIES[type >= 1 && type <= ABILITIES.length ? (int) type - 1 : i], Math.round(rate));
                        sum += rate;
                        n++;
                    }
                }
                me.addProperty("init", 1);
                JsonObject r = me.deepCopy();
                r.addProperty("score_avg", n == 0 ? 0 : sum / n);
                return ok("Test saved.", r);
            }
            case "getrule/game":
                return ok("", obj("integral_effect", "Exchange points for goods.\r\nPoints show your effort.",
                        "get_integral", "Finish a daily training plan.\r\nFinish a single training.\r\nWin a contest."));
            case "getnaoliquestion/game": {
                List<JsonObject> l = new ArrayList<>();
                String[] q = {"How is the brain score made?", "How do I get points?", "How do battles work?"};
                for (int i = 0; i < q.length; i++) {
                    l.add(obj("question_id", i + 1, "question_name", q[i]));
                }
                return list(l, p);
            }
            // ---------- system messages ----------
            case "getmessagelist/system": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject m : messages) {
                    if (num(m, "owner") == uid) {
                        l.add(m);
                    }
                }
                return list(l, p);
            }
            // ---------- contests ----------
            case "contest/game": {
                // contests of every area ("") and of the area asked for
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject c : contests) {
                    if (str(c, "area").isEmpty() || str(c, "area").equals(p.get("area"))) {
                        l.add(c);
                    }
                }
                return list(l, p);
            }
            case "contest_result/game": {
                long id = longOf(p.get("contest_id"), 0);
                Map<Long, Float> scores = contestScores.get(id);
                if (scores == null) {
                    scores = new HashMap<>();
                    contestScores.put(id, scores);
                }
                // kept to two decimals, as the app shows a score
                float score = Math.round(floatOf(String.valueOf(p.get("score"))) * 100) / 100f;
                if (!scores.containsKey(uid) || scores.get(uid) < score) {
                    scores.put(uid, score);
                }
                return ok("Score saved.", null);
            }
            case "contest_ranking/game": {
                final Map<Long, Float> scores = contestScores.containsKey(longOf(p.get("contest_id"), 0))
                        ? contestScores.get(longOf(p.get("contest_id"), 0)) : new HashMap<Long, Float>();
                List<Long> ids = new ArrayList<>(scores.keySet());
                java.util.Collections.sort(ids, new java.util.Comparator<Long>() {
                    @Override
                    public int compare(Long a, Long b) {
                        return Float.compare(scores.get(b), scores.get(a));
                    }
                });
                JsonArray winners = new JsonArray();
                for (Long id : ids) {
                    JsonObject w = userById(id).deepCopy();
                    w.addProperty("score", scores.get(id));
                    winners.add(w);
                }
                String rank = ids.contains(uid) ? String.valueOf(ids.indexOf(uid) + 1) : "none";
                return result("success", "", obj("winner", winners, "my", obj("rank", rank)), winners.size());
            }
            // ---------- discover and videos ----------
            case "banner/video": {
                JsonArray arr = new JsonArray();
                int[] types = {1, 2, 3, 3, 3, 3, 4, 4, 4, 4};
                for (int i = 0; i < types.length; i++) {
                    arr.add(obj("banner_id", i + 1, "goods_id", 0, "banner_pic", "img/banner_" + (i + 1) + ".png",
                            "type", types[i], "banner_url", HOST + "page/banner_" + (i + 1) + ".html"));
                }
                return ok("", arr);
            }
            case "getvideoresult/video": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject v : videos) {
                    if (!p.containsKey("type") || String.valueOf(num(v, "video_type_id")).equals(p.get("type"))) {
                        l.add(videoFor(v, uid));
                    }
                }
                return list(l, p);
            }
            case "mypublish/videoupload":
            case "mycollection/videoupload": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject v : videos) {
                    boolean mine = am.startsWith("mypublish") ? num(v, "user_id") == uid
                            : favourites.contains(uid + ":" + num(v, "video_id"));
                    if (mine) {
                        l.add(videoFor(v, uid));
                    }
                }
                return list(l, p);
            }
            case "videolike/videoupload":
            case "videofavorite/videoupload":
            case "canceluserfavorite/videoupload": {
                JsonObject v = videoById(longOf(p.get("video_id"), 0));
                if (v == null) {
                    return fail("No such video.");
                }
                String key = uid + ":" + num(v, "video_id");
                if (am.startsWith("videolike")) {
                    if (!likes.add(key)) {
                        return fail("You liked it already.");
                    }
                    v.addProperty("like_num", num(v, "like_num") + 1);
                    return ok("Liked.", null);
                }
                if (am.startsWith("videofavorite")) {
                    if (!favourites.add(key)) {
                        return fail("It is in your collection already.");
                    }
                    v.addProperty("favorite_num", num(v, "favorite_num") + 1);
                    return ok("Collected.", null);
                }
                if (favourites.remove(key)) {
                    v.addProperty("favorite_num", num(v, "favorite_num") - 1);
                }
                return ok("Removed from your collection.", null);
            }
            case "videoupload/videoupload": {
                JsonObject v = video(nextId++, me, longOf(p.get("game_id"), 1), String.valueOf(p.get("memo")),
                        p.get("content"), 1);
                videos.add(0, v);
                return ok("Video uploaded.", videoFor(v, uid));
            }
            // ---------- goods, addresses, orders ----------
            case "followgood/good": {
                JsonObject g = goodById(longOf(p.get("good_id"), 0));
                if (g == null) {
                    return fail("No such goods.");
                }
                if (!followedBy(uid).add(num(g, "good_id"))) {
                    return fail("It is in your list already.");
                }
                return ok("Added to your list.", null);
            }
            case "followgoodlist/good": {
                List<JsonObject> l = new ArrayList<>();
                if ("2".equals(p.get("status"))) {
                    for (JsonObject o : orders) {
                        if (num(o, "user_id") == uid && num(o, "status") == 1) {
                            int item = 0;
                            for (JsonElement id : o.getAsJsonArray("goods")) {
                                JsonObject g = goodById(id.getAsLong()).deepCopy();
                                g.addProperty("order_id", num(o, "order_id"));
                                g.addProperty("order_item_id", ++item);
                                l.add(g);
                            }
                        }
                    }
                } else {
                    for (Long id : followedBy(uid)) {
                        // in the cart dh_num is the quantity: one of each followed goods
                        JsonObject g = goodById(id).deepCopy();
                        g.addProperty("dh_num", 1);
                        l.add(g);
                    }
                }
                return list(l, p);
            }
            case "delfollowgood/good": {
                long goodId = longOf(p.get("good_id"), 0);
                if ("2".equals(p.get("type"))) {
                    JsonObject o = orderById(longOf(p.get("order_id"), 0));
                    if (o != null && num(o, "user_id") == uid) {
                        JsonArray left = new JsonArray();
                        boolean removed = false;
                        for (JsonElement id : o.getAsJsonArray("goods")) {
                            if (!removed && id.getAsLong() == goodId) {
                                removed = true;
                            } else {
                                left.add(id);
                            }
                        }
                        o.add("goods", left);
                    }
                } else {
                    followedBy(uid).remove(goodId);
                }
                return ok("Deleted.", null);
            }
            case "addressee/good": {
                if (isBlank(p.get("name")) || isBlank(p.get("tel")) || isBlank(p.get("address"))) {
                    return fail("Name, phone and address are needed.");
                }
                int status = (int) longOf(p.get("status"), 0);
                if (status == 1) {
                    for (JsonObject a : addresses) {
                        if (num(a, "user_id") == uid) {
                            a.addProperty("status", 0);
                        }
                    }
                }
                JsonObject a = obj("id", nextId++, "user_id", uid, "name", p.get("name"), "tel", p.get("tel"),
                        "address", p.get("address"), "remard", p.get("remark"), "status", status);
                addresses.add(a);
                return ok("Address saved.", a);
            }
            case "addresslist/good": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject a : addresses) {
                    if (num(a, "user_id") == uid) {
                        l.add(a);
                    }
                }
                return list(l, p);
            }
            case "deladdress/good":
                for (Iterator<JsonObject> it = addresses.iterator(); it.hasNext(); ) {
                    JsonObject a = it.next();
                    if (num(a, "user_id") == uid && num(a, "id") == longOf(p.get("id"), 0)) {
                        it.remove();
                    }
                }
                return ok("Address deleted.", null);
            case "ordergood/good": {
                JsonObject addr = null;
                for (JsonObject a : addresses) {
                    if (num(a, "user_id") == uid && num(a, "id") == longOf(p.get("addr_id"), 0)) {
                        addr = a;
                    }
                }
                if (addr == null) {
                    return fail("Please choose an address.");
                }
                JsonArray ids = new JsonArray();
                long integral = 0;
                BigDecimal price = BigDecimal.ZERO;
                for (String s : String.valueOf(p.get("good_id")).split(",")) {
                    JsonObject g = goodById(longOf(s, 0));
                    if (g == null) {
                        return fail("No such goods: " + s);
                    }
                    ids.add(num(g, "good_id"));
                    // level != 0 buys at VIP prices, as GoodsInfo.getPrice/getIntegral
                    boolean vip = num(me, "level") != 0;
                    integral += num(g, vip ? "good_vip_integral" : "good_customer_integral");
                    price = price.add(g.get(vip ? "vip_price" : "good_price").getAsBigDecimal());
                }
                long orderId = nextId++;
                JsonObject o = obj("order_id", orderId, "user_id", uid, "good_price", price, "price", price,
                        "sendname", str(addr, "name"), "phone", str(addr, "tel"), "addr", str(addr, "address"),
                        "status", 0, "integral", integral, "vip_type", 0, "remark", str(addr, "remard"),
                        "order_no", "SI" + orderId, "goods", ids, "goodnum", ids.size());
                orders.add(o);
                return ok("Order placed.", obj("goodnum", ids.size(), "integral", integral, "price", price,
                        "order_id", orderId, "order", o));
            }
            case "dopay/pay": {
                JsonObject o = orderById(longOf(p.get("order_id"), 0));
                if (o == null || num(o, "user_id") != uid) {
                    return fail("No such order.");
                }
                if (num(o, "status") == 1) {
                    return fail("The order is paid already.");
                }
                if (num(me, "integral") < num(o, "integral")) {
                    return fail("Not enough points.");
                }
                if (o.get("price").getAsBigDecimal().signum() > 0) {
                    // money to pay: the payment SDK takes over, and the order stays unpaid here
                    return ok("", JsonParser.parseString(sdkPay(o)));
                }
                o.addProperty("status", 1);
                me.addProperty("integral", num(me, "integral") - num(o, "integral"));
                for (JsonElement id : o.getAsJsonArray("goods")) {
                    followedBy(uid).remove(id.getAsLong());
                }
                return ok("Paid with points.", o);
            }
            default:
                return fail("Unknown call " + am + ".");
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private Set<Long> followedBy(long uid) {
        Set<Long> s = followed.get(uid);
        if (s == null) {
            s = new LinkedHashSet<>();
            followed.put(uid, s);
        }
        return s;
    }

    private JsonObject newBattle(long userId, long friendId, int status) {
        JsonObject g = games.get(random.nextInt(games.size()));
        JsonObject b = obj("brain_id", nextId++, "user_id", userId, "friend_id", friendId, "game_id", num(g, "game_id"),
                "game_type", num(g, "ability_type"), "game_name", str(g, "game_name"), "game_face", str(g, "game_face"),
                "status", status, "scores", new JsonObject());
        battles.put(num(b, "brain_id"), b);
        return b;
    }

    /** Tells "to" over TCP that its battle with "rival" begins (type unread_battle); the app reads content's user_id as text. */
    private void pushBattle(JsonObject b, JsonObject to, JsonObject rival) {
        JsonObject content = obj("user_id", String.valueOf(num(rival, "user_id")), "nickname", str(rival, "nickname"),
                "face", str(rival, "face"), "brains_per", str(rival, "naoli_per"), "chances", str(rival, "chances"),
                "sex", num(rival, "sex"));
        JsonArray items = new JsonArray();
        items.add(obj("user_id", num(to, "user_id"), "battle_id", num(b, "brain_id"), "game_id", num(b, "game_id"),
                "content", content.toString()));
        push(num(to, "user_id"), obj("type", "unread_battle", "time", now(), "data", obj("data", items)));
    }

    /** The battle page's score (the game page posts brain_id, user_id and score there). */
    private synchronized String fightScore(Map<String, String> p) {
        JsonObject b = battles.get(longOf(p.get("brain_id"), 0));
        if (b == null) {
            return fail("No such battle.");
        }
        b.getAsJsonObject("scores").addProperty(String.valueOf(longOf(p.get("user_id"), 0)), longOf(p.get("score"), 0));
        notifyAll();
        return ok("Score saved.", null);
    }

    // ================= downloads and pages =================

    /** A tiny solid PNG; the colour follows the path, so pictures differ a little. */
    private static byte[] png(int seed) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((seed & 0xff) / 255f, 0.5f, 0.85f);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A game zip: index.html at its root, a ten-sum quiz that talks to the app's "client". */
    private byte[] gameZip(long gameId) throws IOException {
        JsonObject g;
        synchronized (this) {
            g = gameById(gameId);
        }
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + str(g, "game_name") + "</title></head><body style='font-family:sans-serif;text-align:center'>"
                + "<h2>" + str(g, "game_name") + "</h2><p id='q'></p>"
                + "<p><button id='b0' onclick='answer(0)'></button> <button id='b1' onclick='answer(1)'></button></p>"
                + "<p id='s'></p><button onclick='client.exitGame()'>Exit</button>\n<script>\n"
                + "var data = {}, total = 10, n = 0, right = 0, good = 0, start = Date.now();\n"
                + "function SetGameData(json) { data = JSON.parse(json); }\n"
                + "function next() {\n"
                + "  var a = 1 + Math.floor(Math.random() * 9), b = 1 + Math.floor(Math.random() * 9);\n"
                + "  good = Math.floor(Math.random() * 2);\n"
                + "  document.getElementById('q').innerHTML = a + ' + ' + b + ' = ?';\n"
                + "  document.getElementById('b' + good).innerHTML = a + b;\n"
                + "  document.getElementById('b' + (1 - good)).innerHTML = a + b + 1;\n"
                + "  document.getElementById('s').innerHTML = n + ' / ' + total;\n"
                + "}\n"
                + "function answer(i) {\n"
                + "  n++; if (i == good) right++;\n"
                + "  if (n < total) { next(); return; }\n"
                + "  var score = right * 100 - (total - right) * 50;\n"
                + "  if (data.submitDataUrl) {\n"
                + "    var x = new XMLHttpRequest(); x.open('POST', data.submitDataUrl, false);\n"
                + "    x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');\n"
                + "    try { x.send('brain_id=' + data.battleId + '&user_id=' + data.userId + '&score=' + score); } catch (e) {}\n"
                + "  }\n"
                + "  client.onGameOver(JSON.stringify({rightRate: right * 100 / total, subjectNum: total,\n"
                + "    battleTime: Date.now() - start, battleDif: data.gameDiff || 1, battleLevel: 1, score: score,\n"
                + "    gameType: " + num(g, "ability_type") + ", gameRecord: {right: right, total: total}}));\n"
                + "}\n"
                + "next();\n"
                + "client.getGameData('');\n"
                + "</script></body></html>\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("index.html"));
        zip.write(html.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    /** A plain page for the web views (questions, promotions, banner and goods links). */
    private static String page(String what) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>Brains</title></head>"
                + "<body style='font-family:sans-serif'><h3>Brains</h3><p>A page of the stand-in server (" + what
                + ").</p><img src='" + HOST + "img/page.png' width='64' height='64'></body></html>";
    }

    // ================= TCP =================

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                final Session s = new Session(tcp.accept());
                pool.execute(s);
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Sends to the user's session, or keeps the message until the user comes online. */
    private void push(long userId, JsonObject msg) {
        Session s = online.get(userId);
        if (s != null) {
            s.send(msg.toString());
        } else {
            List<String> q = queued.get(userId);
            if (q == null) {
                q = new ArrayList<>();
                queued.put(userId, q);
            }
            q.add(msg.toString());
        }
    }

    private synchronized void onSocketLine(Session s, String line) {
        JsonObject m;
        try {
            m = JsonParser.parseString(line).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String type = String.valueOf(str(m, "type")).toLowerCase();
        if (type.equals("ping")) {
            s.pings++;
            s.send("{\"type\":\"ping\"}");
        } else if (type.equals("online")) {
            JsonObject u = signedIn(str(m, "phone"), str(m, "password"));
            if (u == null) {
                log("tcp online: not signed in: " + str(m, "phone"));
                return;
            }
            long uid = num(u, "user_id");
            Session old = online.put(uid, s);
            if (old != null && old != s) {
                old.userId = 0;
                old.send(obj("type", "off_line", "info", "Your account signed in on another device.").toString());
            }
            s.userId = uid;
            log("tcp online: user " + uid);
            List<String> q = queued.remove(uid);
            if (q != null) {
                for (String msg : q) {
                    s.send(msg);
                }
            }
        } else if (type.equals("single") && s.userId != 0) {
            s.send(obj("flag", "success", "rk_id", str(m, "rk_id")).toString());
            JsonObject me = userById(s.userId);
            push(num(m, "other_user_id"), obj("type", "single", "time", now(), "data", obj("user_id", s.userId,
                    "nickname", str(me, "nickname"), "head", str(me, "face"), "content", m.get("content"))));
        }
    }

    /** One TCP connection: UTF-8 lines in, one JSON object each. */
    private class Session implements Runnable {
        final Socket socket;
        final Writer out;
        long userId;
        int pings;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(String line) {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException ignored) {
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.replace("\u0000", "").trim();
                    if (line.startsWith("{")) {
                        onSocketLine(this, line);
                    }
                }
            } catch (IOException ignored) {
            } finally {
                synchronized (GameServer.this) {
                    if (userId != 0 && online.get(userId) == this) {
                        online.remove(userId);
                    }
                }
                close();
            }
        }
    }
}
