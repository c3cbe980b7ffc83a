package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the servers the app talks to, which can't be reached here: the maker's update and
 * config check, accounts (in memory), orders (unpaid until a test marks them paid) and feedback;
 * the font server (categories, font lists, preview images, font packages, the block list,
 * feedback). It listens on 127.0.0.1 as an HTTP proxy: runs and tests point the JVM's
 * http.proxyHost/http.proxyPort at it (useAsProxy), so the hosts in the app's code stay as
 * written. Its data is stubs/server/data/standin.tsv; packages are built from fonts the machine
 * has. Plain JDK only.
 */
public class StandInServer {
    static final String STATIC = "http://static.typefacelab.example/";

    private final HttpServer server;
    private final List<String> apps = new ArrayList<>();
    public final Map<String, String> config = new LinkedHashMap<>();
    private final List<String[]> categories = new ArrayList<>();
    private final Map<String, String[]> fonts = new LinkedHashMap<>();
    private final Map<String, byte[]> packages = new HashMap<>();
    /** The ;-separated block list the font server hands out; a test may change it. */
    public volatile String blackList = "";
    /** While set, each request's connection is dropped unanswered, as by a network that is down. */
    public volatile boolean down = false;
    /** The forms posted to the app's and the maker's feedback addresses, in order. */
    public final List<Map<String, String>> feedback = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** A pause after each 8 KB of a font package, so a test can act in the middle of a download. */
    public volatile int chunkDelayMillis = 0;
    /** While cleared, a package request's Range header is ignored and the whole package sent, as some servers do. */
    public volatile boolean ranges = true;
    /** The Range header of each package request, "" where it had none. */
    public final List<String> packageRanges = new java.util.concurrent.CopyOnWriteArrayList<>();

    public StandInServer(Path data) throws IOException {
        StringBuilder blocked = new StringBuilder();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            switch (f[0]) {
                case "app": apps.add(f[1]); break;
                case "config": config.put(f[1], f[2]); break;
                case "category": categories.add(f); break;
                case "font": fonts.put(f[1], f); break;
                case "blacklist": blocked.append(blocked.length() == 0 ? "" : ";").append(f[1]); break;
                default: throw new IOException("bad line: " + line);
            }
        }
        blackList = blocked.toString();
        for (String[] font : fonts.values()) {
            packages.put(font[1], buildPackage(font[3], Paths.get(font[4]), font[7]));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // one slow download must not hold up the other requests
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in server");
            thread.setDaemon(true);
            return thread;
        }));
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Points this JVM's plain-HTTP traffic at the server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public byte[] fontPackage(String id) {
        return packages.get(id);
    }

    /** A font package as the app expects it: a zip with the font and its display name, as Chinese (zh) or Latin (en). */
    static byte[] buildPackage(String name, Path ttf, String lang) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("assets/fonts/" + lang + ".ttf"));
            zip.write(Files.readAllBytes(ttf));
            zip.putNextEntry(new ZipEntry("assets/xml/" + lang + ".xml"));
            zip.write(("<font displayname=\"" + name + "\"/>").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
        URI uri = exchange.getRequestURI();
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        Map<String, String> query = query(uri.getRawQuery());
        String path = uri.getPath();
        try {
            if (host.equals("update.draveto.example") && path.equals("/api/app/check")) {
                if (apps.contains(query.get("app_id"))) {
                    StringBuilder json = new StringBuilder("{\"config\":{");
                    for (Map.Entry<String, String> value : config.entrySet()) {
                        json.append(json.charAt(json.length() - 1) == '{' ? "" : ",")
                                .append(quote(value.getKey())).append(':').append(quote(value.getValue()));
                    }
                    send(exchange, 200, "application/json", json.append("}}").toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 404, "text/plain", "unknown app".getBytes(StandardCharsets.UTF_8));
                }
            } else if (host.equals("json.typefacelab.example") && path.equals("/font/getCategories")) {
                StringBuilder json = new StringBuilder("{\"categories\":[");
                for (String[] c : categories) {
                    int count = 0;
                    for (String[] font : fonts.values()) {
                        count += font[2].equals(c[1]) ? 1 : 0;
                    }
                    json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"cid\":").append(c[1])
                            .append(",\"pid\":").append(c[2]).append(",\"name\":").append(quote(c[3]))
                            .append(",\"count\":").append(count).append('}');
                }
                send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("json.typefacelab.example") && path.equals("/font/getEntries")) {
                StringBuilder json = new StringBuilder("{\"static_server\":" + quote(STATIC) + ",\"fonts\":[");
                for (String[] f : fonts.values()) {
                    if (!f[2].equals(query.get("cid"))) {
                        continue;
                    }
                    json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                            .append("{\"name\":").append(quote(f[3]))
                            .append(",\"size\":").append(packages.get(f[1]).length)
                            .append(",\"url\":").append(quote("fonts/" + f[1] + ".apk"))
                            .append(",\"apk_md5\":").append(quote(f[1]))
                            .append(",\"preview_in_list\":").append(quote("img/" + f[1] + "_l.png"))
                            .append(",\"preview_in_page\":").append(quote("img/" + f[1] + "_p.png"))
                            .append(",\"uploader\":").append(quote(f[5]))
                            .append(",\"score\":").append(f[6])
                            .append(",\"date\":").append(java.time.LocalDate.parse(f[8]).atTime(12, 0).toInstant(java.time.ZoneOffset.UTC).toEpochMilli())
                            .append('}');
                }
                send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("static.typefacelab.example") && path.startsWith("/img/")) {
                String[] font = fonts.get(path.substring(5, path.lastIndexOf('_')));
                send(exchange, font == null ? 404 : 200, "image/png", font == null ? new byte[0] : preview(font, path.endsWith("_p.png")));
            } else if (host.equals("static.typefacelab.example") && path.startsWith("/fonts/")) {
                byte[] body = packages.get(path.substring(7, path.length() - 4));
                if (!"HEAD".equals(exchange.getRequestMethod())) {
                    packageRanges.add(String.valueOf(exchange.getRequestHeaders().getFirst("Range")).replace("null", ""));
                }
                sendRange(exchange, body);
            } else if (host.equals("api.typefacelab.example") && path.equals("/feedback/add_feedback/")
                    || host.equals("api.draveto.example") && path.equals("/api/feedback/add/")) {
                feedback.add(query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                send(exchange, 200, "application/json", "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("api.draveto.example") && path.startsWith("/api/pay/")) {
                pay(exchange, path.substring(9, path.length() - 1),
                        query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else if (host.equals("api.draveto.example") && path.startsWith("/api/user/")) {
                account(exchange, path.substring(10, path.length() - 1),
                        query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else if (host.equals("cdn.example") && path.equals("/font/black_list.txt")) {
                send(exchange, 200, "text/plain", blackList.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", ("no " + host + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An account of the maker's user service: the password digest as the client sent it. */
    static final class Account {
        final long userId;
        final long created = System.currentTimeMillis() / 1000;
        String password;
        final java.util.Set<String> devices = new java.util.HashSet<>();
        final List<long[]> payHistory = new ArrayList<>();

        Account(long userId) {
            this.userId = userId;
        }
    }

    private final Map<String, Account> accounts = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, String> sessions = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.security.SecureRandom random = new java.security.SecureRandom();

    /** The last SMS code sent to the phone, as its owner would read it; null if none was sent. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Ends every login session, as the service does when a login has run out. */
    public void expireSessions() {
        sessions.clear();
    }

    /** The session id of the request's cookie, "" without one. */
    private static String session(HttpExchange exchange) {
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        return cookie.contains("sessionid=") ? cookie.replaceAll(".*sessionid=([^;]*).*", "$1") : "";
    }

    private void account(HttpExchange exchange, String call, Map<String, String> form) throws IOException {
        String phone = form.getOrDefault("phone_num", "");
        Account account = accounts.get(phone);
        String session = session(exchange);
        Account user = session.isEmpty() || !sessions.containsKey(session) ? null : accounts.get(sessions.get(session));
        String code = form.getOrDefault("verify_code", "");
        switch (call) {
            case "pre_check":
                reply(exchange, 200, "", ",\"register\":" + (account != null ? 1 : 0) + ",\"pass\":" + (account != null ? 1 : 0));
                return;
            case "send_sms_verify_code":
                smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                reply(exchange, 200, "验证码已发送", "");
                return;
            case "reset_password":
                if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
                    reply(exchange, 400, "验证码错误", "");
                } else if (account == null) {
                    reply(exchange, 404, "该手机号未注册", "");
                } else {
                    smsCodes.remove(phone);
                    account.password = form.get("password");
                    reply(exchange, 200, "密码已重置", "");
                }
                return;
            case "login":
                if (!code.isEmpty() && !code.equals(smsCodes.get(phone))) {
                    reply(exchange, 400, "验证码错误", "");
                    return;
                }
                String password = form.getOrDefault("password", "");
                // an install that has no device id yet gets one, which the app stores from the answer
                String device = form.getOrDefault("device_uuid", "");
                if (device.isEmpty()) {
                    device = Long.toHexString(random.nextLong());
                }
                if (account == null && code.isEmpty()) {
                    reply(exchange, 422, "请输入短信验证码", "");
                    return;
                } else if (account == null) {
                    account = new Account(accounts.size() + 1000);
                    account.password = password;
                    accounts.put(phone, account);
                } else if (!account.password.equals(password)) {
                    reply(exchange, 401, "密码错误", "");
                    return;
                } else if (code.isEmpty() && !account.devices.contains(device)) {
                    reply(exchange, 422, "新设备登录，请输入短信验证码", "");
                    return;
                }
                smsCodes.remove(phone);
                account.devices.add(device);
                String id = Long.toHexString(random.nextLong());
                sessions.put(id, phone);
                exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + id + "; Path=/");
                reply(exchange, 200, "", ",\"user_id\":" + account.userId + ",\"phone_num\":" + quote(phone)
                        + ",\"device_uuid\":" + quote(device) + ",\"create_ts\":" + account.created
                        + ",\"head_img_url\":\"\"");
                return;
            case "wechat_login":
                // no WeChat here: no code it hands out can reach this
                reply(exchange, 400, "微信授权无效", "");
                return;
            case "query_wechat_config":
                reply(exchange, 200, "", ",\"appid\":\"wx0standin\"");
                return;
            default:
                break;
        }
        if (user == null) {
            reply(exchange, 410, "登录已失效，请重新登录", "");
        } else if (call.equals("logout")) {
            sessions.remove(session);
            reply(exchange, 200, "", "");
        } else if (call.equals("delete")) {
            sessions.values().removeIf(sessions.get(session)::equals);
            accounts.values().remove(user);
            reply(exchange, 200, "", "");
        } else if (call.equals("query_user_bl_pay_info")) {
            StringBuilder history = new StringBuilder();
            for (long[] pay : user.payHistory) {
                history.append(history.length() == 0 ? "" : ",")
                        .append("{\"recharge_days\":").append(pay[0]).append(",\"buy_ts\":").append(pay[1]).append('}');
            }
            reply(exchange, 200, "", ",\"now_ts\":" + System.currentTimeMillis() / 1000 + ",\"pay_history\":[" + history + "]");
        } else {
            send(exchange, 404, "text/plain", ("no " + call).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An order of the pay service: who, how many days, and whether it was paid. */
    public static final class Order {
        public final String id;
        public final String phone;
        public final int days;
        public volatile boolean paid;

        Order(String id, String phone, int days) {
            this.id = id;
            this.phone = phone;
            this.days = days;
        }
    }

    /** Every order made, in order; an order stays unpaid until markPaid. */
    public final List<Order> orders = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Marks an order paid, as the payment provider's notice would: its days go into the pay history. */
    public void markPaid(Order order) {
        order.paid = true;
        accounts.get(order.phone).payHistory.add(new long[]{order.days, System.currentTimeMillis() / 1000});
    }

    private void pay(HttpExchange exchange, String call, Map<String, String> form) throws IOException {
        String phone = sessions.get(session(exchange));
        if (phone == null) {
            reply(exchange, 410, "登录已失效，请重新登录", "");
            return;
        }
        String id = Long.toHexString(random.nextLong());
        switch (call) {
            case "app_bl_choose_recharge_type":
                orders.add(new Order(id, phone, Integer.parseInt(form.get("recharge_days"))));
                // the signed order string the Alipay SDK takes
                reply(exchange, 200, "", ",\"pay_url\":" + quote("app_id=standin&biz_content=" + URLEncoder.encode(
                        "{\"out_trade_no\":\"" + id + "\",\"total_amount\":\"" + form.get("recharge_price")
                                + "\",\"subject\":\"" + form.get("recharge_name") + "\"}", StandardCharsets.UTF_8)
                        + "&method=alipay.trade.app.pay&sign_type=RSA2&sign=standin"));
                return;
            case "app_bl_wechat_choose_recharge_type":
                orders.add(new Order(id, phone, Integer.parseInt(form.get("recharge_days"))));
                reply(exchange, 200, "", ",\"appid\":\"wx0standin\",\"partnerid\":\"1900000109\",\"prepayid\":" + quote("wx" + id)
                        + ",\"package\":\"Sign=WXPay\",\"noncestr\":" + quote(id) + ",\"timestamp\":" + System.currentTimeMillis() / 1000
                        + ",\"sign\":\"standin\"");
                return;
            case "alipay_sync_notify":
                // the app's own report proves nothing: only markPaid pays an order
                reply(exchange, 200, "", "");
                return;
            default:
                send(exchange, 404, "text/plain", ("no " + call).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The service's answer: always HTTP 200, its own status in the body. */
    private void reply(HttpExchange exchange, int status, String desc, String fields) throws IOException {
        send(exchange, 200, "application/json", ("{\"status_code\":" + status + ",\"desc\":" + quote(desc) + fields + "}")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Whole file, or from the asked offset on (206) when the client resumes with "Range: bytes=N-". */
    private void sendRange(HttpExchange exchange, byte[] body) throws IOException {
        if (body == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (ranges && range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            byte[] rest = new byte[Math.max(0, body.length - from)];
            System.arraycopy(body, Math.min(from, body.length), rest, 0, rest.length);
            send(exchange, 206, "application/vnd.android.package-archive", rest);
        } else {
            send(exchange, 200, "application/vnd.android.package-archive", body);
        }
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int from = 0; !head && from < body.length; from += 8192) {
                out.write(body, from, Math.min(8192, body.length - from));
                out.flush();
                if (chunkDelayMillis > 0) {
                    try {
                        Thread.sleep(chunkDelayMillis);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < 0x20) {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    /** A font's preview: its name drawn in that font, small for the list (_l), larger for its page (_p). */
    static byte[] preview(String[] font, boolean page) throws IOException {
        int width = page ? 720 : 360;
        int height = page ? 480 : 72;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xfffff8e8));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0xff202020));
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Font face;
        try {
            face = Font.createFont(Font.TRUETYPE_FONT, new File(font[4])).deriveFont(page ? 56f : 36f);
        } catch (FontFormatException e) {
            throw new IOException(e);
        }
        // Where the font has no glyphs for the name (a Chinese name in a Latin font) its id
        // stands in, so that rows stay apart.
        g.setFont(face);
        g.drawString(face.canDisplayUpTo(font[3]) == -1 ? font[3] : font[1], 16, page ? 120 : 50);
        if (page) {
            g.drawString("AaBbCc 0123", 16, 260);
            g.drawString("The quick brown fox", 16, 380);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Runs the server on its own: prints the port to point an HTTP proxy setting at. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Paths.get(args.length > 0 ? args[0] : "stubs/server/data/standin.tsv"));
        System.out.println("stand-in server on 127.0.0.1:" + server.start());
    }
}
