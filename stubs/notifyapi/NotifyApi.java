// Stand-in for the site's notify API, a server that can't be had here: a small working replacement on loopback,
// for tests and tries. notify.wait {"token","cursor"} answers {"cursor","events":[{"chat","title","body"}]} with the
// events past the cursor, waiting a few seconds when there are none; notify.off {"token"} forgets the token; a token
// it doesn't know gets 401.
package notifyapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

public class NotifyApi {
    /** Each request as "name body", in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public long waitMillis = 3000;
    private final HttpServer server;
    private final HashMap<String, ArrayList<JSONObject>> events = new HashMap<String, ArrayList<JSONObject>>();
    private long cursor;

    public NotifyApi() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
        server.start();
    }
    /** The base that the app's request names are appended to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php?r=";
    }
    public void stop() {
        server.stop(0);
    }
    public synchronized void addToken(String token) {
        events.putIfAbsent(token, new ArrayList<JSONObject>());
    }
    public synchronized boolean knows(String token) {
        return events.containsKey(token);
    }
    /** A new event for the token's device, under the next cursor. */
    public synchronized void push(String token, int chat, String title, String body) throws Exception {
        events.get(token).add(new JSONObject().put("cursor", ++cursor).put("chat", chat).put("title", title).put("body", body));
        notifyAll();
    }

    private void handle(HttpExchange x) throws IOException {
        String name = x.getRequestURI().getQuery().replaceFirst(".*\\br=([^&]*).*", "$1");
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(name + " " + body);
        int status = 200;
        String out = "{}";
        try {
            JSONObject in = new JSONObject(body);
            String token = in.optString("token");
            synchronized (this) {
                if (!events.containsKey(token))
                    status = 401;
                else if (name.equals("notify.off"))
                    events.remove(token);
                else if (name.equals("notify.wait")) {
                    long from = in.getLong("cursor"), end = System.currentTimeMillis() + waitMillis;
                    JSONArray found = after(token, from);
                    while (found.length() == 0 && events.containsKey(token) && System.currentTimeMillis() < end) {
                        wait(Math.max(1, end - System.currentTimeMillis()));
                        found = after(token, from);
                    }
                    out = new JSONObject().put("cursor", Math.max(from, cursor)).put("events", found).toString();
                } else
                    status = 404;
            }
        } catch (Exception e) {
            status = 400;
        }
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(status, b.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(b);
        }
    }
    private JSONArray after(String token, long from) throws Exception {
        JSONArray a = new JSONArray();
        if (events.containsKey(token))
            for (JSONObject e : events.get(token))
                if (e.getLong("cursor") > from)
                    a.put(e);
        return a;
    }
}
