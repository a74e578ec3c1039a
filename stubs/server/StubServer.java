/*
 * StubServer: the replacement for the app's server (the real one is not available).
 * It was written from the client's calls (rest/ServiceAPI.java, rest/JSONParser.java) and the
 * contract in SERVER.md. JDK only; run from the repository root with
 *     java stubs/server/StubServer.java <port> [dataFile]
 * dataFile defaults to stubs/server/catalog.txt. The catalogue (regions, genres, works, volumes,
 * ads, products, ...) is seeded from that file; every other state (accounts, views, ad presses,
 * scores, reviews, votes, alarms, ledgers, orders) lives in memory and is lost on exit.
 * It binds 127.0.0.1 only, and every URL it hands out is http://127.0.0.1:<port>/...
 *   /gw/v100/<name>.html?...   API, always HTTP 200 + {"header":{"code":..,"message":..}, payload}
 *   /img/...                    a small solid-colour PNG made in memory (colour from the path)
 *   /srv/app/faqs2.html, /srv/app/notice.html, /ad/<id>.html, /app/update.html   tiny HTML pages
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StubServer {
    // ---------------------------------------------------------------- result codes (ServiceAPI)
    static final int OK = 9100, E_SERVER = 4100, E_PARAM = 4102, E_ACCOUNT = 4200, E_SIGNEDIN = 4202,
            E_UNAME = 4203, E_UNAME_SIZE = 4204, E_WORK_NONE = 4300, E_VOLUME_NONE = 4302,
            E_VOLUME_AD = 4305, E_ALARM_COUNT = 4305, E_GOLD = 4402, E_AD_NONE = 4500, E_AD_USED = 4501,
            E_COMMENT_RECOMMEND_USED = 4600, E_VOLUME_SCORE_USED = 4602, E_COMMENT_WORD = 4700,
            E_COMMENT_COUNT = 4701, E_COMMENT_NONE = 4702, E_PAY_NONE = 4900, E_PAY_USED = 4901,
            E_PAY_FAIL = 4902;
    static final int ROWS = 15, ALARM_CAP = 100, REVIEW_MAX = 200;
    static final int REWARD_PROFILE = 100, REWARD_AD = 10, REWARD_SHARE = 5, REWARD_SCORE = 1;
    static final String[] WEEK_NAMES = {"", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    static final String GOLD_IN = "gold_obtain", GOLD_OUT = "gold_consume",
            POINT_IN = "point_obtain", POINT_OUT = "point_consume";

    /** Thrown by handlers to answer with a non-9100 header. */
    static class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    // ---------------------------------------------------------------- catalogue model
    static class Work {
        int id, genre, week, freeN, adN, payN, price;
        String scflag, title, writer, painter, complete, lastupdate, score, flag, summary;
        final List<Volume> volumes = new ArrayList<>();
        final List<String> urlads = new ArrayList<>();
        boolean done() { return complete.equalsIgnoreCase("y"); }
    }

    static class Volume {
        int id, num, pstat, gold, ddayCond, ddayFree, pages;
        String title, date;
        boolean isNew, isUpdated;
        Work work;
    }

    record Product(String code, String name, String price, String qty) {}
    record Partner(String adid, String title, String desc, String gold) {}

    // ---------------------------------------------------------------- in-memory state model
    static class Row { final String dt, cause, qty; Row(String dt, String cause, String qty) { this.dt = dt; this.cause = cause; this.qty = qty; } }

    static class Account {
        String uid, site, nickname, region, birthday = "1990-1-1", sex = "m", token = "", lastShareDay = "";
        int gold, point, level = 1;
        boolean allowPush = true, fulljoin, profileRewarded;
        final Set<Integer> viewed = new HashSet<>(), scored = new HashSet<>(), reviewVotes = new HashSet<>();
        final Set<String> pressed = new HashSet<>();
        final LinkedHashSet<Integer> alarms = new LinkedHashSet<>();
        final Map<String, LinkedList<Row>> ledgers = new HashMap<>();
        LinkedList<Row> ledger(String name) { return ledgers.computeIfAbsent(name, k -> new LinkedList<>()); }
    }

    static class Review {
        int idx, volumeId, level, recommend, notRecommend;
        String nickname, dt, contents;
    }

    // ---------------------------------------------------------------- catalogue data
    final Map<String, String> config = new HashMap<>();
    final LinkedHashMap<String, String> regions = new LinkedHashMap<>(), genres = new LinkedHashMap<>();
    final List<String> blockWords = new ArrayList<>();
    String noticePath = "/srv/app/notice.html";
    final List<String[]> events = new ArrayList<>(), launchAds = new ArrayList<>(), vbanners = new ArrayList<>();
    final Map<String, String> adLabels = new LinkedHashMap<>();      // every pressable ad id -> ledger label
    final Map<String, Integer> urladWork = new HashMap<>();          // urlad id -> workid
    final List<Product> products = new ArrayList<>();
    final List<Partner> partners = new ArrayList<>();
    final LinkedHashMap<Integer, Work> works = new LinkedHashMap<>();
    final Map<Integer, Volume> volumes = new HashMap<>();
    final List<Integer> banners = new ArrayList<>(), recommends = new ArrayList<>();
    final Map<String, TreeMap<Integer, Integer>> today = new HashMap<>();  // catid -> seq -> workid

    // ---------------------------------------------------------------- state
    final Map<String, Account> accounts = new HashMap<>();
    final Map<Integer, double[]> volumeScores = new HashMap<>();    // volumeid -> {sum, count}
    final List<Review> reviews = new ArrayList<>();
    int nextReviewIdx = 1;
    final Set<String> orders = new HashSet<>();
    final Map<String, byte[]> imageCache = new HashMap<>();
    String base;

    // ================================================================= main
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/StubServer.java <port> [dataFile]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/catalog.txt");
        StubServer s = new StubServer();
        try {
            s.load(data);
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("StubServer: cannot load " + data + ": "
                    + (e instanceof java.nio.file.NoSuchFileException ? "file not found" : e.getMessage()));
            System.exit(1);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        port = http.getAddress().getPort();
        s.base = "http://127.0.0.1:" + port;
        http.createContext("/", s::handle);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        System.out.println("StubServer listening on 127.0.0.1:" + port);
    }

    // ================================================================= catalogue loading
    void load(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int pass = 0; pass < 2; pass++)           // works first, so other records may refer to them
            for (int n = 0; n < lines.size(); n++) {
                String line = lines.get(n).strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\|", -1);
                if ((pass == 0) != f[0].equals("work")) continue;
                try {
                    parseLine(f);
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException("line " + (n + 1) + ": " + e.getMessage() + " (" + line + ")");
                }
            }
        for (Work w : works.values()) {
            if (w.adN > 0 && w.urlads.isEmpty())
                throw new IllegalArgumentException("work " + w.id + " has pstat-203 volumes but no urlad");
            if (!genres.containsKey(String.valueOf(w.genre)))
                throw new IllegalArgumentException("work " + w.id + " has unknown genre " + w.genre);
        }
        for (String k : List.of("version", "appstore", "init_page", "show_excat", "notice_cnt"))
            if (!config.containsKey(k)) throw new IllegalArgumentException("missing config|" + k);
        Integer.parseInt(config.get("notice_cnt"));
        if (!config.get("show_excat").matches("true|false")) throw new IllegalArgumentException("show_excat must be true or false");
        if (regions.isEmpty() || genres.isEmpty()) throw new IllegalArgumentException("need regions and genres");
        if (events.size() > 1 || events.size() + launchAds.size() > 3)   // ItemIntro keeps at most 3 of event+ads
            throw new IllegalArgumentException("at most one event, and at most 3 events+ads together");
    }

    void parseLine(String[] f) {
        need(f, 2);
        switch (f[0]) {
            case "config" -> { need(f, 3); config.put(f[1], f[2]); }
            case "region" -> { need(f, 3); Integer.parseInt(f[1]); regions.put(f[1], f[2]); }
            case "genre" -> { need(f, 3); genres.put(f[1], f[2]); }
            case "blockword" -> blockWords.add(f[1]);
            case "notice" -> noticePath = f[1];
            case "event" -> { need(f, 3); events.add(f); adLabels.put(f[1], f[2]); }
            case "ad" -> { need(f, 3); launchAds.add(f); adLabels.put(f[1], f[2]); }
            case "vbanner" -> { need(f, 3); vbanners.add(f); adLabels.put(f[1], f[2]); }
            case "urlad" -> {
                need(f, 4);
                Work w = works.get(Integer.parseInt(f[2]));
                if (w == null) throw new IllegalArgumentException("urlad for unknown work");
                w.urlads.add(f[1]);
                urladWork.put(f[1], w.id);
                adLabels.put(f[1], f[3]);
            }
            case "product" -> { need(f, 5); products.add(new Product(f[1], f[2], f[3], f[4])); }
            case "partner" -> { need(f, 5); partners.add(new Partner(f[1], f[2], f[3], f[4])); }
            case "work" -> parseWork(f);
            case "banner" -> banners.add(knownWork(f[1]));
            case "recommend" -> recommends.add(knownWork(f[1]));
            case "today" -> {
                need(f, 4);
                today.computeIfAbsent(f[1], k -> new TreeMap<>()).put(Integer.parseInt(f[2]), knownWork(f[3]));
            }
            default -> throw new IllegalArgumentException("unknown record type " + f[0]);
        }
    }

    static void need(String[] f, int n) {
        if (f.length < n) throw new IllegalArgumentException(f[0] + " needs " + n + " fields");
    }

    int knownWork(String id) {
        int wid = Integer.parseInt(id);
        if (!works.containsKey(wid)) throw new IllegalArgumentException("unknown work " + id);
        return wid;
    }

    void parseWork(String[] f) {
        need(f, 14);
        Work w = new Work();
        w.id = Integer.parseInt(f[1]);
        w.scflag = f[2]; w.title = f[3]; w.writer = f[4]; w.painter = f[5];
        w.genre = Integer.parseInt(f[6]);
        w.week = Integer.parseInt(f[7]);
        if (w.week < 1 || w.week > 7) throw new IllegalArgumentException("week must be 1..7");
        w.complete = f[8];
        w.lastupdate = f[9];
        LocalDate last = LocalDate.parse(f[9]);
        w.score = String.format(Locale.ROOT, "%.1f", Double.parseDouble(f[10]));
        w.flag = f[11];
        String[] v = f[12].split(",");
        w.freeN = Integer.parseInt(v[0].trim()); w.adN = Integer.parseInt(v[1].trim()); w.payN = Integer.parseInt(v[2].trim());
        w.price = v.length > 3 ? Integer.parseInt(v[3].trim()) : 3;
        w.summary = f[13];
        if (w.freeN < 1) throw new IllegalArgumentException("every work needs at least one free volume");
        int total = w.freeN + w.adN + w.payN;
        if (total > 99) throw new IllegalArgumentException("at most 99 volumes");
        for (int num = 1; num <= total; num++) {
            Volume vol = new Volume();
            vol.work = w; vol.num = num; vol.id = w.id * 100 + num;
            vol.title = "Ep." + num;
            vol.date = last.minusDays(7L * (total - num)).toString();
            vol.pages = 3 + vol.id % 3;
            boolean latest = num == total;
            vol.isNew = latest && w.flag.contains("n");
            vol.isUpdated = latest && w.flag.contains("u");
            if (num <= w.freeN) {                      // 201 free: dday_free <= 0
                vol.pstat = 201; vol.gold = 0; vol.ddayFree = 0; vol.ddayCond = 0;
            } else if (num <= w.freeN + w.adN) {       // 203 ad: dday_free > 0, dday_cond_free <= 0
                vol.pstat = 203; vol.gold = w.price; vol.ddayCond = 0; vol.ddayFree = 3 + (num - w.freeN) * 2;
            } else {                                   // 202 gold: dday_cond_free > 0
                int k = num - w.freeN - w.adN;
                vol.pstat = 202; vol.gold = w.price; vol.ddayCond = 2 + k; vol.ddayFree = 9 + k * 2;
            }
            w.volumes.add(vol);
            volumes.put(vol.id, vol);
        }
        if (works.put(w.id, w) != null) throw new IllegalArgumentException("duplicate work id");
    }

    // ================================================================= HTTP plumbing
    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/gw/v100/")) {
                String name = path.substring("/gw/v100/".length()).replaceFirst("\\.html$", "");
                Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
                String body;
                synchronized (this) { body = api(name, q); }
                send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") && path.length() > 5) {
                send(ex, 200, "image/png", image(path));
            } else if (path.equals("/srv/app/faqs2.html")) {
                send(ex, 200, "text/html; charset=utf-8", html("FAQ",
                        "<h3>Q. How do I get gold?</h3><p>A. Buy it in the Station, or install partner apps.</p>"
                        + "<h3>Q. How do I unlock an ad episode?</h3><p>A. Open the episode and watch the sponsor's ad.</p>"
                        + "<h3>Q. Why can't I post a review?</h3><p>A. Reviews need a sign-in and must not contain blocked words.</p>"));
            } else if (path.equals(noticePath) || path.equals("/srv/app/notice.html")) {
                send(ex, 200, "text/html; charset=utf-8", html("Notice",
                        "<p>Notice: welcome to the test server. New episodes every day.</p>"));
            } else if (path.matches("/ad/[A-Za-z0-9_.-]+\\.html") || path.equals("/app/update.html")) {
                String id = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
                String label = adLabels.getOrDefault(id, path.startsWith("/app/") ? "App update" : "Advertisement");
                send(ex, 200, "text/html; charset=utf-8", html(label,
                        "<p>" + esc(label) + " (" + esc(id) + ") on the stub server.</p>"));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", ("error: " + e + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        ex.close();
    }

    static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            q.putIfAbsent(decode(k), decode(v));
        }
        return q;
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
        catch (IllegalArgumentException e) { return s.replace('+', ' '); }   // a stray '%' in a raw value
    }

    /** A small solid-colour PNG whose colour comes from the path; banners are wide, the rest 60x80. */
    synchronized byte[] image(String path) throws IOException {
        byte[] png = imageCache.get(path);
        if (png != null) return png;
        boolean wide = path.contains("/banner") || path.contains("/vb_");
        int w = wide ? 160 : 60, h = wide ? 60 : 80;
        int hash = path.hashCode();
        int rgb = (0x40 + ((hash >>> 16) & 0x9f)) << 16 | (0x40 + ((hash >>> 8) & 0x9f)) << 8 | (0x40 + (hash & 0x9f));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, (x < 2 || y < 2 || x >= w - 2 || y >= h - 2) ? 0x202020 : rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        png = out.toByteArray();
        imageCache.put(path, png);
        return png;
    }

    // ================================================================= JSON writer
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object o) {
        if (o == null) sb.append("null");
        else if (o instanceof String s) quote(sb, s);
        else if (o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            boolean first = true;
            for (Object e : c) {
                if (!first) sb.append(',');
                first = false;
                write(sb, e);
            }
            sb.append(']');
        } else quote(sb, o.toString());
    }

    static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                case '/' -> sb.append(i > 0 && s.charAt(i - 1) == '<' ? "\\/" : "/");
                default -> {
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
            }
        }
        sb.append('"');
    }

    // ================================================================= API dispatch
    String api(String name, Map<String, String> q) {
        Map<String, Object> payload;
        try {
            payload = switch (name) {
                case "get_last_app_version" -> obj("version", config.get("version"), "appstore_link", url(config.get("appstore")));
                case "get_app_launch_info" -> launchInfo();
                case "get_setting_information" -> obj("version", config.get("version"),
                        "recent_notice_cnt", Integer.parseInt(config.get("notice_cnt")));
                case "set_signin" -> signin(q);
                case "set_user_additional_info" -> userInfo(q);
                case "get_my_information" -> myInfo(q);
                case "get_regions" -> regionList();
                case "set_pressed_ad" -> pressAd(q);
                case "get_partner_ads" -> partnerAds();
                case "set_share_app" -> share(q);
                case "get_my_point_obtain_list" -> ledgerPage(q, POINT_IN);
                case "get_my_point_consume_list" -> ledgerPage(q, POINT_OUT);
                case "get_my_gold_obtain_list" -> ledgerPage(q, GOLD_IN);
                case "get_my_gold_consume_list" -> ledgerPage(q, GOLD_OUT);
                case "get_purchase_allowed" -> obj("purchase_allowed", true);
                case "get_pay_items" -> payItems();
                case "confirm_purchase_android" -> confirmPurchase(q);
                case "set_push_token" -> { user(q).token = q.getOrDefault("token", ""); yield obj(); }
                case "set_allow_alarm" -> allowAlarm(q);
                case "set_my_alarm_work" -> alarmWork(q);
                case "get_my_alarm_works" -> alarmWorks(q);
                case "set_volume_score" -> scoreVolume(q);
                case "get_volume_reviews" -> reviewPage(q);
                case "set_volume_review" -> writeReview(q);
                case "set_volume_review_recommend" -> voteReview(q);
                case "get_block_words" -> obj("word", blockWords);
                case "get_genres" -> genreList();
                case "get_work" -> workDetail(q);
                case "get_works_week" -> worksWeek(q);
                case "get_works_finish" -> worksFinishOrSeries(q, true);
                case "get_works_genre" -> worksGenre(q);
                case "get_works_recent" -> worksRecent(q);
                case "get_works_recommend" -> pageWorks(q, recommends.stream().map(works::get).toList());
                case "get_works_score" -> pageWorks(q, byScore(new ArrayList<>(works.values())));
                case "get_works_search" -> worksSearch(q);
                case "get_works_series" -> worksFinishOrSeries(q, false);
                case "get_volume" -> getVolume(q);
                case "get_works_banner" -> banner();
                case "get_works_today" -> todayList(q);
                default -> throw new ApiError(E_SERVER, "Unknown request: " + name);
            };
        } catch (ApiError e) {
            return envelope(e.code, e.getMessage(), obj());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope(E_SERVER, "Server error: " + e.getMessage(), obj());
        }
        return envelope(OK, "OK", payload);
    }

    static String envelope(int code, String message, Map<String, Object> payload) {
        Map<String, Object> root = obj("header", obj("code", code, "message", message));
        root.putAll(payload);
        return json(root);
    }

    String url(String path) { return path.startsWith("http") ? path : base + path; }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    // ---------------------------------------------------------------- parameter helpers
    static String p(Map<String, String> q, String k) { return q.getOrDefault(k, "").trim(); }

    static boolean blank(String s) { return s == null || s.isEmpty() || s.equalsIgnoreCase("null"); }

    static String key(String uid, String site) { return uid + "\u0001" + site; }

    /** The account of uid+site, or null when signed out or unknown. */
    Account find(Map<String, String> q) {
        String uid = p(q, "uid"), site = p(q, "site");
        if (blank(uid)) return null;
        return accounts.get(key(uid, site));
    }

    Account user(Map<String, String> q) {
        Account a = find(q);
        if (a == null) throw new ApiError(E_ACCOUNT, blank(p(q, "uid")) ? "Please sign in first." : "Unknown user. Please sign in again.");
        return a;
    }

    Work work(Map<String, String> q) {
        Work w = works.get(intOr(p(q, "workid"), -1));
        if (w == null) throw new ApiError(E_WORK_NONE, "This work does not exist.");
        return w;
    }

    Volume volume(Map<String, String> q) {
        Work w = work(q);
        Volume v = volumes.get(intOr(p(q, "volumeid"), -1));
        if (v == null || v.work != w) throw new ApiError(E_VOLUME_NONE, "This episode does not exist.");
        return v;
    }

    static int intOr(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    static int pageParam(Map<String, String> q) {
        String s = p(q, "page");
        if (s.isEmpty()) return 1;
        int page = intOr(s, Integer.MIN_VALUE);
        if (page == Integer.MIN_VALUE || page < 0) throw new ApiError(E_PARAM, "Invalid page number.");
        return page;
    }

    static int rowsParam(Map<String, String> q) {
        int rows = intOr(p(q, "rows_per_limit"), ROWS);
        return rows > 0 ? rows : ROWS;
    }

    /** §0.4 paging: echo page, totalpage = ceil(n/rows), 0 when empty; page 0 returns the first slice. */
    static <T> Map<String, Object> paged(Map<String, String> q, List<T> all, String arrayKey,
                                          java.util.function.Function<T, Object> fn) {
        int page = pageParam(q), rows = rowsParam(q);
        int total = all.size(), totalPages = (total + rows - 1) / rows;
        int from = (Math.max(page, 1) - 1) * rows;
        List<Object> out = new ArrayList<>();
        for (int i = from; i < Math.min(total, from + rows); i++) out.add(fn.apply(all.get(i)));
        return obj("page", page, "totalpage", totalPages, arrayKey, out);
    }

    Map<String, Object> counters(Account a) { return obj("level", a.level, "gold", a.gold, "point", a.point); }

    void addPoints(Account a, int qty, String cause) {
        a.point += qty;
        a.ledger(POINT_IN).addFirst(new Row(now(), cause, String.valueOf(qty)));
    }

    // ---------------------------------------------------------------- [01] [07] [09] [15] [28]
    Map<String, Object> launchInfo() {
        List<Object> ev = new ArrayList<>(), ad = new ArrayList<>();
        for (String[] e : events) ev.add(obj("eventid", e[1], "link", url("/ad/" + e[1] + ".html"), "img", url("/img/ad/ev_" + e[1] + ".jpg")));
        for (String[] e : launchAds) ad.add(obj("adid", e[1], "link", url("/ad/" + e[1] + ".html"), "img", url("/img/ad/ad_" + e[1] + ".jpg")));
        return obj("notice", List.of(obj("link", url(noticePath))), "event", ev, "ad", ad,
                "init_page", config.get("init_page"), "show_excat", Boolean.parseBoolean(config.get("show_excat")));
    }

    Map<String, Object> regionList() {
        List<Object> out = new ArrayList<>();
        regions.forEach((id, name) -> out.add(obj("id", Integer.parseInt(id), "name", name)));
        return obj("region", out);
    }

    Map<String, Object> partnerAds() {
        List<Object> out = new ArrayList<>();
        for (Partner pa : partners)
            out.add(obj("adid", pa.adid(), "title", pa.title(), "desc", pa.desc(), "link", url("/ad/" + pa.adid() + ".html"),
                    "img", url("/img/partner/partner_" + pa.adid() + ".png"), "gold", pa.gold(), "point", "0"));
        return obj("ad", out);
    }

    Map<String, Object> payItems() {
        List<Object> out = new ArrayList<>();
        for (Product pr : products)
            out.add(obj("img", url("/img/prod/prod_" + pr.code() + ".png"), "name", pr.name(), "prod_pay_code", pr.code(),
                    "price", pr.price(), "qty", pr.qty()));
        return obj("count", out.size(), "prod", out);
    }

    Map<String, Object> genreList() {
        List<Object> out = new ArrayList<>();
        genres.forEach((id, name) -> out.add(obj("id", id, "name", name)));
        return obj("genre", out);
    }

    // ---------------------------------------------------------------- accounts [03] [05] [06] [20]
    void checkNickname(String nick, Account self) {
        if (nick.isEmpty()) throw new ApiError(E_UNAME, "Please enter a nickname.");
        int len = nick.codePointCount(0, nick.length());
        if (len < 2 || len > 12) throw new ApiError(E_UNAME_SIZE, "A nickname must be 2 to 12 characters long.");
        for (Account a : accounts.values())
            if (a != self && a.nickname.equalsIgnoreCase(nick))
                throw new ApiError(E_UNAME, "This nickname is already taken.");
    }

    Map<String, Object> signin(Map<String, String> q) {
        String uid = p(q, "uid"), site = p(q, "site");
        if (blank(uid) || blank(site)) throw new ApiError(E_PARAM, "Missing uid or site.");
        if (accounts.containsKey(key(uid, site))) throw new ApiError(E_SIGNEDIN, "You are already registered.");
        String nick = p(q, "nickname");
        checkNickname(nick, null);
        Account a = new Account();
        a.uid = uid; a.site = site; a.nickname = nick;
        a.region = regions.keySet().iterator().next();
        accounts.put(key(uid, site), a);
        return obj();
    }

    Map<String, Object> userInfo(Map<String, String> q) {
        Account a = user(q);
        String nick = p(q, "nickname");
        checkNickname(nick, a);
        String birthday = p(q, "birthday");
        if (!birthday.matches("\\d{1,4}-\\d{1,2}-\\d{1,2}")) throw new ApiError(E_PARAM, "Please enter a valid birthday (YYYY-MM-DD).");
        String region = p(q, "region");
        if (!blank(region)) {
            if (!regions.containsKey(region)) throw new ApiError(E_PARAM, "Unknown region.");
            a.region = region;
        }
        a.nickname = nick;
        a.birthday = birthday;
        a.sex = "m".equals(p(q, "sex")) ? "m" : "f";
        a.fulljoin = true;
        if (!a.profileRewarded) {
            a.profileRewarded = true;
            addPoints(a, REWARD_PROFILE, "Profile completed");
        }
        return obj("gold", a.gold, "point", a.point, "level", a.level);
    }

    Map<String, Object> myInfo(Map<String, String> q) {
        Account a = user(q);
        return obj("user", obj("nickname", a.nickname, "gold", a.gold, "point", a.point, "level", a.level,
                "allow_push", a.allowPush, "fulljoin", a.fulljoin, "region_code", a.region,
                "region_name", regions.get(a.region), "birthday", a.birthday, "sex_code", a.sex));
    }

    Map<String, Object> allowAlarm(Map<String, String> q) {
        Account a = user(q);
        String flag = p(q, "flag");
        if (!flag.equals("y") && !flag.equals("n")) throw new ApiError(E_PARAM, "flag must be y or n.");
        a.allowPush = flag.equals("y");
        return obj();
    }

    // ---------------------------------------------------------------- rewards [08] [11]
    Map<String, Object> pressAd(Map<String, String> q) {
        Account a = user(q);
        String adid = p(q, "adid");
        if (!adLabels.containsKey(adid)) throw new ApiError(E_AD_NONE, "This ad does not exist.");
        if (!a.pressed.add(adid)) throw new ApiError(E_AD_USED, "You already got the reward for this ad.");
        addPoints(a, REWARD_AD, "Ad: " + adLabels.get(adid));
        return counters(a);
    }

    Map<String, Object> share(Map<String, String> q) {
        Account a = user(q);
        String day = LocalDate.now().toString();
        if (!day.equals(a.lastShareDay)) {          // one share reward per day
            a.lastShareDay = day;
            addPoints(a, REWARD_SHARE, "Shared the app");
        }
        return counters(a);
    }

    // ---------------------------------------------------------------- ledgers [12] [13] [17] [18]
    Map<String, Object> ledgerPage(Map<String, String> q, String name) {
        Account a = user(q);
        return paged(q, a.ledger(name), "item", r -> obj("dt", r.dt, "cause", r.cause, "qty", r.qty));
    }

    // ---------------------------------------------------------------- purchase [16]
    Map<String, Object> confirmPurchase(Map<String, String> q) {
        Account a = user(q);
        String code = p(q, "prod_pay_code");
        Product pr = products.stream().filter(x -> x.code().equals(code)).findFirst()
                .orElseThrow(() -> new ApiError(E_PAY_NONE, "Unknown product."));
        String order = p(q, "orderid");
        if (blank(order)) throw new ApiError(E_PAY_FAIL, "The purchase could not be validated.");
        if (!orders.add(order)) throw new ApiError(E_PAY_USED, "This order was already confirmed.");
        int qty = Integer.parseInt(pr.qty());
        a.gold += qty;
        a.ledger(GOLD_IN).addFirst(new Row(now(), pr.name(), pr.qty()));
        return counters(a);
    }

    // ---------------------------------------------------------------- alarms [21] [22]
    Map<String, Object> alarmWork(Map<String, String> q) {
        Account a = user(q);
        Work w = work(q);
        switch (p(q, "flag")) {
            case "a" -> {
                if (!a.alarms.contains(w.id)) {
                    if (a.alarms.size() >= ALARM_CAP) throw new ApiError(E_ALARM_COUNT, "You can follow at most " + ALARM_CAP + " works.");
                    a.alarms.add(w.id);
                }
            }
            case "r" -> a.alarms.remove(w.id);
            default -> throw new ApiError(E_PARAM, "flag must be a or r.");
        }
        return obj();
    }

    Map<String, Object> alarmWorks(Map<String, String> q) {
        Account a = user(q);
        List<Work> list = new ArrayList<>();
        for (int wid : a.alarms) list.add(0, works.get(wid));       // newest subscription first
        return paged(q, list, "work", w -> workItem(w, true));
    }

    // ---------------------------------------------------------------- scores and reviews [23]-[27]
    String volumeScore(Volume v) {
        double[] s = volumeScores.get(v.id);
        return String.format(Locale.ROOT, "%.1f", s == null || s[1] == 0 ? 0.0 : s[0] / s[1]);
    }

    Map<String, Object> scoreVolume(Map<String, String> q) {
        Account a = user(q);
        Volume v = volume(q);
        double score;
        try { score = Double.parseDouble(p(q, "score")); } catch (NumberFormatException e) { score = -1; }
        if (!(score >= 0 && score <= 5)) throw new ApiError(E_PARAM, "The score must be between 0 and 5.");
        if (!a.scored.add(v.id)) throw new ApiError(E_VOLUME_SCORE_USED, "You already rated this episode.");
        double[] s = volumeScores.computeIfAbsent(v.id, k -> new double[2]);
        s[0] += score; s[1]++;
        addPoints(a, REWARD_SCORE, "Rated " + v.work.title + " " + v.title);
        Map<String, Object> out = obj("volumescore", volumeScore(v));
        out.putAll(counters(a));
        return out;
    }

    Map<String, Object> reviewItem(Review r) {
        return obj("idx", r.idx, "nickname", r.nickname, "level", r.level, "dt", r.dt, "contents", r.contents,
                "recommend", r.recommend, "notrecommend", r.notRecommend);
    }

    Map<String, Object> reviewPage(Map<String, String> q) {
        Volume v = volume(q);
        List<Review> list = new ArrayList<>();
        for (Review r : reviews) if (r.volumeId == v.id) list.add(0, r);     // newest first
        Map<String, Object> out = obj("total", list.size());
        Map<String, Object> pg = paged(q, list, "review", this::reviewItem);
        List<Object> best = new ArrayList<>();
        if ((int) pg.get("page") == 1)
            list.stream().filter(r -> r.recommend > 0)
                    .sorted(Comparator.comparingInt((Review r) -> -r.recommend).thenComparingInt(r -> -r.idx))
                    .limit(3).forEach(r -> best.add(reviewItem(r)));
        out.put("page", pg.get("page"));
        out.put("totalpage", pg.get("totalpage"));
        out.put("best", best);
        out.put("review", pg.get("review"));
        return out;
    }

    Map<String, Object> writeReview(Map<String, String> q) {
        Account a = user(q);
        Volume v = volume(q);
        String text = q.getOrDefault("contents", "").strip();
        if (text.isEmpty()) throw new ApiError(E_COMMENT_NONE, "Please write something first.");
        if (text.codePointCount(0, text.length()) > REVIEW_MAX)
            throw new ApiError(E_COMMENT_COUNT, "A review can be at most " + REVIEW_MAX + " characters long.");
        String lower = text.toLowerCase(Locale.ROOT);
        for (String w : blockWords)
            if (!w.isEmpty() && lower.contains(w.toLowerCase(Locale.ROOT)))
                throw new ApiError(E_COMMENT_WORD, "Your review contains a blocked word.");
        Review r = new Review();
        r.idx = nextReviewIdx++; r.volumeId = v.id; r.nickname = a.nickname; r.level = a.level;
        r.dt = now(); r.contents = text;
        reviews.add(r);
        return obj();
    }

    Map<String, Object> voteReview(Map<String, String> q) {
        Account a = user(q);
        Volume v = volume(q);
        int idx = intOr(p(q, "idx"), -1);
        Review r = reviews.stream().filter(x -> x.idx == idx && x.volumeId == v.id).findFirst()
                .orElseThrow(() -> new ApiError(E_COMMENT_NONE, "This review does not exist."));
        String flag = p(q, "flag");
        if (!flag.equals("b") && !flag.equals("w")) throw new ApiError(E_PARAM, "flag must be b or w.");
        if (!a.reviewVotes.add(idx)) throw new ApiError(E_COMMENT_RECOMMEND_USED, "You already voted on this review.");
        if (flag.equals("b")) r.recommend++; else r.notRecommend++;
        return obj();
    }

    // ---------------------------------------------------------------- works [30]-[38] [41] [42]
    Map<String, Object> cover(Work w) { return obj("url", url("/img/w/" + w.id + "/cover.jpg"), "type", "jpg"); }

    /** The W object of §0.5; withComplete false gives the assoc form of [30]. */
    Map<String, Object> workItem(Work w, boolean withComplete) {
        Map<String, Object> m = obj("workid", String.valueOf(w.id), "scflag", w.scflag, "tag", 0, "title", w.title,
                "writer", w.writer, "painter", w.painter, "score", w.score, "lastupdate", w.lastupdate,
                "genre", genres.get(String.valueOf(w.genre)), "week", WEEK_NAMES[w.week],
                "volumecount", w.volumes.size(), "newflag", w.flag.contains("n"), "updateflag", w.flag.contains("u"));
        if (withComplete) m.put("complete", w.done() ? "y" : "n");
        m.put("cover", cover(w));
        return m;
    }

    Map<String, Object> pageWorks(Map<String, String> q, List<Work> list) {
        return paged(q, list, "work", w -> workItem(w, true));
    }

    static List<Work> byScore(List<Work> list) {
        list.sort(Comparator.comparingDouble((Work w) -> -Double.parseDouble(w.score)).thenComparingInt(w -> w.id));
        return list;
    }

    static List<Work> byDate(List<Work> list) {
        list.sort(Comparator.comparing((Work w) -> w.lastupdate).reversed().thenComparingInt(w -> w.id));
        return list;
    }

    Map<String, Object> worksWeek(Map<String, String> q) {
        int week = intOr(p(q, "weekid"), -1);
        return pageWorks(q, works.values().stream().filter(w -> !w.done() && w.week == week).toList());
    }

    /** [32] finish (complete works) and [38] series (ongoing works); cat s = catalogue order, r = by score. */
    Map<String, Object> worksFinishOrSeries(Map<String, String> q, boolean finished) {
        String cat = p(q, "cat");
        if (!cat.equals("s") && !cat.equals("r")) throw new ApiError(E_PARAM, "cat must be s or r.");
        List<Work> list = new ArrayList<>(works.values().stream().filter(w -> w.done() == finished).toList());
        return pageWorks(q, cat.equals("r") ? byScore(list) : list);
    }

    Map<String, Object> worksGenre(Map<String, String> q) {
        int genre = intOr(p(q, "genreid"), -1);
        return pageWorks(q, works.values().stream().filter(w -> w.genre == genre).toList());
    }

    /** cat w = new or updated works, c = all works; both newest lastupdate first. */
    Map<String, Object> worksRecent(Map<String, String> q) {
        String cat = p(q, "cat");
        if (!cat.equals("w") && !cat.equals("c")) throw new ApiError(E_PARAM, "cat must be w or c.");
        List<Work> list = new ArrayList<>(works.values().stream()
                .filter(w -> cat.equals("c") || w.flag.contains("n") || w.flag.contains("u")).toList());
        return pageWorks(q, byDate(list));
    }

    Map<String, Object> worksSearch(Map<String, String> q) {
        String key = q.getOrDefault("search", "").strip().toLowerCase(Locale.ROOT);
        List<Work> list = key.isEmpty() ? List.of() : works.values().stream()
                .filter(w -> (w.title + "\n" + w.writer + "\n" + w.painter).toLowerCase(Locale.ROOT).contains(key)).toList();
        return pageWorks(q, list);
    }

    Map<String, Object> banner() {
        List<Object> out = new ArrayList<>();
        for (int wid : banners) {
            Work w = works.get(wid);
            // The client strips every "_adt" and fetches /img/w/<id>/banner.jpg (≠ the list cover name).
            out.add(obj("workid", String.valueOf(w.id), "scflag", w.scflag, "title", w.title,
                    "cover", obj("url", url("/img/w/" + w.id + "/banner_adt.jpg"), "type", "jpg")));
        }
        return obj("work", out);
    }

    Map<String, Object> todayList(Map<String, String> q) {
        String cat = p(q, "catid");
        List<Object> out = new ArrayList<>();
        today.getOrDefault(cat, new TreeMap<>()).forEach((seq, wid) -> {
            Work w = works.get(wid);
            out.add(obj("workid", String.valueOf(w.id), "scflag", w.scflag, "title", w.title, "seq", seq,
                    "catid", cat, "cover", cover(w)));
        });
        return obj("work", out);
    }

    Map<String, Object> workDetail(Map<String, String> q) {
        Work w = work(q);
        Account a = find(q);
        Map<String, Object> m = workItem(w, true);
        m.remove("workid");
        m.remove("scflag");
        m.put("summary", w.summary);
        List<Object> vols = new ArrayList<>();
        for (Volume v : w.volumes)
            vols.add(obj("workid", String.valueOf(w.id), "volumeid", String.valueOf(v.id),
                    "hadview", a != null && a.viewed.contains(v.id) ? "y" : "n", "num", v.num, "score", volumeScore(v),
                    "gold", v.gold, "title", v.title, "pstat", v.pstat, "date", v.date, "newflag", v.isNew,
                    "updateflag", v.isUpdated, "dday_cond_free", v.ddayCond, "dday_free", v.ddayFree,
                    "cover", url("/img/w/" + w.id + "/" + v.id + "/vcover.jpg")));
        m.put("volume", vols);
        List<Object> assoc = new ArrayList<>();
        for (Work o : works.values())
            if (o != w && o.genre == w.genre && assoc.size() < 3) assoc.add(workItem(o, false));
        m.put("assoc", assoc);
        List<Object> ads = new ArrayList<>();
        for (String id : w.urlads) ads.add(obj("adid", id, "link", url("/ad/" + id + ".html")));
        m.put("urladcount", ads.size());
        m.put("urlad", ads);
        return m;
    }

    // ---------------------------------------------------------------- reading [39]
    Map<String, Object> getVolume(Map<String, String> q) {
        Volume v = volume(q);
        Account a = find(q);
        if (v.pstat != 201 && !(a != null && a.viewed.contains(v.id))) {
            if (a == null) throw new ApiError(E_ACCOUNT, "Please sign in to read this episode.");
            String adid = p(q, "adid");
            boolean adUnlocked = false;
            if (v.pstat == 203 && !blank(adid)) {
                if (!v.work.urlads.contains(adid) || !a.pressed.contains(adid))
                    throw new ApiError(E_VOLUME_AD, "The ad for this episode was not watched.");
                adUnlocked = true;
            }
            if (!adUnlocked) {
                if (a.gold < v.gold)
                    throw new ApiError(E_GOLD, "Not enough gold: this episode costs " + v.gold + " gold, you have " + a.gold + ".");
                a.gold -= v.gold;
                a.ledger(GOLD_OUT).addFirst(new Row(now(), v.work.title + " " + v.title, String.valueOf(v.gold)));
            }
        }
        if (a != null) a.viewed.add(v.id);
        List<Object> pages = new ArrayList<>();
        for (int i = 1; i <= v.pages; i++)
            pages.add(obj("url", url(String.format("/img/w/%d/%d/%03d.jpg", v.work.id, v.id, i)), "type", "jpg"));
        String[] ad = vbanners.isEmpty() ? null : vbanners.get(v.id % vbanners.size());
        return obj("ad_id", ad == null ? null : ad[1],
                "ad_action", ad == null ? null : url("/ad/" + ad[1] + ".html"),
                "ad_img", ad == null ? null : url("/img/ad/vb_" + ad[1] + ".jpg"),
                "webview_ad_id", null,
                "webview_ad_address", url("/ad/web1.html"),
                "page", pages,
                "hadvote", a != null && a.scored.contains(v.id) ? "y" : "n",
                "user_gold", a == null ? null : a.gold,
                "user_point", a == null ? null : a.point,
                "user_level", a == null ? null : a.level);
    }
}
