// Stand-in for the OpenWeatherMap 2.5 server (GET weather and forecast by lat/lon), answering values derived from lat/lon.
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class WeatherServer {
    /** id, main, description, icon number: one per OpenWeatherMap icon. */
    private static final Object[][] CONDITIONS = {
            {800, "Clear", "clear sky", "01"}, {801, "Clouds", "few clouds", "02"},
            {802, "Clouds", "scattered clouds", "03"}, {803, "Clouds", "broken clouds", "04"},
            {521, "Rain", "shower rain", "09"}, {500, "Rain", "light rain", "10"},
            {211, "Thunderstorm", "thunderstorm", "11"}, {601, "Snow", "snow", "13"}, {701, "Mist", "mist", "50"}};

    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data/2.5/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/data/2.5/".length());
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Map<String, Object> answer;
        int status = 200;
        if (!path.equals("weather") && !path.equals("forecast")) {
            status = 404;
            answer = map("cod", "404", "message", "Internal error");
        } else if (!query.containsKey("lat") || !query.containsKey("lon")) {
            status = 400;
            answer = map("cod", "400", "message", "Nothing to geocode");
        } else {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            String units = query.getOrDefault("units", "standard");
            long now = System.currentTimeMillis() / 1000;
            int k = (int) Math.floor(Math.abs(lat) + Math.abs(lon));
            Map<String, Object> coord = map("lat", lat, "lon", lon);
            String name = String.format(Locale.US, "Place %.2f,%.2f", lat, lon);
            if (path.equals("weather")) {
                // Whatever the coordinates, sunrise and sunset are fixed at 06:00 and 18:00 UTC of
                // the current day, the country is always "XX" and the timezone offset is 0, where
                // the real service gives the values of the place.
                answer = map("coord", coord, "base", "stations", "visibility", 10000, "dt", now, "timezone", 0,
                        "sys", map("country", "XX", "sunrise", now - now % 86400 + 6 * 3600, "sunset", now - now % 86400 + 18 * 3600),
                        "id", k, "name", name, "cod", 200);
                answer.putAll(sample(lat, lon, k, 0, units, "1h"));
            } else {
                List<Object> list = new ArrayList<>();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                for (int i = 0; i < 40; i++) {
                    long dt = now - now % 10800 + (i + 1) * 10800L;
                    // The real forecast gives each step a precipitation probability between 0 and
                    // 1 in pop; here pop is always 0.0.
                    Map<String, Object> item = map("dt", dt, "visibility", 10000, "pop", 0.0, "dt_txt", format.format(dt * 1000));
                    item.putAll(sample(lat, lon, k, i, units, "3h"));
                    list.add(item);
                }
                answer = map("cod", "200", "message", 0, "cnt", list.size(), "list", list,
                        "city", map("id", k, "name", name, "coord", coord, "country", "XX", "population", 0, "timezone", 0));
            }
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** main, weather, clouds, wind, rain or snow (and sys.pod in the forecast) for step i: all follow lat/lon and i. */
    private static Map<String, Object> sample(double lat, double lon, int k, int i, String units, String period) {
        Object[] condition = CONDITIONS[(k + i) % CONDITIONS.length];
        String dayOrNight = (k + i) / CONDITIONS.length % 2 == 0 ? "d" : "n";
        double celsius = 30 - Math.abs(lat) / 2 + Math.sin(i * Math.PI / 4) * 3;
        double temp = units.equals("metric") ? celsius : units.equals("imperial") ? celsius * 9 / 5 + 32 : celsius + 273.15;
        temp = Math.round(temp * 100) / 100.0;
        Map<String, Object> sample = map(
                "main", map("temp", temp, "feels_like", temp, "temp_min", Math.floor(temp), "temp_max", Math.ceil(temp),
                        "pressure", 1013, "humidity", 40 + k % 50),
                "weather", List.of(map("id", condition[0], "main", condition[1], "description", condition[2], "icon", condition[3] + dayOrNight)),
                "clouds", map("all", (k * 7 + i) % 101),
                "wind", map("speed", (k % 10) + 0.5, "deg", (int) Math.floor(Math.abs(lon) * 10) % 360));
        if (condition[1].equals("Rain") || condition[1].equals("Thunderstorm")) {
            sample.put("rain", map(period, 1.5));
        } else if (condition[1].equals("Snow")) {
            sample.put("snow", map(period, 2.0));
        }
        if (period.equals("3h")) {
            sample.put("sys", map("pod", dayOrNight));
        }
        return sample;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
