package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the weather partner server that unnamed.AccuWeatherProvider calls: plain JDK HTTP
 * on 127.0.0.1 (port 0) answering weather-data.asp (by slat/slon: the nearest place within 300 km;
 * by location code) and city-find.asp (places whose name starts with the query), in the XML the
 * provider parses, from the places file stubs/weather-places.txt. Unknown places get the failure
 * "Location does not exist". Its base URL is the app's WEATHER_BASE_URL setting.
 */
public final class WeatherServer {

    private static final double MAX_KM = 300;
    private static WeatherServer shared;

    private final List<String[]> places = new ArrayList<>();
    private HttpServer server;

    public WeatherServer(File placesFile) throws IOException {
        for (String line : Files.readAllLines(placesFile.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                places.add(line.split(";"));
            }
        }
    }

    /** One server per process on stubs/weather-places.txt, started on first use. */
    public static synchronized WeatherServer shared() throws IOException {
        if (shared == null) {
            shared = new WeatherServer(new File("stubs/weather-places.txt"));
            shared.start();
        }
        return shared;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                answer(ex);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the provider appends "weather-data.asp?..." to. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body;
        if (path.endsWith("/weather-data.asp")) {
            String[] place = q.containsKey("location") ? byCode(q.get("location"))
                    : q.containsKey("slat") && q.containsKey("slon")
                    ? nearest(Double.parseDouble(q.get("slat")), Double.parseDouble(q.get("slon"))) : null;
            body = place == null ? failure() : weather(place);
        } else if (path.endsWith("/city-find.asp") && q.containsKey("location")) {
            body = cities(q.get("location"));
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] data = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<adc_database>" + body + "</adc_database>\n")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private String[] byCode(String code) {
        for (String[] p : places) {
            if (p[3].equals(code)) {
                return p;
            }
        }
        return null;
    }

    /** The place nearest to lat/lon within 300 km, else null. */
    String[] nearest(double lat, double lon) {
        String[] best = null;
        double bestKm = MAX_KM;
        for (String[] p : places) {
            double km = distanceKm(lat, lon, Double.parseDouble(p[4]), Double.parseDouble(p[5]));
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        return best;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String failure() {
        return "<failure>Location does not exist</failure>";
    }

    private String weather(String[] p) {
        return "<local>" + el("city", p[0]) + el("cityId", p[3]) + el("adminArea", p[1]) + el("country", p[2])
                + el("lat", p[4]) + el("lon", p[5]) + el("timeZone", p[6]) + "</local>"
                + "<currentconditions>" + el("weathericon", p[7]) + el("weathertext", p[8])
                + el("temperature", p[9]) + el("realfeel", p[10])
                + el("url", getBaseUrl() + "forecast.asp?location=" + p[3]) + "</currentconditions>";
    }

    /** Places whose name starts with the query; cnt numbers them in file order. */
    private String cities(String name) {
        StringBuilder sb = new StringBuilder("<citylist>");
        int cnt = 0;
        for (String[] p : places) {
            if (p[0].toLowerCase(Locale.ROOT).startsWith(name.trim().toLowerCase(Locale.ROOT))) {
                sb.append("<location city=\"").append(esc(p[0])).append("\" adminArea=\"").append(esc(p[1]))
                        .append("\" country=\"").append(esc(p[2])).append("\" location=\"").append(esc(p[3]))
                        .append("\" cnt=\"").append(++cnt).append("\"/>");
            }
        }
        return sb.append("</citylist>").toString();
    }

    private static String el(String name, String text) {
        return "<" + name + ">" + esc(text) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
