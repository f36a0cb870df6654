package mm.anime.sub.moe.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's feed server (anime-feed.example), which can't be had here. It serves the
 * files under stubs/server/data/anime-feed on 127.0.0.1 and is also an HTTP proxy for that host:
 * {@link #start()} points the JVM's http.proxyHost/http.proxyPort at it, so the app's URLs stay
 * as they are.
 * <ul>
 * <li>{@code /X.php?page=N}: the file X/page-N.json, or [] when there is none (an empty array
 * ends a list).</li>
 * <li>{@code /X.php?after=N}: the objects of X.json whose "id" is greater than N, at most
 * {@link #EPISODES_PER_PAGE}.</li>
 * <li>{@code /X.php}: X.json; any other path: that file (the cover images), or 404.</li>
 * </ul>
 */
public class FeedServer implements HttpHandler {
    public static final String HOST = "anime-feed.example";
    public static final int EPISODES_PER_PAGE = 6;

    private final Path root;
    private HttpServer server;
    /** Path and query of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public FeedServer(Path root) {
        this.root = root;
    }

    /** Serves stubs/server/data/anime-feed from the project's root. */
    public FeedServer() {
        this(Paths.get("stubs", "server", "data", "anime-feed"));
    }

    public FeedServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        // From here, http requests made through Java's URL connections, to any host, reach this
        // server and are answered from the files, whereas the real feed host only gets its own.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        requests.add(query == null ? path : path + "?" + query);
        byte[] body = null;
        String type = "application/json";
        if (path.endsWith(".php")) {
            String base = path.substring(1, path.length() - ".php".length());
            String page = parameter(query, "page");
            String after = parameter(query, "after");
            if (page != null) {
                Path file = root.resolve(base).resolve("page-" + page + ".json");
                body = Files.exists(file) ? Files.readAllBytes(file) : "[]".getBytes("UTF-8");
            } else if (Files.exists(root.resolve(base + ".json"))) {
                String json = new String(Files.readAllBytes(root.resolve(base + ".json")), "UTF-8");
                try {
                    body = (after == null ? json : episodesAfter(new JSONArray(json), Integer.parseInt(after))).getBytes("UTF-8");
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        } else {
            Path file = root.resolve(path.substring(1));
            if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String episodesAfter(JSONArray episodes, int cursor) throws JSONException {
        JSONArray page = new JSONArray();
        for (int i = 0; i < episodes.length() && page.length() < EPISODES_PER_PAGE; i++) {
            if (episodes.getJSONObject(i).getInt("id") > cursor) {
                page.put(episodes.getJSONObject(i));
            }
        }
        return page.toString();
    }

    private static String parameter(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }
}
