// Stand-in for the public location web service (not reachable here): serves its three endpoints
// on 127.0.0.1 at a free port, every answer computed from the request and a data file of boarding
// spots and transport hubs (stubs/service/location-data.json). Used by the tests and the example.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LocationWebService {
    private final JSONObject data;
    private final String secretKey;
    private final HttpServer server;
    /** Requests served so far. */
    public final AtomicInteger requests = new AtomicInteger();

    /**
     * @param secretKey when not null, every request must carry sig = md5(path + "?" + sorted
     *                  parameters + secretKey)
     */
    public LocationWebService(File dataFile, String secretKey) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        this.secretKey = secretKey;
        // Listens only on the loopback address at a port the system picks, so clients must build
        // addresses with url(), unlike the public service, which answers at its own fixed host.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        TreeMap<String, String> params = new TreeMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String body;
        try {
            body = answer(exchange.getRequestURI().getPath(), params).toString();
        } catch (Exception e) {
            body = "{\"status\":500,\"message\":\"" + e + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, TreeMap<String, String> params) throws Exception {
        String sig = params.remove("sig");
        if (params.get("key") == null || params.get("key").isEmpty()) return status(311, "key is missing");
        if (secretKey != null) {
            StringBuilder signed = new StringBuilder(path).append('?');
            for (String key : params.keySet()) signed.append(key).append('=').append(params.get(key)).append('&');
            signed.setLength(signed.length() - 1);
            byte[] md5 = MessageDigest.getInstance("MD5").digest((signed + secretKey).getBytes(StandardCharsets.UTF_8));
            if (!String.format("%032x", new BigInteger(1, md5)).equals(sig)) return status(111, "signature mismatch");
        }
        LatLng at = parseLatLng(params.get("location"));
        if (at == null) return status(310, "location is missing or malformed");
        switch (path) {
            case "/ws/tpp/v1/search":
                return status(0, "query ok").put("data", nearestSpots(at, Integer.parseInt(params.getOrDefault("page_size", "10"))));
            case "/ws/tls/v1/tpp/fences":
                return wrap(fences(at));
            case "/ws/tls/v1/tpp/search":
                JSONObject fence = findSubFence(params.get("fence_id"));
                if (fence == null) return status(312, "fence_id not found");
                return wrap(new JSONObject().put("name", fence.getString("name")).put("request_id", params.get("reqid"))
                        .put("polygon", fence.getString("polygon")).put("data", fenceSpots(fence, at)));
            default:
                return status(404, "no such service");
        }
    }

    private static JSONObject status(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static JSONObject wrap(JSONObject detail) throws JSONException {
        return status(0, "query ok").put("data", status(0, "ok").put("detail", detail));
    }

    private JSONArray nearestSpots(LatLng at, int pageSize) throws JSONException {
        JSONArray spots = data.getJSONArray("spots");
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < spots.length(); i++) {
            JSONObject spot = spots.getJSONObject(i);
            sorted.add(new JSONObject().put("id", spot.getString("id")).put("title", spot.getString("title"))
                    .put("location", location(spot)).put("park_time", spot.getInt("park_time"))
                    .put("score", spot.getDouble("score")).put("distance", metres(at, spot))
                    .put("adcode", spot.getLong("adcode"))
                    .put("ext", new JSONObject().put("cross", spot.getInt("cross")).toString()));
        }
        sorted.sort((a, b) -> a.optInt("distance") - b.optInt("distance"));
        return new JSONArray(sorted.subList(0, Math.min(pageSize, sorted.size())));
    }

    private JSONObject fences(LatLng at) throws JSONException {
        JSONArray hubs = data.getJSONArray("hubs");
        for (int i = 0; i < hubs.length(); i++) {
            JSONObject hub = hubs.getJSONObject(i);
            if (!contains(hub.getString("polygon"), at)) continue;
            JSONArray subFences = new JSONArray();
            JSONArray hits = new JSONArray();
            JSONArray fences = hub.getJSONArray("sub_fences");
            for (int j = 0; j < fences.length(); j++) {
                JSONObject fence = fences.getJSONObject(j);
                subFences.put(new JSONObject().put("id", fence.getString("id")).put("name", fence.getString("name")));
                if (contains(fence.getString("polygon"), at)) {
                    hits.put(new JSONObject().put("id", fence.getString("id")).put("name", fence.getString("name"))
                            .put("polygon", fence.getString("polygon")).put("data", fenceSpots(fence, at)));
                }
            }
            return new JSONObject().put("hit_hub_of_traffic", 1).put("data", new JSONObject().put("name", hub.getString("name"))
                    .put("polygon", hub.getString("polygon")).put("sub_fence", subFences).put("hit_sub_fence", hits));
        }
        return new JSONObject().put("hit_hub_of_traffic", 0);
    }

    private JSONObject findSubFence(String id) throws JSONException {
        JSONArray hubs = data.getJSONArray("hubs");
        for (int i = 0; i < hubs.length(); i++) {
            JSONArray fences = hubs.getJSONObject(i).getJSONArray("sub_fences");
            for (int j = 0; j < fences.length(); j++) {
                if (fences.getJSONObject(j).getString("id").equals(id)) return fences.getJSONObject(j);
            }
        }
        return null;
    }

    private static JSONArray fenceSpots(JSONObject fence, LatLng at) throws JSONException {
        JSONArray spots = fence.getJSONArray("spots");
        JSONArray result = new JSONArray();
        for (int i = 0; i < spots.length(); i++) {
            JSONObject spot = spots.getJSONObject(i);
            result.put(new JSONObject().put("id", spot.getString("id")).put("title", spot.getString("title"))
                    .put("distance", metres(at, spot)).put("location", location(spot)));
        }
        return result;
    }

    private static JSONObject location(JSONObject spot) throws JSONException {
        return new JSONObject().put("lat", spot.getDouble("lat")).put("lng", spot.getDouble("lng"));
    }

    private static LatLng parseLatLng(String text) {
        try {
            String[] parts = text.split(",");
            return parts.length == 2 ? new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1])) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean contains(String polygon, LatLng at) {
        PolygonOptions options = new PolygonOptions();
        for (String point : polygon.split(";")) options.add(parseLatLng(point));
        return new Polygon(new ArrayList<>(), options).contains(at);
    }

    /** Great-circle distance in whole metres. */
    private static int metres(LatLng at, JSONObject spot) throws JSONException {
        double dLat = Math.toRadians(spot.getDouble("lat") - at.latitude);
        double dLng = Math.toRadians(spot.getDouble("lng") - at.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(at.latitude))
                * Math.cos(Math.toRadians(spot.getDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }
}
