/*
 * Stands in for the app's backend (http://www.app.example/client.php, and the question-list hosts
 * www.partyquiz.example and www.app-server.example): an in-memory HTTP server on 127.0.0.1 with an
 * ephemeral port. The app's URLs stay as written; the JVM's proxy setting (http.proxyHost,
 * http.proxyPort) sends them here as absolute-URI requests. Calls are routed on the query's c and
 * a (see Api); any other path serves an uploaded file, query string ignored. API answers are always
 * HTTP 200 with JSON error_code / error_msg.
 */
package com.my.true8.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

    /** Host of the absolute URLs the server hands out for uploaded files. */
    static final String FILE_HOST = "http://www.app.example";

    private static final Pattern NAME = Pattern.compile("[; ]name=\"((?:\\\\.|[^\"\\\\])*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"((?:\\\\.|[^\"\\\\])*)\"");

    private static int newestVersionCode = 1;
    private static String newestVersionName = "1.0";
    private static StoredFile apkFile;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final Api api = new Api(this);

    /** One request's parameters: query string and form fields together, and the uploaded files. */
    static class Request {
        final Map<String, String> params = new LinkedHashMap<>();
        final List<StoredFile> uploads = new ArrayList<>();

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int getInt(String key, int def) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static class StoredFile {
        final String name;
        final String type;
        final byte[] data;

        StoredFile(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    private AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server with empty state and the question lists from questions.json. */
    public static AppServer start() {
        try {
            AppServer server = new AppServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("app server did not start", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        setNewestVersion(1, "1.0", null);
    }

    /**
     * The app version c=update&a=check announces, and the file its url serves (null: none). The
     * default, versionCode 1, is the app's own, so no update is offered.
     */
    public static synchronized void setNewestVersion(int versionCode, String versionName, byte[] apk) {
        newestVersionCode = versionCode;
        newestVersionName = versionName;
        apkFile = apk == null ? null : new StoredFile("true8.apk", "application/vnd.android.package-archive", apk);
    }

    static synchronized Map<String, Object> newestVersion() {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("versionCode", newestVersionCode);
        v.put("versionName", newestVersionName);
        v.put("url", FILE_HOST + "/download/true8_" + newestVersionCode + ".apk");
        return v;
    }

    /** Keeps an uploaded file under dir and gives back its absolute URL. */
    String store(String dir, String key, StoredFile file) {
        String name = file.name.toLowerCase();
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 && dot > name.lastIndexOf('/') ? name.substring(dot) : ".jpg";
        String path = "/" + dir + "/" + key + ext;
        if (file.type.equals("application/octet-stream")) {
            file = new StoredFile(file.name, ext.equals(".png") ? "image/png" : "image/jpeg", file.data);
        }
        files.put(path, file);
        return FILE_HOST + path;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            if (query == null || !path.endsWith("client.php")) {
                serveFile(ex, path);
                return;
            }
            Request req = new Request();
            parseUrlEncoded(query, req.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, req);
            } else if (body.length > 0) {
                parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), req.params);
            }
            Map<String, Object> answer;
            try {
                answer = api.call(req.get("c"), req.get("a"), req);
            } catch (Api.Failure f) {
                answer = Api.error(f.code, f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = Api.error(500, "服务器错误");
            }
            send(ex, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        StoredFile file = files.get(path);
        if (file == null && path.startsWith("/download/")) {
            synchronized (AppServer.class) {
                if (path.equals("/download/true8_" + newestVersionCode + ".apk")) {
                    file = apkFile;
                }
            }
        }
        if (file == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        send(ex, file.type, file.data);
    }

    private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void parseUrlEncoded(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Text parts become params; every part with a filename is an upload, whatever its name. */
    private static void parseMultipart(byte[] body, String contentType, Request req) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headEnd = indexOf(body, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = NAME.matcher(head);
            Matcher filename = FILENAME.matcher(head);
            if (filename.find()) {
                String type = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        type = line.substring(13).trim();
                    }
                }
                req.uploads.add(new StoredFile(filename.group(1).replace("\\\"", "\""), type, content));
            } else if (name.find()) {
                req.params.put(name.group(1).replace("\\\"", "\""), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] sought, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - sought.length; i++) {
            for (int j = 0; j < sought.length; j++) {
                if (data[i + j] != sought[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
