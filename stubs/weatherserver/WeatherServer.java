// Stand-in for the weather server (network.WeatherApi's endpoints): serves real-time, daily, combined, today and background-image replies for the place in the request from a weather data file.
package weatherserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The data file is a JSON object {"places": [{"name", "lat", "lon", "real_time_conditions",
 * "daily_conditions", "today_conditions", "background_image"}, ...]}. A request's lat/lon picks the
 * nearest place (none: the first); "combined_conditions" joins the place's real-time, daily and
 * background-image replies. A place without the asked reply answers 500. Run alone:
 * {@code java weatherserver.WeatherServer data.json 8080}, serving under /weather/.
 */
public final class WeatherServer {
    private final HttpServer server;
    private final File dataFile;
    public volatile int requests;
    public volatile String lastQuery;

    private WeatherServer(File dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/weather/", this::handle);
        server.start();
    }

    public static WeatherServer start(File dataFile, int port) throws IOException {
        return new WeatherServer(dataFile, port);
    }

    /** The base URL the app's test-server setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/weather/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests++;
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        lastQuery = exchange.getRequestURI().getRawQuery();
        Map<String, String> query = parseQuery(lastQuery);
        String body = null;
        try {
            JsonObject place = findPlace(query);
            JsonElement reply;
            if ("combined_conditions".equals(endpoint)) {
                JsonObject combined = new JsonObject();
                combined.add("real_time", place.get("real_time_conditions"));
                combined.add("daily", place.get("daily_conditions"));
                combined.add("background_image", place.get("background_image"));
                reply = place.has("real_time_conditions") && place.has("daily_conditions") ? combined : null;
            } else {
                reply = place.get(endpoint);
            }
            if (reply != null) {
                body = reply.toString();
            }
        } catch (RuntimeException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "{\"error\":\"no data\"}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject findPlace(Map<String, String> query) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement element : data.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            if (best == null) {
                best = place;
            }
            if (query.containsKey("lat") && query.containsKey("lon") && place.has("lat") && place.has("lon")) {
                double dLat = place.get("lat").getAsDouble() - Double.parseDouble(query.get("lat"));
                double dLon = place.get("lon").getAsDouble() - Double.parseDouble(query.get("lon"));
                double distance = dLat * dLat + dLon * dLon;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = place;
                }
            }
        }
        return best;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    public static void main(String[] args) throws IOException {
        WeatherServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("weather server at " + server.url());
    }
}
