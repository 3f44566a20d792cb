// Stand-in for the app's own API server (every NetLoading path, the zip and image files, the Qiniu upload), on 127.0.0.1.
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parameters come from the query string, a form body, a JSON body (Req.json) or a multipart body
 * (text parts as parameters, file parts in Req.files). An unknown path answers 404, a handler
 * error 500.
 */
public class ApiServer {

    private static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");

    private final HttpServer server;
    private final ExecutorService pool;
    private final Api api;

    /** One request as the endpoints see it. */
    static final class Req {
        final String path;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        JsonObject json;
        String body = "";

        Req(String path) {
            this.path = path;
        }

        /** The parameter, "" when absent. */
        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    /** A reply that is not a JSON envelope (a file or a page). */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api = new Api("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ApiServer");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    /** Starts a server with an empty store and the seed data; port 0 takes any free port. */
    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer(port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** A copy of the store (users, scores, orders, records, upload keys), for checks. */
    public JsonObject state() {
        return api.state();
    }

    /** The bytes stored by qiniu/upload under key, or null. */
    public byte[] uploaded(String key) {
        return api.uploaded(key);
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(Integer.parseInt(args[0]));
        System.out.println("API server stand-in at " + s.baseUrl());
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex.getRequestURI().getPath().substring(1));
            form(ex.getRequestURI().getRawQuery(), req.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            req.body = new String(body, StandardCharsets.UTF_8);
            if (type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9), req);
            } else if (type.contains("json")) {
                req.json = JsonParser.parseString(req.body).getAsJsonObject();
            } else {
                form(req.body, req.params);
            }
            Object out = api.handle(req);
            if (out == null) {
                reply = new Reply(404, "text/plain; charset=UTF-8", ("no such path: " + req.path).getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof Reply) {
                reply = (Reply) out;
            } else {
                reply = new Reply(200, "application/json; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private static void form(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0 && pos + delim.length + 1 < body.length && body[pos + delim.length] != '-') {
            int head = pos + delim.length + 2;
            int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4;
            int next = indexOf(body, delim, data);
            String headers = new String(body, head, data - head, StandardCharsets.UTF_8);
            Matcher m = PART_NAME.matcher(headers);
            if (m.find()) {
                byte[] value = Arrays.copyOfRange(body, data, next - 2);
                if (headers.contains("filename=")) {
                    req.files.put(m.group(1), value);
                } else {
                    req.params.put(m.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] find, int from) {
        outer:
        for (int i = from; i <= data.length - find.length; i++) {
            for (int j = 0; j < find.length; j++) {
                if (data[i + j] != find[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
