/*
 * Stand-in for the outside servers the phone app calls: the faces catalogue
 * (FacesLoader, POST .../faces/faces2.xml), the pictures of its faces (the face cards,
 * GET .../faces/NAME) and the met.no weather service (YrWeather,
 * GET .../weatherapi/locationforecast/1.9/?lat=..&lon=..). A local JDK HttpServer on 127.0.0.1
 * serves the data files kept in stubs/server-data (a system property "stubserver.data" or the
 * start argument gives another folder). A picture is the file of that name there, else 404.
 * The forecast answers the position asked: the file
 * forecast-LAT_LON.xml (both rounded to 2 decimals) when there is one, else forecast-default.xml;
 * "${lat}" and "${lon}" in the file become the position asked. No lat or lon gives 400.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Local HTTP stand-in for the faces catalogue, its pictures and the weather service. {@link #start}
 * also sets the properties "elook.faces.url", "elook.images.url" and "elook.weather.url" the app
 * reads to point at it;
 * after {@link #stop} they still point at its closed port, so the app finds the server down.
 */
public class StubServer {
    public static final String PROP_FACES_URL = "elook.faces.url";
    public static final String PROP_WEATHER_URL = "elook.weather.url";
    public static final String PROP_IMAGES_URL = "elook.images.url";
    public static final String FACES_PATH = "/faces/faces2.xml";
    public static final String IMAGES_PATH = "/faces/";
    public static final String WEATHER_PATH = "/weatherapi/locationforecast/1.9/";

    private static HttpServer sServer;
    private static File sDataDir;

    /** Starts on a free port with the data folder from "stubserver.data" (default stubs/server-data). */
    public static synchronized String start() throws IOException {
        return start(0, new File(System.getProperty("stubserver.data", "stubs/server-data")));
    }

    /** Starts on the given port (0 = any free one) serving dataDir; returns the base URL. */
    public static synchronized String start(int port, File dataDir) throws IOException {
        stop();
        sDataDir = dataDir;
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        sServer.createContext(FACES_PATH, exchange -> send(exchange, readData("faces2.xml")));
        sServer.createContext(WEATHER_PATH, StubServer::answerWeather);
        sServer.createContext(IMAGES_PATH, StubServer::answerImage);
        sServer.start();
        System.setProperty(PROP_FACES_URL, getBaseUrl() + FACES_PATH);
        System.setProperty(PROP_IMAGES_URL, getBaseUrl() + IMAGES_PATH);
        System.setProperty(PROP_WEATHER_URL, getBaseUrl() + WEATHER_PATH + "?");
        return getBaseUrl();
    }

    public static synchronized void stop() {
        if (sServer == null) return;
        sServer.stop(0);
        sServer = null;
    }

    /** http://127.0.0.1:PORT of the running server. */
    public static synchronized String getBaseUrl() {
        return "http://127.0.0.1:" + sServer.getAddress().getPort();
    }

    private static void answerWeather(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            send(exchange, 400, "lat and lon are required\n");
            return;
        }
        String name = String.format(Locale.US, "forecast-%.2f_%.2f.xml", lat, lon);
        String body = new File(sDataDir, name).isFile() ? readData(name) : readData("forecast-default.xml");
        send(exchange, body.replace("${lat}", query.get("lat")).replace("${lon}", query.get("lon")));
    }

    private static void answerImage(HttpExchange exchange) throws IOException {
        File file = new File(sDataDir, new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()), "image/png");
        } else {
            send(exchange, 404, "no such picture\n");
        }
    }

    private static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(new File(sDataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, body);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8), "application/xml; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes(); // a POST body, if any, is not used
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** For a run by hand: {@code java stubserver.StubServer [port [dataDir]]}; stops on Enter. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server-data");
        System.out.println("StubServer at " + start(port, dir));
        System.in.read();
        stop();
    }
}
