/*
 * Stand-in for the app's backend (stubs/, see README): a small HTTP server on 127.0.0.1 built on
 * the JDK's com.sun.net.httpserver. From the catalogue file (stubs/catalogue.tsv: tab id, title,
 * number of pictures) it answers
 *   GET /CttApi/LoadGalleryTabs   {"status": 200, "data": [{"id": .., "text": ..}, ...]}
 *   GET /CttApi/LoadMeituResults  {"status": 200, "data": {"items": [{"url": ..}, ...]}}, the slice
 *                                 [skip, skip + limit) of the tab's pictures
 *   GET /pictures/<tab>/<n>.png   that picture, a PNG it draws in one colour
 * and 404 for anything else.
 */
package com.gl.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubBackend {
    private static final Pattern PICTURE = Pattern.compile("/pictures/(\\d+)/(\\d+)\\.png");

    private final HttpServer server;
    /** Tab id to title, and tab id to picture count, in catalogue order. */
    private final Map<Integer, String> titles = new LinkedHashMap<>();
    private final Map<Integer, Integer> counts = new HashMap<>();

    private StubBackend(int port, File catalogue) throws IOException {
        for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t");
            int id = Integer.parseInt(fields[0].trim());
            titles.put(id, fields[1].trim());
            counts.put(id, Integer.parseInt(fields[2].trim()));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** Starts the server on the port (0 picks a free one). */
    public static StubBackend start(int port, File catalogue) throws IOException {
        return new StubBackend(port, catalogue);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address the app's HttpClientService.baseUrl takes. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Matcher picture = PICTURE.matcher(path);
        if (path.equals("/CttApi/LoadGalleryTabs")) {
            JsonArray tabs = new JsonArray();
            for (Map.Entry<Integer, String> tab : titles.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", tab.getKey());
                item.addProperty("text", tab.getValue());
                tabs.add(item);
            }
            reply(exchange, 200, "application/json", envelope(tabs));
        } else if (path.equals("/CttApi/LoadMeituResults")) {
            int tabId = intParam(query, "tabId");
            int skip = intParam(query, "skip");
            int limit = intParam(query, "limit");
            Integer count = counts.get(tabId);
            JsonArray items = new JsonArray();
            for (int n = Math.max(skip, 0); count != null && n < count && n < skip + limit; n++) {
                JsonObject item = new JsonObject();
                item.addProperty("url", getBaseUrl() + "pictures/" + tabId + "/" + n + ".png");
                items.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            reply(exchange, 200, "application/json", envelope(data));
        } else if (picture.matches() && Integer.parseInt(picture.group(2))
                < counts.getOrDefault(Integer.parseInt(picture.group(1)), 0)) {
            reply(exchange, 200, "image/png", drawPicture(Integer.parseInt(picture.group(1)),
                    Integer.parseInt(picture.group(2))));
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] envelope(com.google.gson.JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.add("data", data);
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A picture in one colour of its own; heights vary so that the grid is staggered. */
    private static byte[] drawPicture(int tabId, int n) throws IOException {
        BufferedImage image = new BufferedImage(120, 120 + 30 * (n % 4), BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((tabId * 0.37f + n * 0.13f) % 1f, 0.6f, 0.9f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static int intParam(Map<String, String> query, String name) {
        try {
            return Integer.parseInt(query.get(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
