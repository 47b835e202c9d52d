package server;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the image host: GET /images/<name>.png answers a plain 256x256 PNG of one solid
 * colour, its hue taken from the name; pale for names with "light" (dark text reads on them),
 * deep for the others (white text reads on them).
 */
class Images {

    private static final int SIZE = 256;

    static void register(HttpServer server) {
        ReplacementServer.route(server, "/images/", (exchange, query) -> {
            String file = exchange.getRequestURI().getPath().substring("/images/".length());
            if (!file.endsWith(".png") || file.length() == ".png".length()) {
                Map<String, Object> error = new HashMap<>();
                error.put("message", "No image " + file);
                ReplacementServer.send(exchange, 404, error);
                return;
            }
            String name = file.substring(0, file.length() - ".png".length());
            boolean light = name.contains("light");
            int[] pixels = new int[SIZE * SIZE];
            Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, light ? 0.2f : 0.6f, light ? 0.95f : 0.45f));
            BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, SIZE, SIZE, pixels, 0, SIZE);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
    }
}
