package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's WordPress-style content backend: GET /wp-json/wp/v2/<type> answers a
 * JSON array of the posts in data/<type>.tsv, paged by page and per_page when given. A column
 * header is the field's dotted JSON path; "#" at its end writes a number, "@" an image name as
 * its URL on this server, and "[]" after a key makes one array item per comma-separated value.
 * islamic_event dates are computed for the current and next year from Hijri month and day, and
 * solat-times comes from SolatTimes.
 */
class Content {

    static final String PREFIX = "/wp-json/wp/v2/";

    static void register(HttpServer server) {
        ReplacementServer.route(server, PREFIX, (exchange, query) -> {
            String type = exchange.getRequestURI().getPath().substring(PREFIX.length()).replaceAll("/+$", "");
            List<Object> items;
            if (type.equals("solat-times")) {
                items = SolatTimes.list(query);
            } else if (type.equals("islamic_event")) {
                items = islamicEvents();
            } else if (type.matches("[a-z_]+") && Files.exists(ReplacementServer.DATA.resolve(type + ".tsv"))) {
                items = new ArrayList<>();
                for (Map<String, String> row : ReplacementServer.table(type + ".tsv")) {
                    Map<String, Object> post = new LinkedHashMap<>();
                    for (Map.Entry<String, String> cell : row.entrySet()) {
                        put(post, cell.getKey(), cell.getValue(), exchange);
                    }
                    items.add(post);
                }
            } else {
                Map<String, Object> error = new HashMap<>();
                error.put("code", "rest_no_route");
                error.put("message", "No route for " + type);
                ReplacementServer.send(exchange, 404, error);
                return;
            }
            ReplacementServer.send(exchange, 200, page(items, query));
        });
    }

    private static List<Object> page(List<Object> items, Map<String, String> query) {
        int perPage = Integer.parseInt(query.getOrDefault("per_page", String.valueOf(Math.max(items.size(), 1))));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        if (perPage < 1 || page < 1) {
            throw new IllegalArgumentException("page and per_page start at 1");
        }
        long from = Math.min((long) (page - 1) * perPage, items.size());
        return items.subList((int) from, (int) Math.min(from + perPage, items.size()));
    }

    private static void put(Map<String, Object> object, String path, String value, HttpExchange exchange) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            String key = path.replaceAll("[#@]$", "");
            object.put(key, path.endsWith("#") ? new BigDecimal(value)
                    : path.endsWith("@") ? ReplacementServer.imageUrl(exchange, value) : value);
            return;
        }
        String key = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        if (key.endsWith("[]")) {
            List<Object> list = new ArrayList<>();
            for (String item : value.isEmpty() ? new String[0] : value.split(",")) {
                Map<String, Object> element = new LinkedHashMap<>();
                put(element, rest, item, exchange);
                list.add(element);
            }
            object.put(key.substring(0, key.length() - 2), list);
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> child = (Map<String, Object>) object.computeIfAbsent(key, k -> new LinkedHashMap<>());
            put(child, rest, value, exchange);
        }
    }

    /** Each event of data/islamic_event.tsv on the Gregorian dates it falls on this year and next. */
    private static List<Object> islamicEvents() throws IOException {
        int year = LocalDate.now(SolatTimes.MALAYSIA).getYear();
        int hijriYear = HijrahDate.from(LocalDate.of(year, 1, 1)).get(ChronoField.YEAR);
        List<Map<String, Object>> events = new ArrayList<>();
        for (Map<String, String> row : ReplacementServer.table("islamic_event.tsv")) {
            int month = Integer.parseInt(row.get("hijri_month"));
            int day = Integer.parseInt(row.get("hijri_day"));
            // Two Gregorian years span parts of up to four Hijri years.
            for (int y = hijriYear; y <= hijriYear + 3; y++) {
                LocalDate date = LocalDate.from(HijrahDate.of(y, month, day));
                if (date.getYear() == year || date.getYear() == year + 1) {
                    Map<String, Object> event = new LinkedHashMap<>();
                    event.put("name", row.get("name"));
                    event.put("date", date.toString());
                    events.add(event);
                }
            }
        }
        events.sort(Comparator.comparing(event -> (String) event.get("date")));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> event : events) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", String.valueOf(items.size() + 1));
            item.putAll(event);
            items.add(item);
        }
        return items;
    }
}
