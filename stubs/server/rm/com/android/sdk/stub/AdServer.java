package rm.com.android.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the ad SDK's ad server and error collector, which can't be had here. It runs on
 * 127.0.0.1 and answers from the files under stubs/server/data/ads; "${base}" in a file becomes
 * this server's own address, so image, video, html and tracking URLs point back at it. Point
 * HttpRequester.apiUrl at {@link #apiUrl()} and HttpRequester.trafficShieldUrl at {@link #base()}.
 * <ul>
 * <li>POST /api/v5: told apart by the body's route.operation. "fetch" answers
 * {"settings": settings.json, "ad": ...} with the ad from {adUnit}/[{nativeType}/]{placementId}.json,
 * or default.json beside it (404 when neither is there, 500 for a placement {@link #refuse}d);
 * "click" answers click.json; any other operation (events and routes) answers {}.</li>
 * <li>POST /api/v4/mobile_apps/{mediaId}/errors.json: an error report, answered {}.</li>
 * <li>any other path: the file under media/ of that name (images, video, html pages), or an empty
 * 200 for the tracking URLs under /track/.</li>
 * </ul>
 * Everything is recorded, in order: {@link #api} (the bodies sent to the API), {@link #errors}
 * (error reports) and {@link #hits} (the paths of every other request).
 */
public class AdServer implements HttpHandler {
    private final Path root;
    private HttpServer server;
    private final Set<String> refused = new CopyOnWriteArraySet<>();

    public final List<JSONObject> api = new CopyOnWriteArrayList<>();
    public final List<JSONObject> errors = new CopyOnWriteArrayList<>();
    public final List<String> hits = new CopyOnWriteArrayList<>();

    public AdServer(Path root) {
        this.root = root;
    }

    /** Serves stubs/server/data/ads from the project's root. */
    public AdServer() {
        this(Paths.get("stubs", "server", "data", "ads"));
    }

    public AdServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String apiUrl() {
        return base() + "/api/v5";
    }

    /** Fetches for this placement get a 500 from now on. */
    public void refuse(String placementId) {
        refused.add(placementId);
    }

    /** The routes of the API bodies whose operation is this one. */
    public List<JSONObject> routes(String operation) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject body : api) {
            JSONObject route = body.optJSONObject("route");
            if (route != null && operation.equals(route.optString("operation"))) {
                out.add(route);
            }
        }
        return out;
    }

    /** How many requests reached this path. */
    public int hitsOf(String path) {
        int count = 0;
        for (String hit : hits) {
            if (hit.equals(path)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Waits up to ten seconds for the condition, running the main looper's tasks between looks
     * (the SDK posts its callbacks there). Returns whether it came true.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] request = readAll(exchange.getRequestBody());
        try {
            if (path.equals("/api/v5")) {
                JSONObject body = new JSONObject(new String(request, "UTF-8"));
                api.add(body);
                answerApi(exchange, body);
            } else if (path.startsWith("/api/v4/mobile_apps/") && path.endsWith("/errors.json")) {
                errors.add(new JSONObject(new String(request, "UTF-8")));
                send(exchange, 200, "{}".getBytes("UTF-8"));
            } else {
                hits.add(path);
                Path file = root.resolve("media").resolve(path.substring(1));
                if (path.startsWith("/track/")) {
                    send(exchange, 200, new byte[0]);
                } else if (!path.contains("..") && Files.isRegularFile(file)) {
                    send(exchange, 200, Files.readAllBytes(file));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            }
        } catch (JSONException e) {
            send(exchange, 400, new byte[0]);
        }
    }

    private void answerApi(HttpExchange exchange, JSONObject body) throws IOException, JSONException {
        JSONObject route = body.optJSONObject("route");
        String operation = route == null ? "" : route.optString("operation");
        if (operation.equals("fetch")) {
            String placementId = route.optString("placementId");
            Path folder = root.resolve(route.optString("adUnit"));
            if (route.has("nativeType")) {
                folder = folder.resolve(route.optString("nativeType"));
            }
            Path ad = folder.resolve(placementId + ".json");
            if (!Files.isRegularFile(ad)) {
                ad = folder.resolve("default.json");
            }
            if (refused.contains(placementId)) {
                send(exchange, 500, new byte[0]);
            } else if (placementId.contains("..") || !Files.isRegularFile(ad)) {
                send(exchange, 404, new byte[0]);
            } else {
                JSONObject answer = new JSONObject();
                answer.put("settings", new JSONObject(read(root.resolve("settings.json"))));
                answer.put("ad", new JSONObject(read(ad)));
                send(exchange, 200, answer.toString().getBytes("UTF-8"));
            }
        } else if (operation.equals("click")) {
            send(exchange, 200, read(root.resolve("click.json")).getBytes("UTF-8"));
        } else {
            send(exchange, 200, "{}".getBytes("UTF-8"));
        }
    }

    private String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), "UTF-8").replace("${base}", base());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
