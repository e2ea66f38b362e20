// Stand-in for the app's member API server v3 at service.example (/member/api/rest/v3/<api>), which cannot be had.
// JDK HttpServer + Gson; state in memory, seeded from a JSON data file (stubs/server/seed.json).
// Serves the POST apis the app calls: getCode and login, memberInfo and the member's updates, payments, coupons,
// favourite and near drivers, ratings, orders, feedback, notices, activities and appInfo; the H5 pages of the
// WebView screens; and a placeholder image under /img/.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class MemberApiServer {
    static final String PREFIX = "/member/api/rest/v3/";
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final Pattern REL_TIME = Pattern.compile("@(-?\\d+) (\\d\\d):(\\d\\d)");
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAIAAADYYG7QAAAAOklEQVR42u3OMQ0AAAgDsPnXxs2NFFwQjiYV0FTPKxESEhISEhISEhISEhISEhISEhISEhISEhISurMSbpNL5mZleAAAAABJRU5ErkJggg==");
    static final String BACK = "<p><a href=\"javascript:window.android.back()\">返回</a></p>";
    static final String MEMBER = "memberId memberName memberAccount memberGender memberType memberCarId memberHead memberEcn memberEcp memberCoupon memberBalance memberUsual memberCompanyId memberCanSign";
    static final String DRIVER = "driverId driverName driverUserName driverHead driverLat driverLng driverStar driverTimes driverJialing driverStatus";
    static final String CURRENT = "orderId orderNumber clientId clientName clientPhone driverPhone orderBookAddress orderBookTime orderDriverArrived orderDriverAccept orderDriverAccount orderDriverId orderDriverLat orderDriverLng orderDriverName orderDriverTimes orderDriverJialing orderDriverStar orderDriverHead orderBookLat orderBookLng status";
    static final String INFO = "orderId orderStatus orderNumber orderDriverName orderDriverAccount orderDriverPhone orderDriverHead orderDriverLat orderDriverLng orderBookAddress orderBookTime orderDriverAccept orderDriverArrived";
    static final String ORDER = "orderId orderNumber orderDriverLat orderDriverLng orderBookAddress orderTargetAddress orderDriverId orderDriverName orderDriverHead orderDriverJialing orderDriverTimes orderDriverPhone orderTotalCost orderDriverStar orderDriverAccept orderBookTime orderDriverArrived orderIsRate";
    static final String ORDER_DRIVER = "orderDriverName:driverName orderDriverAccount:driverUserName orderDriverPhone:driverPhone driverPhone:driverPhone orderDriverHead:driverHead orderDriverLat:driverLat orderDriverLng:driverLng orderDriverStar:driverStar orderDriverTimes:driverTimes orderDriverJialing:driverJialing";
    static final String RATE = "id orderId orderNumber memberId driverId memberName memberPhone title content driverName starLevel created updated";

    private final HttpServer http;
    private final JsonObject db;
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, String> issuedCodes = new HashMap<>();
    private final Random random = new Random();

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private MemberApiServer(int port, Path dataFile) throws IOException {
        db = resolveTimes(JsonParser.parseString(Files.readString(dataFile, UTF_8))).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PREFIX, this::handle);
        http.createContext("/img/", this::image);
        http.start();
    }

    public static MemberApiServer start(int port, Path dataFile) {
        try {
            return new MemberApiServer(port, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String lastCode(String phone) {
        return issuedCodes.get(phone);
    }

    public static void main(String[] args) {
        MemberApiServer server = start(Integer.getInteger("daijia.port", 8080),
                Path.of(System.getProperty("daijia.data", "stubs/server/seed.json")));
        System.out.println("Member API stand-in serving http://127.0.0.1:" + server.getPort() + PREFIX);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PREFIX.length());
        boolean get = "GET".equals(ex.getRequestMethod());
        int status = 200;
        String body;
        try {
            Map<String, String> p = get ? Map.of() : params(ex);
            synchronized (this) {
                body = get ? page(path) : GSON.toJson(answer(0, "ok", call(path, p)));
            }
        } catch (ApiError e) {
            status = e.code == -404 ? 404 : 200;
            body = get ? html("出错了", "<p>" + esc(e.getMessage()) + "</p>", false) : GSON.toJson(answer(e.code, e.getMessage(), null));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = GSON.toJson(answer(-500, "服务器内部错误: " + e, null));
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        byte[] bytes = body.replace("{base}", "http://" + (host != null ? host : "127.0.0.1:" + getPort())).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", (get ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void image(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, PNG.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(PNG);
        }
    }

    static JsonObject answer(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (code == 0) o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String raw = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        Map<String, String> p = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/form-data") && b.find()) {
            for (String part : raw.split(Pattern.quote("--" + b.group(1)))) {
                int sep = part.indexOf("\r\n\r\n");
                if (sep < 0) continue;
                String head = part.substring(0, sep), value = part.substring(sep + 4);
                Matcher n = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head);
                if (!n.find() || head.contains("filename=")) continue;
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                p.put(n.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
            }
        } else {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
        return p;
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonElement call(String api, Map<String, String> p) {
        String appKey = p.get("appKey"), timestamp = p.get("timestamp");
        if (appKey == null || timestamp == null || !md5(appKey + timestamp).equals(p.get("token")))
            throw new ApiError(-1, "签名错误，请求被拒绝");
        long now = System.currentTimeMillis();
        switch (api) {
            case "getCode": {
                String phone = req(p, "phone");
                if (!phone.matches("1\\d{10}")) throw new ApiError(-2, "手机号格式不正确");
                String code = String.format("%04d", random.nextInt(10000));
                pendingCodes.put(phone, code);
                issuedCodes.put(phone, code);
                System.out.println("SMS to " + phone + ": code " + code);
                return null;
            }
            case "login": {
                String phone = req(p, "phone");
                if (!req(p, "code").equals(pendingCodes.get(phone))) throw new ApiError(-8, "验证码错误");
                pendingCodes.remove(phone);
                JsonObject m = all("members").filter(o -> phone.equals(str(o, "memberAccount"))).findFirst().orElse(null);
                if (m == null) {
                    m = new JsonObject();
                    m.addProperty("memberId", nextId("members", "memberId"));
                    m.addProperty("memberAccount", phone);
                    m.addProperty("memberType", "个人用户");
                    m.addProperty("memberBalance", "0.00");
                    m.addProperty("memberCanSign", false);
                    db.getAsJsonArray("members").add(m);
                }
                return memberView(m);
            }
            case "memberInfo":
                return memberView(member(p));
            case "updateNameGender": {
                JsonObject m = member(p);
                String name = req(p, "name"), gender = req(p, "gender");
                if (!gender.equals("先生") && !gender.equals("女士")) throw new ApiError(-2, "称谓只能是先生或女士");
                m.addProperty("memberName", name);
                m.addProperty("memberGender", gender);
                return null;
            }
            case "updateCarNumber":
                member(p).addProperty("memberCarId", req(p, "carNumber"));
                return null;
            case "updateUsuallyAddress": {
                JsonObject m = member(p);
                String address = req(p, "address");
                m.addProperty("memberUsualLat", num(p, "addressLat"));
                m.addProperty("memberUsualLng", num(p, "addressLng"));
                m.addProperty("memberUsual", address);
                return null;
            }
            case "pagePaymentsByMember": {
                String phone = str(member(p), "memberAccount");
                return page(all("payments").filter(o -> phone.equals(str(o, "phone")))
                        .sorted(Comparator.comparingLong((JsonObject o) -> o.get("recordCreated").getAsLong()).reversed())
                        .map(o -> pick(o, "recordId recirdOrderNo recordCreated recordMemo recordBalance recordPayType recordMoney recordType recordFollowNo", false)), p);
            }
            case "queryCoupons": {
                String phone = str(member(p), "memberAccount");
                return page(all("coupons").filter(o -> phone.equals(str(o, "phone")))
                        .map(o -> {
                            JsonObject v = pick(o, "couponTitle couponCode couponMoney startTime endTime", false);
                            v.addProperty("couponStatus", couponStatus(o, now));
                            return v;
                        })
                        .sorted(Comparator.comparingInt((JsonObject o) -> o.get("couponStatus").getAsInt())
                                .thenComparing(o -> -o.get("endTime").getAsLong())), p);
            }
            case "couponBind": {
                String phone = str(member(p), "memberAccount"), code = req(p, "code"), key = req(p, "codeKey");
                JsonObject c = all("coupons").filter(o -> code.equalsIgnoreCase(str(o, "couponCode")) && key.equals(str(o, "codeKey")))
                        .findFirst().orElseThrow(() -> new ApiError(-5, "优惠券号或密码错误"));
                if (str(c, "phone") != null) throw new ApiError(-6, "该优惠券已被绑定");
                if (c.get("endTime").getAsLong() < now) throw new ApiError(-7, "该优惠券已过期");
                c.addProperty("phone", phone);
                c.addProperty("couponStatus", 1);
                return null;
            }
            case "getUsuallyDriver": {
                JsonObject m = member(p);
                double lat = num(p, "latitude"), lng = num(p, "longitude");
                JsonArray out = new JsonArray();
                favourites(str(m, "memberAccount")).forEach(id -> out.add(driverView(driver(id.getAsLong()), lat, lng)));
                return out;
            }
            case "addUsuallyDriver": {
                JsonArray fav = favourites(str(member(p), "memberAccount"));
                long id = driver(lid(p, "driverId")).get("driverId").getAsLong();
                if (fav.asList().stream().anyMatch(e -> e.getAsLong() == id)) throw new ApiError(-17, "该司机已在常用司机列表中");
                fav.add(id);
                return null;
            }
            case "deleteUsuallyDriver": {
                JsonArray fav = favourites(str(member(p), "memberAccount"));
                long id = lid(p, "driverId");
                if (!fav.asList().removeIf(e -> e.getAsLong() == id)) throw new ApiError(-4, "该司机不在常用司机列表中");
                return null;
            }
            case "nearDrivers": {
                double lat = num(p, "latitude"), lng = num(p, "longitude");
                JsonArray out = new JsonArray();
                all("drivers").map(d -> driverView(d, lat, lng))
                        .sorted(Comparator.comparingDouble(d -> d.get("driverMeter").getAsDouble())).forEach(out::add);
                return out;
            }
            case "pageRateByDriver": {
                long id = driver(lid(p, "driverId")).get("driverId").getAsLong();
                return page(all("rates").filter(o -> o.get("driverId").getAsLong() == id)
                        .sorted(Comparator.comparingLong((JsonObject o) -> o.get("created").getAsLong()).reversed())
                        .map(o -> pick(o, RATE, false)), p);
            }
            case "customerOrder": {
                JsonObject m = member(p);
                double lat = num(p, "latitude"), lng = num(p, "longitude");
                long id = nextId("orders", "orderId");
                JsonObject o = new JsonObject();
                o.addProperty("orderId", id);
                o.addProperty("orderNumber", String.format("DJ%08d", id));
                o.addProperty("phone", str(m, "memberAccount"));
                String driverId = p.get("driverId");
                if (driverId != null && driverId.matches("\\d+")) o.addProperty("orderDriverId", driver(Long.parseLong(driverId)).get("driverId").getAsLong());
                o.addProperty("status", 0);
                o.addProperty("orderIsRate", false);
                o.addProperty("orderBookAddress", String.format(Locale.ROOT, "北纬%.4f 东经%.4f附近", lat, lng));
                o.addProperty("orderBookLat", lat);
                o.addProperty("orderBookLng", lng);
                o.addProperty("orderBookTime", now);
                db.getAsJsonArray("orders").add(o);
                return pick(o, "orderId orderNumber", true);
            }
            case "todayOrder": {
                String phone = str(member(p), "memberAccount");
                JsonArray out = new JsonArray();
                all("orders").filter(o -> phone.equals(str(o, "phone")) && isCurrent(o))
                        .sorted(Comparator.comparingLong((JsonObject o) -> o.get("orderBookTime").getAsLong()).reversed())
                        .forEach(o -> out.add(pick(orderView(o), CURRENT, false)));
                return out;
            }
            case "orderInfo":
                return pick(orderView(order(lid(p, "orderId"))), INFO, true);
            case "customerCancel": {
                JsonObject o = order(lid(p, "orderId"));
                if (o.get("status").getAsInt() > 2) throw new ApiError(-11, "订单已结束，不能取消");
                o.addProperty("status", 5);
                o.addProperty("cancelReason", p.get("content"));
                return null;
            }
            case "historyOrder": {
                String phone = str(member(p), "memberAccount");
                return page(all("orders").filter(o -> phone.equals(str(o, "phone")) && !isCurrent(o))
                        .sorted(Comparator.comparingLong((JsonObject o) -> o.get("orderBookTime").getAsLong()).reversed())
                        .map(o -> pick(orderView(o), ORDER, true)), p);
            }
            case "rate": {
                JsonObject m = member(p), o = order(lid(p, "orderId"));
                if (!str(m, "memberAccount").equals(str(o, "phone"))) throw new ApiError(-4, "订单不存在");
                if (o.get("orderIsRate").getAsBoolean()) throw new ApiError(-15, "该订单已评价");
                if (str(o, "orderDriverId") == null || o.get("status").getAsInt() == 4 || o.get("status").getAsInt() == 5)
                    throw new ApiError(-16, "该订单没有完成的代驾服务，不能评价");
                double star = num(p, "starLevel");
                if (star < 1 || star > 5) throw new ApiError(-2, "评分应在1到5星之间");
                JsonObject d = driver(o.get("orderDriverId").getAsLong()), r = new JsonObject();
                r.addProperty("id", nextId("rates", "id"));
                r.add("orderId", o.get("orderId"));
                r.add("orderNumber", o.get("orderNumber"));
                r.add("memberId", m.get("memberId"));
                r.add("driverId", d.get("driverId"));
                r.add("memberName", m.get("memberName"));
                r.add("memberPhone", m.get("memberAccount"));
                r.addProperty("title", star >= 4 ? "好评" : star >= 3 ? "中评" : "差评");
                r.addProperty("content", p.getOrDefault("content", ""));
                r.add("driverName", d.get("driverName"));
                r.addProperty("starLevel", star);
                r.addProperty("created", now);
                r.addProperty("updated", now);
                db.getAsJsonArray("rates").add(r);
                o.addProperty("orderIsRate", true);
                return null;
            }
            case "feedback": {
                JsonObject f = new JsonObject();
                f.add("phone", member(p).get("memberAccount"));
                f.addProperty("content", req(p, "content"));
                f.addProperty("created", now);
                db.getAsJsonArray("feedbacks").add(f);
                System.out.println("Feedback from " + str(f, "phone") + ": " + str(f, "content"));
                return null;
            }
            case "pageNotice": {
                long id = lid(p, "memberId");
                if (all("members").noneMatch(o -> o.get("memberId").getAsLong() == id)) throw new ApiError(-3, "会员不存在");
                return page(all("notices").sorted(Comparator.comparingLong((JsonObject o) -> o.get("created").getAsLong()).reversed())
                        .map(o -> pick(o, "id publisher content created updated", false)), p);
            }
            case "queryActivitys":
                member(p);
                return page(all("activities").sorted(Comparator.comparingLong((JsonObject o) -> o.get("startTime").getAsLong()).reversed())
                        .map(o -> {
                            JsonObject v = pick(o, "activityId activityTitle activityContent activityPicture publisher startTime endTime", false);
                            v.addProperty("activityStatus", activityStatus(o, now));
                            return v;
                        }), p);
            case "appInfo":
                return db.getAsJsonObject("appInfo").deepCopy();
            default:
                throw new ApiError(-404, "没有这个接口: " + api);
        }
    }

    private String page(String path) {
        String[] seg = path.split("/");
        switch (seg[0]) {
            case "serviceAgreement":
            case "servicePrice":
            case "daijiaAgreement":
                return textPage(seg[0], "");
            case "activityDetail": {
                long id = pathId(seg);
                JsonObject a = all("activities").filter(o -> o.get("activityId").getAsLong() == id).findFirst()
                        .orElseThrow(() -> new ApiError(-404, "活动不存在"));
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
                String body = "<p>活动时间：" + f.format(a.get("startTime").getAsLong()) + " ~ " + f.format(a.get("endTime").getAsLong())
                        + "（" + new String[]{"即将开始", "进行中", "已结束"}[activityStatus(a, System.currentTimeMillis())] + "）</p>"
                        + "<p><img src=\"" + esc(str(a, "activityPicture")) + "\" alt=\"\"></p><p>" + esc(str(a, "activityContent"))
                        + "</p><p>发布：" + esc(str(a, "publisher")) + "</p>";
                return html(str(a, "activityTitle"), body, true);
            }
            case "getQrCode":
            case "recharge":
            case "vipApplication":
            case "recommend": {
                long id = pathId(seg);
                JsonObject m = all("members").filter(o -> o.get("memberId").getAsLong() == id).findFirst()
                        .orElseThrow(() -> new ApiError(-404, "会员不存在"));
                String name = esc(str(m, "memberName") != null ? str(m, "memberName") : str(m, "memberAccount"));
                String phone = esc(str(m, "memberAccount"));
                String top = switch (seg[0]) {
                    case "getQrCode" -> "<p>" + name + "</p><p><img src=\"{base}/img/qr" + id + ".png\" alt=\"二维码\"></p><p>推荐码：" + phone + "</p>";
                    case "recharge" -> "<p>会员：" + name + "（" + phone + "）</p><p>当前余额：" + esc(str(m, "memberBalance"))
                            + " 元</p><p><strong>在线支付暂不可用</strong>，无法在此完成充值；请联系客服 "
                            + esc(str(db.getAsJsonObject("appInfo"), "aboutTel")) + "。</p>";
                    case "vipApplication" -> "<p>会员：" + name + "</p><p>当前类型：" + esc(str(m, "memberType")) + "</p>";
                    default -> "<p>" + name + " 邀请您使用代驾客户端</p><p>推荐码：" + phone + "</p>";
                };
                return textPage(seg[0], top);
            }
            default:
                throw new ApiError(-404, "页面不存在: " + path);
        }
    }

    private String textPage(String key, String top) {
        JsonObject t = db.getAsJsonObject("pages").getAsJsonObject(key);
        String text = Stream.of(str(t, "text").split("\n")).map(l -> "<p>" + esc(l) + "</p>").collect(Collectors.joining());
        return html(str(t, "title"), top + text, !key.equals("getQrCode"));
    }

    static String html(String title, String body, boolean back) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + (back ? BACK : "") + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static long pathId(String[] seg) {
        if (seg.length < 2 || !seg[1].matches("\\d+")) throw new ApiError(-404, "页面不存在");
        return Long.parseLong(seg[1]);
    }

    private JsonObject memberView(JsonObject m) {
        JsonObject v = pick(m, MEMBER, false);
        long now = System.currentTimeMillis();
        double sum = all("coupons").filter(c -> str(m, "memberAccount").equals(str(c, "phone")) && couponStatus(c, now) == 1)
                .mapToDouble(c -> Double.parseDouble(str(c, "couponMoney"))).sum();
        v.addProperty("memberCoupon", String.format(Locale.ROOT, "%.2f", sum));
        return v;
    }

    private JsonObject driverView(JsonObject d, double lat, double lng) {
        JsonObject v = pick(d, DRIVER, false);
        double meter = haversine(lat, lng, d.get("driverLat").getAsDouble(), d.get("driverLng").getAsDouble());
        v.addProperty("driverMeter", Math.round(meter));
        v.addProperty("driverDistance", meter < 1000 ? Math.round(meter) + "米" : String.format(Locale.ROOT, "%.1f公里", meter / 1000));
        return v;
    }

    private JsonObject orderView(JsonObject o) {
        JsonObject v = o.deepCopy();
        v.add("orderStatus", o.get("status"));
        if (str(o, "orderDriverId") != null) {
            JsonObject d = driver(o.get("orderDriverId").getAsLong());
            for (String pair : ORDER_DRIVER.split(" ")) v.add(pair.split(":")[0], d.get(pair.split(":")[1]));
        }
        all("members").filter(m -> str(m, "memberAccount").equals(str(o, "phone"))).findFirst().ifPresent(m -> {
            v.add("clientId", m.get("memberId"));
            v.add("clientName", m.get("memberName"));
            v.add("clientPhone", m.get("memberAccount"));
        });
        return v;
    }

    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static boolean isCurrent(JsonObject o) {
        long startOfToday = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return o.get("status").getAsInt() <= 2 && o.get("orderBookTime").getAsLong() >= startOfToday;
    }

    static int couponStatus(JsonObject c, long now) {
        int s = c.get("couponStatus").getAsInt();
        return s == 1 && c.get("endTime").getAsLong() < now ? 3 : s;
    }

    static int activityStatus(JsonObject a, long now) {
        return now < a.get("startTime").getAsLong() ? 0 : now <= a.get("endTime").getAsLong() ? 1 : 2;
    }

    static JsonObject page(Stream<JsonObject> items, Map<String, String> p) {
        List<JsonObject> list = items.collect(Collectors.toList());
        int page = p.containsKey("page") ? (int) lid(p, "page") : 0, limit = p.containsKey("limit") ? (int) lid(p, "limit") : 10;
        if (limit < 1) throw new ApiError(-2, "参数limit应大于0");
        int pages = (list.size() + limit - 1) / limit;
        JsonObject o = new JsonObject();
        o.addProperty("totalElements", list.size());
        o.addProperty("totalPages", pages);
        o.addProperty("number", page);
        o.addProperty("first", page == 0);
        o.addProperty("last", page >= pages - 1);
        JsonArray content = new JsonArray();
        list.stream().skip((long) page * limit).limit(limit).forEach(content::add);
        o.add("content", content);
        return o;
    }

    static JsonObject pick(JsonObject src, String keys, boolean nulls) {
        JsonObject v = new JsonObject();
        for (String k : keys.split(" ")) {
            JsonElement e = src.get(k);
            if (e != null && !e.isJsonNull()) v.add(k, e);
            else if (nulls) v.add(k, JsonNull.INSTANCE);
        }
        return v;
    }

    private Stream<JsonObject> all(String name) {
        return db.getAsJsonArray(name).asList().stream().map(JsonElement::getAsJsonObject);
    }

    private long nextId(String name, String key) {
        return all(name).mapToLong(o -> o.get(key).getAsLong()).max().orElse(0) + 1;
    }

    private JsonObject member(Map<String, String> p) {
        String phone = req(p, "phone");
        return all("members").filter(o -> phone.equals(str(o, "memberAccount"))).findFirst()
                .orElseThrow(() -> new ApiError(-3, "会员不存在: " + phone));
    }

    private JsonObject driver(long id) {
        return all("drivers").filter(o -> o.get("driverId").getAsLong() == id).findFirst()
                .orElseThrow(() -> new ApiError(-4, "司机不存在: " + id));
    }

    private JsonObject order(long id) {
        return all("orders").filter(o -> o.get("orderId").getAsLong() == id).findFirst()
                .orElseThrow(() -> new ApiError(-4, "订单不存在: " + id));
    }

    private JsonArray favourites(String phone) {
        JsonObject f = db.getAsJsonObject("favourites");
        if (!f.has(phone)) f.add(phone, new JsonArray());
        return f.getAsJsonArray(phone);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String req(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.isBlank()) throw new ApiError(-2, "缺少参数: " + k);
        return v.trim();
    }

    static double num(Map<String, String> p, String k) {
        try {
            return Double.parseDouble(req(p, k));
        } catch (NumberFormatException e) {
            throw new ApiError(-2, "参数格式错误: " + k);
        }
    }

    static long lid(Map<String, String> p, String k) {
        String v = req(p, k);
        if (!v.matches("\\d{1,18}")) throw new ApiError(-2, "参数格式错误: " + k);
        return Long.parseLong(v);
    }

    static JsonElement resolveTimes(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String k : new ArrayList<>(o.keySet())) o.add(k, resolveTimes(o.get(k)));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolveTimes(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = REL_TIME.matcher(e.getAsString());
            if (m.matches()) return new JsonPrimitive(LocalDate.now().plusDays(Long.parseLong(m.group(1)))
                    .atTime(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        }
        return e;
    }
}
