package server;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the internet radio. /radio/stream plays an endless 16-bit mono WAV of a tone,
 * written as it goes at about the pace of the wall clock, its pitch set by the song on air;
 * /radio/now-playing answers {"current_song":{"track","artist","coverUrl"}}. The songs of
 * data/playlist.tsv follow each other for their length in seconds, repeating since the epoch.
 */
class Radio {

    private static final int SAMPLE_RATE = 16000;

    static void register(HttpServer server) {
        ReplacementServer.route(server, "/radio/now-playing", (exchange, query) -> {
            List<Map<String, String>> playlist = ReplacementServer.table("playlist.tsv");
            Map<String, String> song = playlist.get(onAir(playlist, System.currentTimeMillis()));
            Map<String, Object> current = new LinkedHashMap<>();
            current.put("track", song.get("track"));
            current.put("artist", song.get("artist"));
            current.put("coverUrl", ReplacementServer.imageUrl(exchange, song.get("cover")));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("current_song", current);
            ReplacementServer.send(exchange, 200, answer);
        });
        ReplacementServer.route(server, "/radio/stream", (exchange, query) -> {
            List<Map<String, String>> playlist = ReplacementServer.table("playlist.tsv");
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write(header());
            long started = System.currentTimeMillis();
            long frames = 0;
            double phase = 0;
            byte[] block = new byte[SAMPLE_RATE / 4 * 2];
            // Ends when the listener leaves: the write fails.
            while (true) {
                double frequency = 220 * Math.pow(2, onAir(playlist, started + frames * 1000 / SAMPLE_RATE) / 12.0);
                for (int i = 0; i < block.length; i += 2) {
                    short sample = (short) (Math.sin(phase) * 6000);
                    block[i] = (byte) sample;
                    block[i + 1] = (byte) (sample >> 8);
                    phase = (phase + 2 * Math.PI * frequency / SAMPLE_RATE) % (2 * Math.PI);
                }
                out.write(block);
                frames += block.length / 2;
                // Keeps at most three seconds ahead of the clock, for the player's first buffer.
                long ahead = started + frames * 1000 / SAMPLE_RATE - System.currentTimeMillis() - 3000;
                if (ahead > 0) {
                    try {
                        Thread.sleep(ahead);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
    }

    /** The index of the song on air at the given time. */
    private static int onAir(List<Map<String, String>> playlist, long millis) {
        long total = 0;
        for (Map<String, String> song : playlist) {
            total += Long.parseLong(song.get("seconds"));
        }
        long second = millis / 1000 % total;
        for (int i = 0; ; i++) {
            second -= Long.parseLong(playlist.get(i).get("seconds"));
            if (second < 0) {
                return i;
            }
        }
    }

    /** A PCM WAV header whose RIFF and data lengths are the largest there are: the stream has no end. */
    private static byte[] header() {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(-1).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        header.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(-1);
        return header.array();
    }
}
