/*
 * An HTTP server on the loopback address answers the app's dealer API from memory. start() loads
 * the catalogue and checks its cross-references before binding, and stop() shuts the server down.
 * handle() serves /img/, /video/ and the download path directly; for every other path it merges
 * the query string and the form or multipart body into one parameter map, which the synchronized
 * api() turns into a {status, message, result} map written out by json(). Login and registration
 * hand out a random hex sessionId through member(), and secured paths accept a call only when
 * sessionId and accountId name the same account. Unknown paths answer 404 and runtime failures
 * answer 500, both still as JSON with status 0.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * STAND-IN for the used-car dealer's API server (http://203.0.113.10:10126 in the app), which
 * cannot be had. It implements the endpoints the app calls (shared/server-api.md) on the JDK
 * alone: com.sun.net.httpserver, a tiny JSON writer, plain string handling for its data file.
 * Every reply is computed from in-memory state (accounts, sessions, captchas, favourites, orders,
 * coupons, feedback, avatars) and the request; the catalogue (brands, car types, cars, home
 * recommendations, banner, advertise image, version, demo member) is read from catalogue.txt
 * beside this file (system property usedcar.catalogue overrides the path). Image paths
 * (/img/...) are served as placeholder PNGs (uploaded avatars as their bytes), /video/<fileId>.mp4
 * as a few bytes. "SMS" captchas are printed to stdout.
 *
 * Standalone: java stubs/server/UsedCarServer.java [port]   (from the project root; 127.0.0.1)
 * Tests: UsedCarServer.start(0), then port(), the state hooks below, and stop().
 */
public final class UsedCarServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String NOTIFY = "/payment/alipay/mobile/notify";
    private static final String[] CAR_KEYS = {"carBrand", "carModel", "gearBox", "boarDate", "roadHaul",
            "carPrice", "carPic", "carColor", "province", "carType", "displaceMent", "disCharge",
            "transferTime", "contact", "address", "fileId"};
    /** The opening "ftyp" box of an MP4 file: enough bytes to stand for a video. */
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    private static final SecureRandom RANDOM = new SecureRandom();

    private record Brand(int id, String initial, String name) {}
    private record CarType(int id, String name) {}
    private record Photo(int id, String url, String description) {}
    private record Car(int id, Map<String, String> f, List<Photo> photos) {
        String get(String key) { return f.get(key); }
    }
    private record Head(String title, String pic, String stitle, String des, List<Integer> body) {}
    private record Captcha(String mobile, String type, String code) {}

    private static final class Account {
        final int id; final String mobile;
        String password, nickName, avatar = "";
        int avatarCount;
        final LinkedHashMap<Integer, LocalDateTime> favourites = new LinkedHashMap<>();
        Account(int id, String mobile, String password, String nickName) {
            this.id = id; this.mobile = mobile; this.password = password; this.nickName = nickName;
        }
    }

    private static final class Order {
        final String id, orderNo, price, brand, model, title, code, createTime; final int accountId;
        String payStatus = "2";
        Coupon coupon;
        Order(String id, String orderNo, int accountId, String price, String brand, String model, String title, String code) {
            this.id = id; this.orderNo = orderNo; this.accountId = accountId; this.price = price; this.brand = brand;
            this.model = model; this.title = title; this.code = code; this.createTime = LocalDateTime.now().format(TIME);
        }
    }

    private static final class Coupon {
        final String id, createTime, title, code; final int accountId;
        int status, orderStatus;
        Coupon(String id, int accountId, String createTime, String title, String code) {
            this.id = id; this.accountId = accountId; this.createTime = createTime; this.title = title; this.code = code;
        }
    }

    // catalogue: read once by load(), then only read
    private final List<Brand> brands = new ArrayList<>();
    private final List<CarType> types = new ArrayList<>();
    private final Map<Integer, Car> cars = new LinkedHashMap<>();
    private final List<Head> heads = new ArrayList<>();
    private String[] banner, version;
    private String advertise;

    // state: guarded by this (every endpoint runs synchronized), except the counters and images
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byMobile = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Captcha> captchas = new HashMap<>();
    private final Map<String, String> lastCode = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Coupon> coupons = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();
    private final Map<String, byte[]> avatarFiles = new ConcurrentHashMap<>();
    private final Map<Integer, byte[]> placeholders = new ConcurrentHashMap<>();
    private final Map<String, Integer> requestCounts = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    private int nextAccount = 1, nextOrder = 1, nextCoupon = 1, nextCaptcha = 1001;

    private HttpServer http;
    private ExecutorService pool;

    private UsedCarServer() {}

    public static UsedCarServer start(int port) throws IOException {
        UsedCarServer s = new UsedCarServer();
        s.load(Path.of(System.getProperty("usedcar.catalogue", "stubs/server/catalogue.txt")));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "usedcar-stub"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        UsedCarServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("UsedCarServer (stand-in) on http://127.0.0.1:" + s.port());
        for (Account a : s.accounts.values()) System.out.println("  demo login " + a.mobile + " / " + a.password);
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    // ---- test hooks
    public synchronized String lastCaptcha(String mobile) { return lastCode.get(mobile); }
    public synchronized int accountId(String mobile) { Account a = byMobile.get(mobile); return a == null ? -1 : a.id; }
    public synchronized String password(String mobile) { Account a = byMobile.get(mobile); return a == null ? null : a.password; }
    public synchronized String nickName(int accountId) { Account a = accounts.get(accountId); return a == null ? null : a.nickName; }
    public synchronized String avatar(int accountId) { Account a = accounts.get(accountId); return a == null ? null : a.avatar; }
    public synchronized byte[] avatarBytes(int accountId) {
        Account a = accounts.get(accountId);
        byte[] b = a == null ? null : avatarFiles.get(a.avatar);
        return b == null ? null : b.clone();
    }
    public synchronized Set<Integer> favourites(int accountId) {
        Account a = accounts.get(accountId);
        return a == null ? Set.of() : new LinkedHashSet<>(a.favourites.keySet());
    }
    public synchronized List<Map<String, String>> orders(int accountId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Order o : orders) if (o.accountId == accountId) {
            Map<String, String> m = new LinkedHashMap<>();
            orderJson(o).forEach((k, v) -> m.put(k, String.valueOf(v)));
            out.add(m);
        }
        return out;
    }
    /** Marks the coupon with this code used (that happens at the dealer; no endpoint does it). */
    public synchronized void useCoupon(String code) { for (Coupon c : coupons) if (c.code.equals(code)) c.status = 1; }
    public synchronized List<String> feedback() { return new ArrayList<>(feedback); }
    public int requests(String path) { return requestCounts.getOrDefault(path, 0); }
    /** The parameters of the latest request to this path (null if none came). */
    public Map<String, String> lastParams(String path) { return lastParams.get(path); }

    // ---- catalogue
    private void load(Path file) throws IOException {
        int n = 0;
        int photoSeq = 1;
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            try {
                switch (f[0]) {
                    case "brand" -> brands.add(new Brand(Integer.parseInt(f[1]), f[2], f[3]));
                    case "type" -> types.add(new CarType(Integer.parseInt(f[1]), f[2]));
                    case "car" -> {
                        if (f.length != CAR_KEYS.length + 2) throw new IllegalArgumentException("car needs " + (CAR_KEYS.length + 1) + " fields");
                        Map<String, String> m = new LinkedHashMap<>();
                        for (int i = 0; i < CAR_KEYS.length; i++) m.put(CAR_KEYS[i], f[i + 2]);
                        Integer.parseInt(m.get("transferTime"));
                        int id = Integer.parseInt(f[1]);
                        cars.put(id, new Car(id, m, new ArrayList<>()));
                    }
                    case "photo" -> Objects.requireNonNull(cars.get(Integer.parseInt(f[1])), "no car " + f[1])
                            .photos().add(new Photo(photoSeq++, f[2], f[3]));
                    case "recommend" -> {
                        List<Integer> body = new ArrayList<>();
                        for (String id : f[5].split(",")) body.add(Integer.parseInt(id.strip()));
                        heads.add(new Head(f[1], f[2], f[3], f[4], body));
                    }
                    case "activepic" -> banner = new String[]{f[1], f[2], f[3]};
                    case "advertise" -> advertise = f[1];
                    case "version" -> version = new String[]{f[1], f[2], f[3], f[4], f[5]};
                    case "member" -> newAccount(f[1], f[2], f[3]);
                    default -> throw new IllegalArgumentException("unknown record " + f[0]);
                }
            } catch (RuntimeException e) {
                throw new IllegalStateException(file + ":" + n + ": " + e, e);
            }
        }
        for (Car c : cars.values()) {
            if (brands.stream().noneMatch(b -> b.name().equals(c.get("carBrand")))) throw new IllegalStateException("car " + c.id() + ": unknown brand");
            if (types.stream().noneMatch(t -> t.name().equals(c.get("carType")))) throw new IllegalStateException("car " + c.id() + ": unknown type");
        }
        for (Head h : heads) for (int id : h.body()) if (!cars.containsKey(id)) throw new IllegalStateException("recommend: no car " + id);
        if (banner == null || version == null || advertise == null) throw new IllegalStateException(file + ": activepic, advertise and version are required");
    }

    private Account newAccount(String mobile, String password, String nickName) {
        Account a = new Account(nextAccount++, mobile, password, nickName);
        accounts.put(a.id, a);
        byMobile.put(mobile, a);
        return a;
    }

    // ---- HTTP
    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            requestCounts.merge(path, 1, Integer::sum);
            String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1:" + port());
            if (path.startsWith("/img/")) {
                byte[] stored = avatarFiles.get(path);
                byte[] png = stored != null ? stored : placeholders.computeIfAbsent(path.hashCode() & 0xff, UsedCarServer::placeholder);
                send(ex, 200, stored != null ? imageType(stored) : "image/png", png);
            } else if (path.startsWith("/video/")) {
                String fileId = path.substring(7).replaceFirst("\\.mp4$", "");
                boolean known = path.endsWith(".mp4") && carByFile(fileId) != null;
                send(ex, known ? 200 : 404, known ? "video/mp4" : "text/plain", known ? MP4 : "no such video".getBytes());
            } else if (path.startsWith("/download/") && path.equals(version[2])) {
                // The body is one short text line sent under the Android package type, not an
                // installable APK, so an app that downloads the update receives a file the package
                // installer cannot open.
                send(ex, 200, "application/vnd.android.package-archive", ("PK stand-in apk " + version[1]).getBytes());
            } else {
                Map<String, String> p = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), p);
                byte[] body = ex.getRequestBody().readAllBytes();
                String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
                if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) multipart(body, boundary(ct), p, files);
                else form(new String(body, StandardCharsets.UTF_8), p);
                lastParams.put(path, p);
                Map<String, Object> reply = api(path, p, files, host);
                int code = reply == null ? 404 : 200;
                if (reply == null) reply = reply(0, "没有这个接口: " + path, "");
                send(ex, code, "application/json;charset=UTF-8", json(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8", json(reply(0, "服务器错误: " + e, "")).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** Answers one API call; null when there is no such endpoint. */
    private synchronized Map<String, Object> api(String path, Map<String, String> p, Map<String, byte[]> files, String host) {
        Account me = null;
        if (!path.startsWith("/unsecured/") && !path.equals(NOTIFY)) {
            me = session(p);
            if (me == null && SECURED.contains(path)) return reply(0, "登录已失效，请重新登录", "");
        }
        switch (path) {
            case "/unsecured/common/get/advertise": return ok(advertise);
            case "/unsecured/common/get/activepic": return ok(obj("title", banner[0], "active", banner[1], "detail", banner[2]));
            case "/unsecured/home/recommend/all": {
                List<Object> out = new ArrayList<>();
                for (Head h : page(heads, p.get("startPage"), p.get("pageSize"))) {
                    List<Object> body = new ArrayList<>();
                    for (int id : h.body()) {
                        Car c = cars.get(id);
                        body.add(obj("id", id, "title", c.get("carBrand") + c.get("carModel"), "pic", c.get("carPic")));
                    }
                    out.add(obj("head", obj("title", h.title(), "pic", h.pic(), "stitle", h.stitle(), "des", h.des()), "body", body));
                }
                return ok(out);
            }
            case "/unsecured/discover/vehicle/brandortype": {
                String type = p.getOrDefault("type", "");
                List<Object> out = new ArrayList<>();
                if (type.equals("1")) for (Brand b : brands) out.add(obj("id", b.id(), "initial", b.initial(), "name", b.name(), "logoUrl", "/img/brand/" + b.id() + ".png"));
                else if (type.equals("2")) for (CarType t : types) out.add(obj("id", t.id(), "name", t.name(), "logoUrl", "/img/type/" + t.id() + ".png"));
                else return reply(0, "type 应为 1(品牌) 或 2(车型)", "");
                return ok(out);
            }
            case "/unsecured/discover/vehicle/list": {
                String kw = p.getOrDefault("keyWord", "").strip().toLowerCase(Locale.ROOT);
                String type = p.getOrDefault("carType", ""), brand = p.getOrDefault("queryStr", "");
                Account viewer = session(p);
                List<Object> out = new ArrayList<>();
                List<Car> hits = cars.values().stream()
                        .filter(c -> kw.isEmpty() || c.get("carBrand").toLowerCase(Locale.ROOT).contains(kw)
                                || c.get("carModel").toLowerCase(Locale.ROOT).contains(kw))
                        .filter(c -> type.isEmpty() || type.equals(c.get("carType")))
                        .filter(c -> brand.isEmpty() || brand.equals(c.get("carBrand"))).toList();
                for (Car c : page(hits, p.get("pageStart"), p.get("pageSize")))
                    out.add(carJson(c, host, viewer != null && viewer.favourites.containsKey(c.id()), false));
                return ok(out);
            }
            case "/unsecured/discover/car/info/details": {
                Car c = cars.get(intOr(p.get("carId"), -1));
                if (c == null) return reply(0, "车辆不存在", "");
                Account viewer = accounts.get(intOr(p.get("tAccountId"), -1));
                return ok(carJson(c, host, viewer != null && viewer.favourites.containsKey(c.id()), true));
            }
            case "/unsecured/get/car/videourl": {
                String fileId = p.getOrDefault("fileId", "");
                if (carByFile(fileId) == null) return reply(0, "视频不存在", "");
                return ok(videoUrl(host, fileId));
            }
            case "/unsecured/common/captcha/get": case "/common/captcha/get": {
                String mobile = p.getOrDefault("mobile", ""), type = p.getOrDefault("type", "");
                if (!mobile.matches("\\d{11}")) return reply(0, "请输入11位手机号", "");
                if (!(type.equals("1") || type.equals("2") || (type.equals("6") && me != null)))
                    return reply(0, "验证码类型无效: " + type, "");
                String code = String.format("%06d", RANDOM.nextInt(1_000_000)), id = String.valueOf(nextCaptcha++);
                captchas.put(id, new Captcha(mobile, type, code));
                lastCode.put(mobile, code);
                System.out.println("SMS to " + mobile + ": " + code);
                return reply(1, "验证码已发送", id);
            }
            case "/unsecured/account/new": {
                String mobile = p.getOrDefault("mobile", ""), pw = p.getOrDefault("password", "");
                if (!mobile.matches("\\d{11}")) return reply(0, "请输入11位手机号", "");
                if (byMobile.containsKey(mobile)) return reply(0, "该手机号已注册", "");
                if (!captchaOk(p, mobile, "1")) return reply(0, "验证码错误", "");
                if (pw.isEmpty()) return reply(0, "密码不能为空", "");
                if (!pw.equals(p.get("confirmPassword"))) return reply(0, "两次输入的密码不一致", "");
                captchas.remove(p.get("authCodeId"));
                Account a = newAccount(mobile, pw, "车友" + mobile.substring(7));
                return reply(1, "注册成功", member(a));
            }
            case "/unsecured/login": {
                Account a = byMobile.get(p.getOrDefault("loginName", ""));
                if (a == null || !a.password.equals(p.get("password"))) return reply(0, "手机号或密码错误", "");
                return reply(1, "登录成功", member(a));
            }
            case "/unsecured/account/pwd/update": case "/account/pwd/update": {
                boolean secured = me != null;
                String mobile = p.getOrDefault("mobile", ""), pw = p.getOrDefault("password", "");
                Account a = byMobile.get(mobile);
                if (a == null) return reply(0, "该手机号未注册", "");
                if (secured && a != me) return reply(0, "手机号与当前账号不符", "");
                if (secured && !a.password.equals(p.get("sourcePwd"))) return reply(0, "原密码错误", "");
                if (!captchaOk(p, mobile, secured ? "6" : "2")) return reply(0, "验证码错误", "");
                if (pw.isEmpty()) return reply(0, "新密码不能为空", "");
                captchas.remove(p.get("authCodeId"));
                a.password = pw;
                return reply(1, "密码修改成功", "");
            }
            case "/member/feed/back": {
                String content = p.getOrDefault("content", "").strip();
                if (content.isEmpty()) return reply(0, "反馈内容不能为空", "");
                feedback.add(content);
                return reply(1, "感谢您的反馈", "");
            }
            case "/set/nickname": {
                String nick = p.getOrDefault("nickName", "").strip();
                if (nick.isEmpty()) return reply(0, "昵称不能为空", "");
                me.nickName = nick;
                return reply(1, "修改成功", nick);
            }
            case "/set/icon": {
                byte[] icon = files.get("icon");
                if (icon == null || icon.length == 0) return reply(0, "没有收到头像图片(icon)", "");
                avatarFiles.remove(me.avatar);
                me.avatar = "/img/avatar/" + me.id + "-" + (++me.avatarCount) + ".png";
                avatarFiles.put(me.avatar, icon);
                return reply(1, "头像已更新", me.avatar);
            }
            case "/unsecured/common/version/query": {
                if (!p.getOrDefault("type", "1").equals("1")) return reply(0, "没有该类型的版本信息", "");
                String url = version[2].startsWith("/") ? "http://" + host + version[2] : version[2];
                return ok(obj("name", version[0], "version", version[1], "url", url, "isUpdate", version[3], "detail", version[4]));
            }
            case "/discover/car/favorite/query": {
                Account a = target(me, p);
                if (a == null) return reply(0, "只能查看自己的收藏", "");
                List<Map.Entry<Integer, LocalDateTime>> favs = new ArrayList<>(a.favourites.entrySet());
                Collections.reverse(favs);
                List<Object> out = new ArrayList<>();
                for (Map.Entry<Integer, LocalDateTime> e : page(favs, p.get("startPage"), p.get("pageSize"))) {
                    Car c = cars.get(e.getKey());
                    out.add(obj("vehicleId", String.valueOf(c.id()), "carVideoId", c.get("fileId"), "fileName", c.get("fileId") + ".mp4",
                            "videoMp4Url", videoUrl(host, c.get("fileId")), "videoM3u8Url", "", "carPic", c.get("carPic"),
                            "createTime", e.getValue().format(TIME), "vehicleFrameNo", String.format("LUC%014d", c.id()),
                            "carBrand", c.get("carBrand"), "carModel", c.get("carModel"), "boarDate", c.get("boarDate"),
                            "roadHaul", c.get("roadHaul"), "carPrice", tenThousands(c.get("carPrice")),
                            "putDays", String.valueOf(Duration.between(e.getValue(), LocalDateTime.now()).toDays()),
                            "warningFlg", "0", "totalAmount", c.get("carPrice"), "carType", c.get("carType"),
                            "gearBox", c.get("gearBox"), "queryStr", c.get("carBrand"),
                            "pageSize", p.getOrDefault("pageSize", ""), "pageStart", p.getOrDefault("startPage", "")));
                }
                return ok(out);
            }
            case "/discover/car/favorite/add": {
                Account a = target(me, p);
                if (a == null) return reply(0, "只能修改自己的收藏", "");
                Car c = cars.get(intOr(p.get("carId"), -1));
                if (c == null) return reply(0, "车辆不存在", "");
                String flag = p.getOrDefault("flag", "");
                if (flag.equals("true")) { a.favourites.putIfAbsent(c.id(), LocalDateTime.now()); return reply(1, "收藏成功", ""); }
                if (flag.equals("false")) { a.favourites.remove(c.id()); return reply(1, "已取消收藏", ""); }
                return reply(0, "flag 应为 true 或 false", "");
            }
            case "/order/add": {
                Car c = cars.get(intOr(p.get("id"), -1));
                if (c == null) return reply(0, "车辆不存在", "");
                Order o = newOrder(me, c.get("carPrice"), c.get("carBrand"), c.get("carModel"), c.get("carBrand") + c.get("carModel"), "");
                return reply(1, "预定成功", orderJson(o));
            }
            case "/order/coupon/add": {
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 8; i++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
                Order o = newOrder(me, "99", "", "", "购车优惠券", code.toString());
                o.coupon = new Coupon(String.valueOf(nextCoupon++), me.id, o.createTime, o.title, o.code);
                coupons.add(o.coupon);
                return reply(1, "订单已生成", orderJson(o));
            }
            case "/order/list": case "/order/coupon/list": {
                boolean wantCoupons = path.equals("/order/coupon/list");
                List<Object> mine = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    Order o = orders.get(i);
                    if (o.accountId == me.id && (o.coupon != null) == wantCoupons) mine.add(orderJson(o));
                }
                return ok(page(mine, p.get("startPage"), p.get("pageSize")));
            }
            case "/coupon/list/query": {
                List<Object> mine = new ArrayList<>();
                for (int i = coupons.size() - 1; i >= 0; i--) {
                    Coupon c = coupons.get(i);
                    if (c.accountId == me.id) mine.add(obj("id", c.id, "status", c.status, "orderStatus", c.orderStatus,
                            "createTime", c.createTime, "title", c.title, "code", c.code));
                }
                return ok(page(mine, p.get("pageStart"), p.get("pageSize")));
            }
            case "/order/cancel": {
                String id = p.getOrDefault("id", "");
                final int acc = me.id;
                Order o = orders.stream().filter(x -> x.id.equals(id) && x.accountId == acc).findFirst().orElse(null);
                if (o == null) return reply(0, "订单不存在", "");
                if (!o.payStatus.equals("1")) return reply(0, "只有已支付的订单可以取消", "");
                o.payStatus = "3";
                if (o.coupon != null) coupons.remove(o.coupon);
                // No money is refunded here, whatever the message tells the app: cancelling only
                // sets payStatus to "3" and removes the order's coupon from the coupon list.
                return reply(1, "订单已取消，款项将原路退回", "");
            }
            // Orders leave the unpaid state "2" only through a post to this path with
            // TRADE_SUCCESS or TRADE_FINISHED. The stub PayTask talks to no server and takes no
            // money, so a test has to post this notification itself before an order counts as
            // paid.
            case NOTIFY: {
                String no = p.getOrDefault("out_trade_no", ""), status = p.getOrDefault("trade_status", "");
                Order o = orders.stream().filter(x -> x.orderNo.equals(no)).findFirst().orElse(null);
                if (o == null) return reply(0, "订单不存在: " + no, "");
                if (!status.equals("TRADE_SUCCESS") && !status.equals("TRADE_FINISHED"))
                    return reply(0, "交易状态 " + status + "，订单未变", "");
                if (o.payStatus.equals("1")) return reply(1, "订单已支付", o.orderNo);
                if (!o.payStatus.equals("2")) return reply(0, "订单不在待支付状态", "");
                o.payStatus = "1";
                if (o.coupon != null) o.coupon.orderStatus = 1;
                return reply(1, "支付成功", o.orderNo);
            }
            default: return null;
        }
    }

    private static final Set<String> SECURED = Set.of("/common/captcha/get", "/account/pwd/update", "/member/feed/back", "/set/nickname", "/set/icon",
                "/discover/car/favorite/query", "/discover/car/favorite/add", "/order/add", "/order/coupon/add", "/order/list",
                "/order/coupon/list", "/coupon/list/query", "/order/cancel");

    private Account session(Map<String, String> p) {
        Integer id = sessions.get(p.getOrDefault("sessionId", ""));
        return id != null && id == intOr(p.get("accountId"), -1) ? accounts.get(id) : null;
    }

    /** The account named by tAccountId (default: the caller's), or null when it is another one. */
    private static Account target(Account me, Map<String, String> p) {
        String t = p.getOrDefault("tAccountId", "");
        return t.isEmpty() || intOr(t, -1) == me.id ? me : null;
    }

    private boolean captchaOk(Map<String, String> p, String mobile, String type) {
        Captcha c = captchas.get(p.getOrDefault("authCodeId", ""));
        return c != null && c.mobile().equals(mobile) && c.type().equals(type) && c.code().equals(p.get("authCode"));
    }

    private Map<String, Object> member(Account a) {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        String sid = HexFormat.of().formatHex(b);
        sessions.put(sid, a.id);
        return obj("accountId", a.id, "sessionId", sid, "avatar", a.avatar, "nickName", a.nickName);
    }

    private Order newOrder(Account me, String price, String brand, String model, String title, String code) {
        String id = String.valueOf(nextOrder++);
        String no = "UC" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", nextOrder - 1);
        Order o = new Order(id, no, me.id, price, brand, model, title, code);
        orders.add(o);
        return o;
    }

    private static Map<String, Object> orderJson(Order o) {
        return obj("id", o.id, "orderNo", o.orderNo, "price", o.price, "brand", o.brand, "model", o.model,
                "payStatus", o.payStatus, "createTime", o.createTime, "title", o.title, "code", o.code);
    }

    private Map<String, Object> carJson(Car c, String host, boolean favourite, boolean details) {
        Map<String, Object> m = obj("vehicleId", c.id());
        c.f().forEach((k, v) -> m.put(details && k.equals("boarDate") ? "boardDate" : k, v));
        m.put("transferTime", Integer.parseInt(c.get("transferTime")));
        m.put("videoMp4Url", videoUrl(host, c.get("fileId")));
        m.put("picUrl", c.get("carPic"));
        m.put("whetherFavorite", favourite ? "1" : "0");
        if (details) {
            List<Object> more = new ArrayList<>();
            for (Photo ph : c.photos()) more.add(obj("id", ph.id(), "createTime", "", "imageUrl", ph.url(), "description", ph.description()));
            m.put("result2", more);
        }
        return m;
    }

    private Car carByFile(String fileId) {
        return cars.values().stream().filter(c -> c.get("fileId").equals(fileId)).findFirst().orElse(null);
    }

    /** The favourites list reads carPrice in 万 (ten thousand yuan): 92000 → "9.2". */
    private static String tenThousands(String yuan) {
        return new java.math.BigDecimal(yuan).movePointLeft(4).stripTrailingZeros().toPlainString();
    }

    private static String videoUrl(String host, String fileId) { return "http://" + host + "/video/" + fileId + ".mp4"; }

    private static <T> List<T> page(List<T> all, String pageNo, String pageSize) {
        int page = Math.max(1, intOr(pageNo, 1)), size = intOr(pageSize, 10);
        if (size <= 0) size = 10;
        long from = (long) (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    private static int intOr(String s, int dflt) {
        try { return s == null ? dflt : Integer.parseInt(s.strip()); } catch (NumberFormatException e) { return dflt; }
    }

    // ---- request parsing
    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("(?i)boundary=(\"([^\"]*)\"|[^;\\s]+)").matcher(contentType);
        if (!m.find()) throw new IllegalArgumentException("multipart without boundary");
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    /** Splits a multipart/form-data body: parts with a filename go to files, the others to params. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, blank, start), next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(head);
            Matcher fileName = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (fileName.find()) files.put(name.group(1), data);
                else params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- images
    private static byte[] placeholder(int hue) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(hue / 255f, 0.35f, 0.85f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return out.toByteArray();
    }

    private static String imageType(byte[] b) {
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        return "image/png";
    }

    // ---- JSON
    private static Map<String, Object> reply(int status, String message, Object result) {
        return obj("status", status, "message", message, "result", result);
    }

    private static Map<String, Object> ok(Object result) { return reply(1, "成功", result); }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) sb.append("null");
        else if (o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            boolean first = true;
            for (Object x : c) { if (!first) sb.append(','); first = false; write(sb, x); }
            sb.append(']');
        } else {
            sb.append('"');
            for (char ch : o.toString().toCharArray()) {
                switch (ch) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> { if (ch < 0x20 || ch == 0x2028 || ch == 0x2029) sb.append(String.format("\\u%04x", (int) ch)); else sb.append(ch); }
                }
            }
            sb.append('"');
        }
    }
}
