// Stand-in for the stations server, which can't be reached from here. It answers
// GET /servicio_radios/stations2.php?cc=..&lastUpdate=.. from the data file it is started with: the
// stations whose cc matches and whose lastUpdate is later than the one asked, as
// <data><station .../>...</data>. It also serves the stations' stream URLs (/stream/...) as a byte
// stream that ends by itself.
// Start: java stubs/server/stationsserver/StationsServer.java stubs/server/stations.xml [port]
package stationsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StationsServer {

    private static final Pattern STATION = Pattern.compile("<station\\b[^>]*/>");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StationsServer(int port, final Path dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(executor);
        server.createContext("/servicio_radios/stations2.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>\n");
                Matcher station = STATION.matcher(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
                while (station.find()) {
                    String s = station.group();
                    if (attribute(s, "cc").equals(query.get("cc"))
                            && attribute(s, "lastUpdate").compareTo(String.valueOf(query.get("lastUpdate"))) > 0) {
                        body.append(s).append('\n');
                    }
                }
                send(exchange, "text/xml; charset=UTF-8", body.append("</data>\n").toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/stream/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                exchange.sendResponseHeaders(200, 0);
                try (OutputStream out = exchange.getResponseBody()) {
                    // About thirty seconds of a silent stream, then it ends.
                    for (int i = 0; i < 300; i++) {
                        out.write(new byte[1024]);
                        out.flush();
                        Thread.sleep(100);
                    }
                } catch (IOException | InterruptedException e) {
                    // The listener went away or the server stopped.
                }
            }
        });
        server.start();
    }

    public static StationsServer start(int port, Path dataFile) throws IOException {
        return new StationsServer(port, dataFile);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String attribute(String station, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(station);
        return m.find() ? m.group(1) : "";
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        start(port, Paths.get(args[0]));
        System.out.println("Stations server on http://localhost:" + port + " with " + args[0]);
    }
}
