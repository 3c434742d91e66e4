// Replacement for the analytics collector (https://analytics.example/v1/), which can't be had here.
// A plain JDK program: java stubs/CollectorServer.java PORT
// It serves POST /v1/collector/caterpillar/init and POST /v1/collector/caterpillar/batch/collect,
// decodes each body as the library encodes it (Base64, characters reversed, Base64 again around the
// JSON), checks a batch's x-content header against the reversed MD5 of the decoded JSON (400 when
// they differ), records each session and each event, prints what it recorded and answers 200.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectorServer {
    static final List<Map<String, Object>> sessions = new ArrayList<>();
    static final List<Map<String, Object>> events = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8091");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/collector/caterpillar/init", exchange -> {
            Map<?, ?> session = (Map<?, ?>) Json.parse(decode(body(exchange)));
            Map<String, Object> recorded = new LinkedHashMap<>();
            for (String key : new String[]{"session_id", "module", "device", "app"}) recorded.put(key, session.get(key));
            synchronized (sessions) { sessions.add(recorded); }
            System.out.println("session " + recorded);
            answer(exchange, 200);
        });
        server.createContext("/v1/collector/caterpillar/batch/collect", exchange -> {
            String json = decode(body(exchange));
            String checksum = new StringBuilder(md5(json)).reverse().toString();
            if (!checksum.equals(exchange.getRequestHeaders().getFirst("x-content"))) {
                System.out.println("batch refused: x-content does not match");
                answer(exchange, 400);
                return;
            }
            Map<?, ?> batch = (Map<?, ?>) Json.parse(json);
            for (Object signal : (List<?>) Json.parse((String) batch.get("payload"))) {
                Map<?, ?> s = (Map<?, ?>) signal;
                Map<String, Object> recorded = new LinkedHashMap<>();
                for (String key : new String[]{"event", "sid", "params"}) recorded.put(key, s.get(key));
                synchronized (events) { events.add(recorded); }
                System.out.println("event " + recorded);
            }
            answer(exchange, 200);
        });
        server.start();
        System.out.println("collector listening on http://127.0.0.1:" + port + "/v1/");
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, int code) throws IOException {
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    static String decode(String body) {
        String once = new StringBuilder(new String(Base64.getDecoder().decode(body.trim()), StandardCharsets.UTF_8)).reverse().toString();
        return new String(Base64.getDecoder().decode(once), StandardCharsets.UTF_8);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small JSON reader: objects become maps, arrays lists, numbers doubles. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) { return new Json(text).value(); }

        private Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') { i++; return map; }
                do {
                    skip();
                    String key = string();
                    skip();
                    i++; // ':'
                    map.put(key, value());
                    skip();
                } while (s.charAt(i++) == ',');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') { i++; return list; }
                do {
                    list.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                return list;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return true; }
            if (s.startsWith("false", i)) { i += 5; return false; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            return Double.parseDouble(s.substring(start, i));
        }

        private String string() {
            StringBuilder out = new StringBuilder();
            i++; // opening quote
            while (s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c != '\\') { out.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': out.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: out.append(e);
                }
            }
            i++;
            return out.toString();
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
