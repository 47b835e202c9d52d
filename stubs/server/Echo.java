package server;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * /echo/...: answers, for any method, what the client sent: {method, path, query, headers (names in
 * lower case), body (as UTF-8 text)}. Lets a test see the wire format of the HTTP clients.
 */
class Echo {

    static void register(HttpServer server) {
        ReplacementServer.route(server, "/echo", (exchange, query) -> {
            Map<String, Object> headers = new TreeMap<>();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
            Map<String, Object> echo = new LinkedHashMap<>();
            echo.put("method", exchange.getRequestMethod());
            echo.put("path", exchange.getRequestURI().getPath());
            echo.put("query", query);
            echo.put("headers", headers);
            echo.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ReplacementServer.send(exchange, 200, echo);
        });
    }
}
