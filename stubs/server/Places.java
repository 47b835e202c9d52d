package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the places web service's mosque search, over data/mosques.tsv:
 * /maps/api/place/nearbysearch/json?location=lat,lng&radius=metres&keyword= (nearest first) and
 * /maps/api/place/textsearch/json?query=&location=lat,lng. A keyword or query matches when each
 * of its words is in the name, address or types, ignoring case.
 */
class Places {

    static void register(HttpServer server) {
        ReplacementServer.route(server, "/maps/api/place/nearbysearch/json", (exchange, query) -> {
            double[] from = location(query.get("location"));
            if (from == null) {
                throw new IllegalArgumentException("location is required");
            }
            // A missing radius becomes 50000 metres here, whereas the public places service
            // answers INVALID_REQUEST without one unless rankby=distance is given; no key
            // parameter is read either, though that service refuses requests without one.
            double radius = Double.parseDouble(query.getOrDefault("radius", "50000"));
            answer(exchange, mosques(query.get("keyword"), from, radius), "vicinity");
        });
        ReplacementServer.route(server, "/maps/api/place/textsearch/json", (exchange, query) -> {
            if (query.get("query") == null) {
                throw new IllegalArgumentException("query is required");
            }
            double[] from = location(query.get("location"));
            answer(exchange, mosques(query.get("query"), from, Double.MAX_VALUE), "formatted_address");
        });
    }

    private static double[] location(String latLng) {
        if (latLng == null) {
            return null;
        }
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** The mosques that match the words and lie within the radius, nearest first when a location is given. */
    private static List<Map<String, String>> mosques(String words, double[] from, double radius) throws IOException {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : ReplacementServer.table("mosques.tsv")) {
            String text = (row.get("name") + " " + row.get("address") + " " + row.get("types")).toLowerCase(Locale.ROOT);
            boolean matches = words == null || Arrays.stream(words.toLowerCase(Locale.ROOT).trim().split("\\s+"))
                    .allMatch(text::contains);
            if (matches && (from == null || distance(from, row) <= radius)) {
                found.add(row);
            }
        }
        if (from != null) {
            // Results are ordered nearest first here, while the public nearby search ranks by
            // prominence unless rankby=distance is asked for; every match comes back in one page,
            // with no 20-result limit and no next_page_token.
            found.sort(Comparator.comparingDouble(row -> distance(from, row)));
        }
        return found;
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] from, Map<String, String> row) {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(Double.parseDouble(row.get("lat")));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(row.get("lng")) - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }

    private static void answer(HttpExchange exchange, List<Map<String, String>> mosques, String addressKey) throws IOException {
        List<Object> results = new ArrayList<>();
        for (Map<String, String> row : mosques) {
            Map<String, Object> location = new LinkedHashMap<>();
            location.put("lat", new BigDecimal(row.get("lat")));
            location.put("lng", new BigDecimal(row.get("lng")));
            Map<String, Object> geometry = new LinkedHashMap<>();
            geometry.put("location", location);
            Map<String, Object> place = new LinkedHashMap<>();
            place.put("name", row.get("name"));
            place.put(addressKey, row.get("address"));
            place.put("geometry", geometry);
            place.put("types", Arrays.asList(row.get("types").split(",")));
            results.add(place);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        answer.put("results", results);
        ReplacementServer.send(exchange, 200, answer);
    }
}
