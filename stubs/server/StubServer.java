/*
 * StubServer: a local stand-in for the merchant app's back ends -- the business
 * server, the update server, the driver (plugin) server and the push server.
 *
 * Start:  java stubs/server/StubServer.java [httpPort] [pushPort]
 *         (defaults 8090 and 8091; both bind to 127.0.0.1 only)
 *
 * State is held in memory, loaded at start from stubs/server/data.json
 * (relative to the working directory; override with -Ddata=/path/to/data.json).
 * Every answer is computed from that state and the request.
 *
 * HTTP: POST any path with a form body; the field "action" picks the handler.
 *       GET /update/version.json, /files/customer.apk, /files/drivers/<Name>.
 * Push: TCP text lines. "LOGIN <alias> <id>" -> "OK"; a newer login for the
 *       same id sends "KICK" to the older connection and closes it.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.util.*;

public class StubServer {
    static final Object LOCK = new Object();
    static Map<String, Object> data;
    static final Map<String, String> signins = new LinkedHashMap<>();
    static final Map<String, Conn> pushConns = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        int pushPort = args.length > 1 ? Integer.parseInt(args[1]) : 8091;
        Path file = Paths.get(System.getProperty("data", "stubs/server/data.json"));
        data = map(new Json(Files.readString(file, StandardCharsets.UTF_8)).parse());
        Map<String, Object> codes = new LinkedHashMap<>();
        map(data.get("actCodes")).forEach((k, v) -> codes.put(k.toUpperCase(Locale.ROOT), v));
        data.put("actCodes", codes);
        System.out.println("loaded " + file.toAbsolutePath());

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", StubServer::handle);
        http.start();
        System.out.println("http on 127.0.0.1:" + httpPort);

        ServerSocket push = new ServerSocket(pushPort, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("push on 127.0.0.1:" + pushPort);
        while (true) {
            Socket s = push.accept();
            new Thread(() -> pushSession(s)).start();
        }
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            if ("GET".equals(ex.getRequestMethod())) {
                handleGet(ex, ex.getRequestURI().getPath(), host);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = parseForm(body);
            String action = form.getOrDefault("action", "");
            Map<String, String> shown = new LinkedHashMap<>(form);
            shown.remove("action");
            shown.computeIfPresent("Password", (k, v) -> "***");
            System.out.println(LocalDateTime.now() + " POST " + ex.getRequestURI().getPath() + " action=" + action + " " + shown);
            Map<String, Object> answer;
            synchronized (LOCK) {
                answer = dispatch(action, form, host);
            }
            send(ex, 200, "application/json; charset=utf-8",
                    Json.write(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", ("error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void handleGet(HttpExchange ex, String path, String host) throws IOException {
        System.out.println(LocalDateTime.now() + " GET " + path);
        byte[] bytes = null;
        String type = "application/octet-stream";
        synchronized (LOCK) {
            Map<String, Object> update = map(data.get("update"));
            if (path.equals("/update/version.json")) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("version", update.get("version"));
                m.put("url", "http://" + host + "/files/customer.apk");
                bytes = Json.write(m).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (path.equals("/files/customer.apk")) {
                bytes = str(update.get("apkContent")).getBytes(StandardCharsets.UTF_8);
                type = "application/vnd.android.package-archive";
            } else if (path.startsWith("/files/drivers/")) {
                String name = path.substring("/files/drivers/".length());
                for (Object o : list(data.get("drivers"))) {
                    Map<String, Object> d = map(o);
                    if (name.equals(d.get("Name"))) bytes = str(d.get("Content")).getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        if (bytes == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, bytes);
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    // ------------------------------------------------------------- actions

    static Map<String, Object> dispatch(String action, Map<String, String> f, String host) {
        String id = f.getOrDefault("CustomerID", "");
        Map<String, Object> c = merchant(id);
        Map<String, Object> r = ok();
        switch (action) {
            case "signin": {
                if (c == null) return fail("商户不存在");
                String now = LocalDateTime.now().toString();
                signins.put(id, now);
                System.out.println("  signin " + id + " at " + now);
                r.put("CustomerID", id);
                r.put("ProductVersion", c.get("ProductVersion"));
                return r;
            }
            case "getPromotionReport": {
                Map<String, Object> promo = map(map(data.get("promotions")).get(f.getOrDefault("PromotionID", "")));
                if (promo == null) return fail("推广活动不存在");
                String date = f.getOrDefault("Date", "");
                Map<String, Object> day = map(promo.get(date));
                r.put("flowid", f.getOrDefault("flowId", ""));
                r.put("PromotionID", f.get("PromotionID"));
                r.put("Date", date);
                r.put("Members", day == null ? 0 : day.get("Members"));
                r.put("Profit", day == null ? "0.00" : day.get("Profit"));
                return r;
            }
            case "CheckActCode": {
                String code = f.getOrDefault("ActCode", "").trim().toUpperCase(Locale.ROOT);
                Map<String, Object> a = map(map(data.get("actCodes")).get(code));
                if (a == null) return fail("激活码无效");
                r.put("Phone", f.getOrDefault("Phone", ""));
                for (String k : List.of("DeviceModel", "PosType", "SNID")) r.put(k, a.get(k));
                return r;
            }
            case "getPlugins": {
                Set<String> keys = new HashSet<>();
                for (String k : f.getOrDefault("Keys", "").split(",")) if (!k.trim().isEmpty()) keys.add(k.trim());
                List<Object> plugins = new ArrayList<>();
                for (Object o : list(data.get("drivers"))) {
                    Map<String, Object> d = map(o);
                    if (!keys.isEmpty() && !keys.contains(str(d.get("Model")))) continue;
                    Map<String, Object> p = new LinkedHashMap<>();
                    for (String k : List.of("Model", "Name", "Version")) p.put(k, d.get(k));
                    p.put("Url", "http://" + host + "/files/drivers/" + d.get("Name"));
                    p.put("Size", str(d.get("Content")).getBytes(StandardCharsets.UTF_8).length);
                    plugins.add(p);
                }
                r.put("plugins", plugins);
                return r;
            }
            case "getCustomers": {
                String phone = f.getOrDefault("Phone", "").trim();
                if (phone.isEmpty()) return fail("手机号码为空");
                List<Object> list = new ArrayList<>();
                for (Object o : list(data.get("merchants"))) {
                    Map<String, Object> m = map(o);
                    if (!phone.equals(m.get("Phone"))) continue;
                    Map<String, Object> e = new LinkedHashMap<>();
                    e.put("CustomerID", m.get("CustomerID"));
                    e.put("CustomerName", m.get("CustomerName"));
                    list.add(e);
                }
                r.put("customers", list);
                return r;
            }
            case "login": {
                if (c == null || !str(c.get("Password")).equals(f.getOrDefault("Password", ""))) {
                    return fail("商户号或密码错误");
                }
                for (String k : List.of("CustomerID", "CustomerName", "Phone", "status", "ActiveStatus",
                        "PromotionID", "BusinessAreaID", "IsPromotion", "IsOpenMall", "P2PAccountID", "Balance")) {
                    r.put(k, c.get(k));
                }
                r.put("PromotionInfo", promotionInfo(c));
                return r;
            }
            case "getCustomerOfficialAccounts": {
                if (c == null || str(c.get("WXAppID")).isEmpty()) return fail("未配置公众号");
                r.put("APPID", c.get("WXAppID"));
                r.put("APPKEY", c.get("WXAppKey"));
                return r;
            }
            case "getSystemConfig": {
                Map<String, Object> sys = map(data.get("system"));
                r.put("Url", sys.get("Url"));
                r.put("IosUrl", sys.get("IosUrl"));
                return r;
            }
            case "getMerchant_Account_Information": {
                if (c == null) return fail("商户不存在");
                r.put("userNum", c.get("CustomerID"));
                r.put("userName", c.get("CustomerName"));
                r.put("userId", c.get("CustomerID"));
                r.put("userStatus", c.get("status"));
                r.put("ActiveStatu", c.get("ActiveStatus"));
                r.put("money", c.get("Balance"));
                for (String k : List.of("PromotionID", "IsPromotion", "IsOpenMall", "BusinessAreaID", "BusinessAreaMoney")) {
                    r.put(k, c.get(k));
                }
                r.put("PromotionInfo", promotionInfo(c));
                return r;
            }
            case "getAccountBalance": {
                if (c == null) return fail("商户不存在");
                r.put("balance", c.get("Balance"));
                r.put("BusinessAreaMoney", c.get("BusinessAreaMoney"));
                return r;
            }
            case "getCreditInfo": {
                if (c == null) return fail("商户不存在");
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("CustomerID", c.get("CustomerID"));
                e.put("CustomerName", c.get("CustomerName"));
                e.put("BalanceMoney", c.get("Balance"));
                e.put("IDs", c.get("IDs"));
                e.put("Status", c.get("status"));
                r.put("data", new ArrayList<Object>(List.of(e)));
                return r;
            }
            case "activeCustomer": {
                if (c == null) return fail("商户不存在");
                if (!"20".equals(c.get("status"))) return fail("商户无需激活");
                c.put("status", "3");
                System.out.println("  activated " + id);
                r.put("status", "3");
                return r;
            }
            default:
                return fail("未知的请求");
        }
    }

    static Map<String, Object> promotionInfo(Map<String, Object> c) {
        long total = 0;
        BigDecimal profit = BigDecimal.ZERO;
        Map<String, Object> promo = map(map(data.get("promotions")).get(str(c.get("PromotionID"))));
        if (promo != null) {
            for (Object o : promo.values()) {
                Map<String, Object> day = map(o);
                total += ((Number) day.get("Members")).longValue();
                profit = profit.add(new BigDecimal(str(day.get("Profit"))));
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("Total", total);
        info.put("Profit", profit.setScale(2, java.math.RoundingMode.HALF_UP));
        return info;
    }

    static Map<String, Object> merchant(String id) {
        for (Object o : list(data.get("merchants"))) {
            if (id.equals(map(o).get("CustomerID"))) return map(o);
        }
        return null;
    }

    static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("flag", "0000");
        return m;
    }

    static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("flag", "9999");
        m.put("failInfo", msg);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : List.of();
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    // ---------------------------------------------------------------- push

    static class Conn {
        final Socket socket;
        final Writer out;

        Conn(Socket s) throws IOException {
            socket = s;
            out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(String line) {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException ignored) {
                // the peer is gone; its reader thread will clean up
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    static void pushSession(Socket s) {
        String id = null;
        Conn conn = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            conn = new Conn(s);
            String line;
            while ((line = in.readLine()) != null) {
                String[] p = line.trim().split("\\s+");
                System.out.println(LocalDateTime.now() + " PUSH " + s.getRemoteSocketAddress() + " " + line.trim());
                if (p.length == 3 && p[0].equals("LOGIN")) {
                    Conn old;
                    synchronized (pushConns) {
                        if (id != null) pushConns.remove(id, conn);
                        id = p[2];
                        old = pushConns.put(id, conn);
                    }
                    if (old != null && old != conn) {
                        old.send("KICK");
                        old.close();
                        System.out.println("  kicked older connection of " + id);
                    }
                    conn.send("OK");
                } else {
                    conn.send("ERR");
                }
            }
        } catch (IOException ignored) {
            // connection dropped or closed after a kick
        } finally {
            if (id != null) {
                synchronized (pushConns) {
                    pushConns.remove(id, conn);
                }
            }
            try {
                s.close();
            } catch (IOException ignored) {
            }
            System.out.println(LocalDateTime.now() + " PUSH closed " + s.getRemoteSocketAddress() + (id == null ? "" : " id=" + id));
        }
    }

    // ---------------------------------------------------------------- JSON

    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object parse() {
            Object v = value();
            ws();
            if (i != s.length()) throw err("trailing text");
            return v;
        }

        Object value() {
            ws();
            if (i >= s.length()) throw err("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (peek('}')) return m;
                do {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                ws();
                if (peek(']')) return l;
                do {
                    l.add(value());
                    ws();
                } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw err("unexpected '" + c + "'");
            String num = s.substring(start, i);
            if (num.matches("-?\\d+")) return Long.parseLong(num);
            return Double.parseDouble(num);
        }

        String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw err("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        void expect(char c) {
            if (!peek(c)) throw err("expected '" + c + "'");
        }

        RuntimeException err(String msg) {
            return new IllegalArgumentException("JSON " + msg + " at " + i);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        static void write(Object v, StringBuilder b) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c == '\n') b.append("\\n");
                    else if (c == '\r') b.append("\\r");
                    else if (c == '\t') b.append("\\t");
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else if (v instanceof BigDecimal) {
                b.append(((BigDecimal) v).toPlainString());
            } else if (v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<?>) v) {
                    b.append(sep);
                    write(o, b);
                    sep = ",";
                }
                b.append(']');
            } else {
                write(v.toString(), b);
            }
        }
    }
}
