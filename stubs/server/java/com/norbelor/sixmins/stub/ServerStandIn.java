// Server stand-in: a small HTTP server on this machine that answers every address in
// ServerConfigs from the data files beside it (stubs/server/data), computing each answer from the
// request. It is not part of the app; the start and the tests run it on a free port.
package com.norbelor.sixmins.stub;

import com.norbelor.sixmins.utils.AES256Cipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ServerStandIn {
    private static final String KEY = "AES_KEY_PLACEHOLDER";
    private final HttpServer server;
    private final File data;
    private final String base;

    public ServerStandIn(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address that ServerConfigs.SERVER_URL is set to. */
    public String url() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> params = params(exchange);
            if (path.startsWith("media/")) {
                File file = new File(data, "media/" + path.substring(path.lastIndexOf('/') + 1));
                if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                } else {
                    status = 404;
                    body = new byte[0];
                }
            } else {
                body = answer(path, params).getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | RuntimeException e) {
            body = "-1".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** "-1" for a request that can't be answered, as the real server does. */
    private String answer(String path, Map<String, String> params) throws IOException, JSONException {
        switch (path) {
            case "lessons": {
                int lastIndex = Integer.parseInt(params.get("last_index"));
                JSONArray all = new JSONArray(read("lessons.json")), result = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject lesson = all.getJSONObject(i);
                    if (Integer.parseInt(lesson.getString("episode")) <= lastIndex) continue;
                    for (String field : new String[]{"title", "data", "mp3", "image"}) {
                        lesson.put(field, AES256Cipher.AES_Encode(absolute(lesson.getString(field)), KEY));
                    }
                    result.put(lesson);
                }
                return result.toString();
            }
            case "update": {
                JSONObject update = new JSONObject(absolute(read("update.json")));
                String newer = compareVersions(params.get("version"), update.getString("latest")) < 0 ? "1" : "0";
                JSONObject answer = new JSONObject();
                answer.put("type", "1");
                answer.put("update", newer + (update.getBoolean("new_apps") ? "1" : "0"));
                answer.put("linkUpdate", update.getString("linkUpdate"));
                answer.put("apps", update.getJSONArray("apps"));
                return answer.toString();
            }
            case "channels": {
                JSONObject channels = new JSONObject(absolute(read("channels.json")));
                String country = String.valueOf(Integer.parseInt(params.get("country_id")));
                return channels.has(country) ? channels.getJSONArray(country).toString() : "[]";
            }
            case "words": {
                String word = params.get("word").toLowerCase();
                JSONArray all = new JSONArray(read("words.json")), result = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getString("word").startsWith(word)) result.put(all.getJSONObject(i));
                }
                return result.toString();
            }
            case "apps":
            case "countries":
            case "videos":
            case "quiz":
                return absolute(read(path + ".json"));
            default:
                return "-1";
        }
    }

    private String absolute(String text) {
        return text.replace("\"media/", "\"" + base + "media/").replaceFirst("^media/", base + "media/");
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) return diff;
        }
        return 0;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
