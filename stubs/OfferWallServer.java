// Stand-in for the offer-wall server (https://api.example/), an ad service that is not rebuilt here.
// A plain JDK program: java stubs/OfferWallServer.java PORT APP_KEYS GUARD_PACKAGES
// (APP_KEYS and GUARD_PACKAGES comma-separated). It answers the SDK's three init requests:
// POST /v2/basket/profile/init with a profile id, GET /v1/basket/guard/list with the guard list
// (p: the packages, c: their count), and POST /v1.1/offerwall-apps/app/init with an offer-wall URL on
// this server and an app config, or error 451091 for an app key it does not accept. It prints each
// request with the headers the SDK sends, and serves a plain page at the offer-wall URL.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class OfferWallServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8090");
        List<String> appKeys = Arrays.asList((args.length > 1 ? args[1] : "demo-key").split(","));
        String guard = args.length > 2 ? args[2] : "";
        long guardCount = Arrays.stream(guard.split(",")).filter(p -> !p.isEmpty()).count();
        String base = "http://127.0.0.1:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);

        server.createContext("/v2/basket/profile/init", exchange -> {
            int size = exchange.getRequestBody().readAllBytes().length;
            log(exchange, "x-sid=" + header(exchange, "x-sid") + " tracking part of " + size + " bytes");
            answer(exchange, 200, "{\"profile_id\":\"" + UUID.randomUUID() + "\"}");
        });
        server.createContext("/v1/basket/guard/list", exchange -> {
            log(exchange, "");
            answer(exchange, 200, "{\"p\":\"" + guard + "\",\"c\":\"" + guardCount + "\",\"ex\":\"\"}");
        });
        server.createContext("/v1.1/offerwall-apps/app/init", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String key = header(exchange, "app-key");
            log(exchange, "app-key=" + key + " x-debug=" + header(exchange, "x-debug")
                    + " x-profile=" + header(exchange, "x-profile") + " body=" + body);
            if (!appKeys.contains(key)) {
                answer(exchange, 401, "{\"error\":\"Invalid app key\",\"error_code\":451091}");
                return;
            }
            answer(exchange, 200, "{\"offerwall_url\":\"" + base + "/offerwall?key=" + key + "\","
                    + "\"app_config\":{\"app_icon\":\"" + base + "/icon.png\",\"currency_name\":\"coins\","
                    + "\"currency_icon\":\"" + base + "/coin.png\"}}");
        });
        server.createContext("/offerwall", exchange -> {
            log(exchange, "");
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            answer(exchange, 200, "<html><body><h1>Offer wall</h1></body></html>");
        });
        server.start();
        System.out.println("offer-wall server on " + base + "/ accepting " + appKeys + ", guard list [" + guard + "]");
    }

    static String header(HttpExchange exchange, String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    static void log(HttpExchange exchange, String details) {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + details);
    }

    static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
