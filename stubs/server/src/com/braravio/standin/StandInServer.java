/*
 * Stand-in server for the servers the app talks to, which can't be reached here. One small HTTP
 * server on this machine answers what the app asks, from the request and from what it has stored:
 *  - the readings collection (POST /wxengine/rest/collection/mobileWeatherStation),
 *  - onsite reports (POST /wxengine/rest/onsite_report, DELETE /wxengine/rest/onsite_report/{id})
 *    and their web pages (GET /onsitereports/?id={id}),
 *  - the sensor config (GET /anemometer_config.json, from data/anemometer_config.json) and the
 *    pages its addresses name (GET /pages/{name}),
 *  - the weather-data library's token check and model runs (GET /library/token,
 *    GET /library/model_data, nearest point of data/model_points.json),
 *  - the meters' firmware version files and firmware (GET /firmware/{file}, from data/firmware).
 * GET /store shows what it keeps. The app's "windmeter.server" setting points it here.
 */
package com.braravio.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInServer {
    private static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    private final HttpServer server;
    private final Path data;
    private final List<JsonObject> uploads = new ArrayList<>();
    private final Map<Integer, JsonObject> reports = new LinkedHashMap<>();
    private int nextReportId = 1;

    public StandInServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        StandInServer server = new StandInServer(port, data).start();
        System.out.println("Stand-in server on " + server.address() + " (data from " + data.toAbsolutePath() + ")");
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the app's "windmeter.server" setting. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<JsonObject> uploads() {
        return new ArrayList<>(uploads);
    }

    public synchronized Map<Integer, JsonObject> reports() {
        return new LinkedHashMap<>(reports);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            if (method.equals("POST") && path.equals("/wxengine/rest/collection/mobileWeatherStation")) {
                postUpload(exchange);
            } else if (method.equals("POST") && path.equals("/wxengine/rest/onsite_report")) {
                postReport(exchange, query.getOrDefault("speed_unit", "mps"));
            } else if (method.equals("DELETE") && path.startsWith("/wxengine/rest/onsite_report/")) {
                deleteReport(exchange, Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)), query.get("uniqueIdentifier"));
            } else if (method.equals("GET") && path.equals("/anemometer_config.json")) {
                // The config's addresses name this server as {server}.
                send(exchange, 200, Files.readString(data.resolve("anemometer_config.json"))
                        .replace("{server}", address()).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.startsWith("/pages/")) {
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                send(exchange, 200, ("<html><body><h1>" + path.substring("/pages/".length()) + "</h1></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.equals("/library/token")) {
                checkToken(exchange, query.get("key"));
            } else if (method.equals("GET") && path.equals("/library/model_data")) {
                modelData(exchange, Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")),
                        Integer.parseInt(query.getOrDefault("model_id", "-1")));
            } else if (method.equals("GET") && path.equals("/onsitereports/")) {
                JsonObject report = reports().get(Integer.parseInt(query.get("id")));
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                send(exchange, report != null ? 200 : 404, ("<html><body><h1>Onsite report " + query.get("id") + "</h1><pre>"
                        + (report != null ? report : "deleted") + "</pre></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.startsWith("/firmware/")) {
                sendFile(exchange, data.resolve("firmware").resolve(Paths.get(path).getFileName().toString()));
            } else if (method.equals("GET") && path.equals("/store")) {
                JsonObject store = new JsonObject();
                store.add("uploads", new Gson().toJsonTree(uploads()));
                store.add("onsite_reports", new Gson().toJsonTree(reports()));
                send(exchange, 200, store);
            } else {
                send(exchange, 404, status(404, "no such resource: " + method + " " + path));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, status(400, String.valueOf(e.getMessage())));
        }
    }

    private void postUpload(HttpExchange exchange) throws IOException {
        JsonObject upload = JsonParser.parseString(body(exchange)).getAsJsonObject();
        int id;
        synchronized (this) {
            uploads.add(upload);
            id = uploads.size();
        }
        int observations = upload.has("observations") ? upload.getAsJsonArray("observations").size() : 0;
        send(exchange, 200, status(200, "mobile-obs-" + id + "-" + observations));
    }

    private void postReport(HttpExchange exchange, String speedUnit) throws IOException {
        JsonObject report = JsonParser.parseString(body(exchange)).getAsJsonObject().getAsJsonObject("onsite_report");
        int id;
        synchronized (this) {
            id = nextReportId++;
            report.addProperty("speed_unit", speedUnit);
            reports.put(id, report);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status_message", address() + "/onsitereports/?id=" + id);
        answer.addProperty("narrative", String.format(Locale.US, "Wind %.1f %s gusting %.1f %s from %s",
                report.get("windAvg").getAsDouble(), speedUnit, report.get("windGust").getAsDouble(), speedUnit,
                COMPASS[(int) Math.round(report.get("windDir").getAsDouble() / 22.5) % 16]));
        answer.addProperty("onsite_report_id", id);
        send(exchange, 200, answer);
    }

    private void deleteReport(HttpExchange exchange, int id, String uniqueIdentifier) throws IOException {
        boolean deleted;
        synchronized (this) {
            JsonObject report = reports.get(id);
            deleted = report != null && report.get("uniqueIdentifier").getAsString().equals(uniqueIdentifier);
            if (deleted) {
                reports.remove(id);
            }
        }
        send(exchange, deleted ? 200 : 404, status(deleted ? 200 : 404, deleted ? "report " + id + " deleted" : "no report " + id + " of " + uniqueIdentifier));
    }

    private void checkToken(HttpExchange exchange, String key) throws IOException {
        boolean given = key != null && !key.isEmpty();
        JsonObject answer = status(given ? 200 : 401, given ? "key " + key + " accepted" : "no key given");
        send(exchange, given ? 200 : 401, answer);
    }

    /** The models of the point nearest to lat, lon: all of them for modelId -1, else that one. */
    private void modelData(HttpExchange exchange, double lat, double lon, int modelId) throws IOException {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : JsonParser.parseString(Files.readString(data.resolve("model_points.json"))).getAsJsonArray()) {
            JsonObject point = element.getAsJsonObject();
            double dLat = point.get("latitude").getAsDouble() - lat;
            double dLon = (point.get("longitude").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLon * dLon < best) {
                best = dLat * dLat + dLon * dLon;
                nearest = point;
            }
        }
        JsonArray models = new JsonArray();
        for (JsonElement model : nearest.getAsJsonArray("models")) {
            if (modelId == -1 || model.getAsJsonObject().get("model_id").getAsInt() == modelId) {
                models.add(model);
            }
        }
        send(exchange, models.size() > 0 ? 200 : 404, models);
    }

    private static JsonObject status(int code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("status_code", code);
        status.addProperty("status_message", message);
        return status;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void sendFile(HttpExchange exchange, Path file) throws IOException {
        if (Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, status(404, "no file " + file.getFileName()));
        }
    }

    private static void send(HttpExchange exchange, int code, JsonElement json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, code, new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
