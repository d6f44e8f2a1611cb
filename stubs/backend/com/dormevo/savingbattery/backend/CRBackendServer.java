// Replaces the app's remote backend (update config and feedback) for runs and tests on this machine:
// the real server is not reachable here. Plain Java 17 + Gson, test scope only.
package com.dormevo.savingbattery.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * POST /config/get {appSource, channelName, configKey} answers the config held for configKey;
 * POST /feedback/submit {content, phone, appSource, channelName} stores the feedback.
 * Answers are {"code":..,"message":..,"data":..} with HTTP 200, as the app reads the code inside.
 */
public final class CRBackendServer {

    public record Feedback(String content, String phone, String appSource, String channelName) {
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final Map<String, JsonObject> configs = new HashMap<>();
    private final List<Feedback> feedbacks = new CopyOnWriteArrayList<>();

    private CRBackendServer(int port, Path configFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(configFile, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                configs.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config/get", exchange -> handle(exchange, this::config));
        server.createContext("/feedback/submit", exchange -> handle(exchange, this::feedback));
    }

    /** Starts on 127.0.0.1; port 0 takes a free port (see {@link #port()}). */
    public static CRBackendServer start(int port, Path configFile) throws IOException {
        CRBackendServer backend = new CRBackendServer(port, configFile);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The feedback stored so far, oldest first. */
    public List<Feedback> feedbacks() {
        return List.copyOf(feedbacks);
    }

    private JsonObject config(JsonObject request) {
        String key = string(request, "configKey");
        JsonObject config = configs.get(key);
        return config == null ? answer(404, "no config for " + key, null) : answer(200, "ok", config);
    }

    private JsonObject feedback(JsonObject request) {
        String content = string(request, "content");
        if (content == null || content.trim().isEmpty()) {
            return answer(400, "反馈内容不能为空", null);
        }
        feedbacks.add(new Feedback(content, string(request, "phone"), string(request, "appSource"),
                string(request, "channelName")));
        return answer(200, "ok", GSON.toJsonTree("ok"));
    }

    private static void handle(HttpExchange exchange, Function<JsonObject, JsonObject> route) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_METHOD, -1);
                return;
            }
            JsonObject answer;
            try (InputStream in = exchange.getRequestBody()) {
                JsonElement body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                answer = route.apply(body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
            } catch (RuntimeException e) {
                answer = answer(400, "bad request: " + e.getMessage(), null);
            }
            byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static JsonObject answer(int code, String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.add("data", data);
        return answer;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** Runs alone: [port (default 8080)] [config file (default stubs/backend/configs.json)]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path config = Path.of(args.length > 1 ? args[1] : "stubs/backend/configs.json");
        CRBackendServer backend = start(port, config);
        System.out.println("CRBackendServer listening on http://127.0.0.1:" + backend.port() + "/");
    }
}
