/*
 * Stand-in for the app's server (problem reports, player logs) and the audio SDK's server
 * (sessions), which can't be had here. It listens on this machine only, stores each posted JSON
 * record, answers with what it stored (400 for a record that lacks a field), and lists what it
 * holds on a GET. Run: java stubs/com/sollavo/standin/StandInServer.java [port]
 */
package com.sollavo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class StandInServer {
    public static final int DEFAULT_PORT = 8089;

    /** Each endpoint and the fields its records must have. */
    private static final Map<String, String[]> ENDPOINTS = Map.of(
            "/app/report", new String[]{"email", "description"},
            "/app/logs", new String[]{"type"},
            "/audio-sdk/sessions", new String[]{"id", "key", "started"});

    private final HttpServer server;
    private final Map<String, List<String>> records = new ConcurrentHashMap<>();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer(port);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** The records posted to an endpoint, oldest first. */
    public List<String> records(String path) {
        return records.computeIfAbsent(path, p -> new ArrayList<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] fields = ENDPOINTS.get(path);
        if (fields == null) {
            answer(exchange, 404, "{\"error\":\"no endpoint " + path + "\"}");
        } else if ("GET".equals(exchange.getRequestMethod())) {
            List<String> stored = records(path);
            synchronized (stored) {
                answer(exchange, 200, "[" + String.join(",", stored) + "]");
            }
        } else if ("POST".equals(exchange.getRequestMethod())) {
            String record = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            for (String field : fields) {
                if (!record.startsWith("{") || !Pattern.compile("\"" + field + "\"\\s*:").matcher(record).find()) {
                    answer(exchange, 400, "{\"error\":\"the record lacks " + field + "\"}");
                    return;
                }
            }
            List<String> stored = records(path);
            synchronized (stored) {
                stored.add(record);
            }
            answer(exchange, 200, record);
        } else {
            answer(exchange, 405, "{\"error\":\"GET or POST\"}");
        }
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + port
                + " (POST or GET " + String.join(", ", ENDPOINTS.keySet()) + ")");
    }
}
