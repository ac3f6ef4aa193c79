/*
 * A loopback HTTP server answers /fcm/send like the FCM legacy endpoint, accepting and recording a
 * message only when its "to" is a token FirebaseInstanceId issued.
 */
package com.google.firebase.messaging;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

// Stands in for FCM's legacy HTTP send endpoint (POST /fcm/send), which the app posts
// notifications to: a loopback server that delivers only to tokens FirebaseInstanceId issued.
public final class FcmSendServer {
    private static final List<String> MESSAGES = new CopyOnWriteArrayList<>();
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());
    private static String baseUrl;

    private FcmSendServer() {
    }

    /** Starts the server once; returns its base URL "http://127.0.0.1:<port>/". */
    public static synchronized String start() {
        if (baseUrl == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/fcm/send", FcmSendServer::send);
                server.start();
                baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return baseUrl;
    }

    /** The JSON bodies of the messages accepted so far. */
    public static List<String> messages() {
        return new ArrayList<>(MESSAGES);
    }

    private static void send(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            // Neither the HTTP method nor an Authorization header is checked here, while FCM
            // rejects requests without a valid server key.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject json = new Gson().fromJson(body, JsonObject.class);
            JsonElement to = json == null ? null : json.get("to");
            boolean delivered = to != null && to.isJsonPrimitive() && FirebaseInstanceId.isIssued(to.getAsString());
            if (delivered) MESSAGES.add(body);
            long id = IDS.incrementAndGet();
            reply = "{\"multicast_id\":" + id + ",\"success\":" + (delivered ? 1 : 0)
                    + ",\"failure\":" + (delivered ? 0 : 1) + ",\"canonical_ids\":0,\"results\":["
                    + (delivered ? "{\"message_id\":\"0:" + id + "\"}" : "{\"error\":\"NotRegistered\"}") + "]}";
        } catch (RuntimeException e) {
            status = 400;
            reply = "{\"error\":\"JSON_PARSING_ERROR\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
