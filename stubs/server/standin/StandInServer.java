package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the servers the app talks to, which can't be reached here: the maker's update and
 * config check, and the font server (categories, font lists, preview images, font packages, the
 * block list). It listens on 127.0.0.1 as an HTTP proxy: runs and tests point the JVM's
 * http.proxyHost/http.proxyPort at it (useAsProxy), so the hosts in the app's code stay as written.
 * Its data is stubs/server/data/standin.tsv; packages are built from fonts the machine has.
 * Plain JDK only.
 */
public class StandInServer {
    static final String STATIC = "http://static.typefacelab.example/";

    private final HttpServer server;
    private final List<String> apps = new ArrayList<>();
    private final Map<String, String> config = new LinkedHashMap<>();
    private final List<String[]> categories = new ArrayList<>();
    private final Map<String, String[]> fonts = new LinkedHashMap<>();
    private final Map<String, byte[]> packages = new HashMap<>();
    /** The ;-separated block list the font server hands out; a test may change it. */
    public volatile String blackList = "";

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
            packages.put(font[1], buildPackage(font[3], Paths.get(font[4])));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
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

    /** A font package as the app expects it: a zip with the font and its display name. */
    static byte[] buildPackage(String name, Path ttf) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("assets/fonts/en.ttf"));
            zip.write(Files.readAllBytes(ttf));
            zip.putNextEntry(new ZipEntry("assets/xml/en.xml"));
            zip.write(("<font displayname=\"" + name + "\"/>").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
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
                            .append(",\"score\":").append(f[6]).append('}');
                }
                send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("static.typefacelab.example") && path.startsWith("/img/")) {
                String id = path.substring(5, path.lastIndexOf('_'));
                send(exchange, fonts.containsKey(id) ? 200 : 404, "image/png", png(id.hashCode() | 0xff000000));
            } else if (host.equals("static.typefacelab.example") && path.startsWith("/fonts/")) {
                byte[] body = packages.get(path.substring(7, path.length() - 4));
                sendRange(exchange, body);
            } else if (host.equals("cdn.example") && path.equals("/font/black_list.txt")) {
                send(exchange, 200, "text/plain", blackList.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", ("no " + host + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Whole file, or from the asked offset on (206) when the client resumes with "Range: bytes=N-". */
    private static void sendRange(HttpExchange exchange, byte[] body) throws IOException {
        if (body == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            byte[] rest = new byte[Math.max(0, body.length - from)];
            System.arraycopy(body, Math.min(from, body.length), rest, 0, rest.length);
            send(exchange, 206, "application/vnd.android.package-archive", rest);
        } else {
            send(exchange, 200, "application/vnd.android.package-archive", body);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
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

    /** A plain 120x60 picture of one colour: the placeholder for a font's preview. */
    static byte[] png(int argb) throws IOException {
        int width = 120;
        int height = 60;
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (argb >> 16);
                raw[i++] = (byte) (argb >> 8);
                raw[i++] = (byte) argb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[raw.length];
        byte[] data = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", data);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        long value = crc.getValue();
        out.write(new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }

    /** Runs the server on its own: prints the port to point an HTTP proxy setting at. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Paths.get(args.length > 0 ? args[0] : "stubs/server/data/standin.tsv"));
        System.out.println("stand-in server on 127.0.0.1:" + server.start());
    }
}
