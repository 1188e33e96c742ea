// Stand-in for the game's LBS server (a game's server is not rebuilt): a small HTTP server on this
// machine. Every POST to /v1/<method>?gameid=G&lat=..&log=.. with the game's X-LBS-TOKEN keeps the
// poster's location; /v1/neighbor also answers the other players of the game and server id,
// nearest first, filtered by distance (metres) and period (seconds), paged by cursor and limit.
package lbs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LbsServer implements HttpHandler {
    private final HttpServer server;
    private final String token;
    /** Per game id, the last entry {user, location{lat, log}, serverid, time} of each player. */
    private final Map<String, Map<String, JSONObject>> games = new HashMap<>();

    /** Starts on the port (0: a free one) of this machine's loopback address. */
    public LbsServer(int port, String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/", this);
        server.start();
    }

    /** The base URL, the value of the UniSDK prop UNISDK_LBS_URL. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            if (!token.equals(exchange.getRequestHeaders().getFirst("X-LBS-TOKEN"))) {
                status = 403;
                reply = new JSONObject().put("error", "bad token").toString();
            } else {
                String method = exchange.getRequestURI().getPath().substring("/v1/".length());
                reply = answer(method, query(exchange.getRequestURI().getRawQuery()),
                        new JSONObject(read(exchange.getRequestBody()))).toString();
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            reply = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String method, Map<String, String> q, JSONObject body) throws JSONException {
        final double lat = Double.parseDouble(q.get("lat")), log = Double.parseDouble(q.get("log"));
        String serverId = q.containsKey("serverid") ? q.get("serverid") : "0";
        JSONObject user = body.optJSONObject("user") == null ? new JSONObject() : body.optJSONObject("user");
        String me = user.optString("roleid", user.optString("uid", user.optString("udid")));
        long now = System.currentTimeMillis();
        JSONObject entry = new JSONObject().put("user", user).put("serverid", serverId).put("time", now)
                .put("location", new JSONObject().put("lat", lat).put("log", log));
        Map<String, JSONObject> players = games.get(q.get("gameid"));
        if (players == null) {
            players = new HashMap<>();
            games.put(q.get("gameid"), players);
        }
        players.put(me, entry);
        if (!"neighbor".equals(method)) {
            return new JSONObject().put("saved", entry);
        }
        double distance = number(q, "distance");
        double period = number(q, "period");
        List<JSONObject> near = new ArrayList<>();
        for (Map.Entry<String, JSONObject> other : players.entrySet()) {
            JSONObject e = other.getValue();
            JSONObject loc = e.getJSONObject("location");
            double d = metres(lat, log, loc.getDouble("lat"), loc.getDouble("log"));
            if (!other.getKey().equals(me) && serverId.equals(e.getString("serverid"))
                    && (distance == 0 || d <= distance)
                    && (period == 0 || now - e.getLong("time") <= period * 1000)) {
                near.add(new JSONObject().put("user", e.get("user")).put("location", loc).put("metres", d));
            }
        }
        Collections.sort(near, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(a.optDouble("metres"), b.optDouble("metres"));
            }
        });
        int cursor = (int) number(q, "cursor");
        int end = q.containsKey("limit") ? Math.min(near.size(), cursor + (int) number(q, "limit")) : near.size();
        JSONArray results = new JSONArray();
        for (int i = cursor; i < end; ++i) {
            near.get(i).remove("metres");
            results.put(near.get(i));
        }
        return new JSONObject().put("results", results).put("total", near.size())
                .put("cursor", end < near.size() ? end : 0);
    }

    /** Great-circle distance on a sphere of the earth's mean radius. */
    private static double metres(double lat1, double log1, double lat2, double log2) {
        double dLat = Math.toRadians(lat2 - lat1), dLog = Math.toRadians(log2 - log1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLog / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static double number(Map<String, String> q, String key) {
        return q.containsKey(key) ? Double.parseDouble(q.get(key)) : 0;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
