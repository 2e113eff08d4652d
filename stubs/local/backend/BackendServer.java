// Stand-in for the app's backend (MyConstance.HTTP_HOST) and every other outside http/https host the
// code calls: one server on loopback; outside URLs are routed to it with their host kept.
package local.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * start() serves on 127.0.0.1 (ephemeral port) and routes every http/https URL whose host is not
 * loopback to it through an HTTP proxy connection, so the request keeps its host and the code its
 * URLs. Routes match the end of the path; every *Routes class of this package is installed.
 */
public final class BackendServer {

    public interface Route {
        String answer(Call c) throws Exception;
    }

    /** One request. Answer text (JSON), or call raw() for bytes; a null answer is a 404. */
    public static final class Call {
        public final String method, host, path, body;
        public final Map<String, String> query, form;
        byte[] bytes;
        String type = "application/json; charset=utf-8";

        Call(String method, String host, String path, String rawQuery, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
            this.query = parse(rawQuery);
            this.form = parse(body);
        }

        /** The form value, else the query value, else null. */
        public String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        public String raw(byte[] data, String contentType) {
            bytes = data;
            type = contentType;
            return "";
        }
    }

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer server;

    private BackendServer() {}

    public static synchronized int start() {
        if (server != null) return server.getAddress().getPort();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", BackendServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            int port = server.getAddress().getPort();
            System.setProperty("backend.port", String.valueOf(port));
            installRoutes();
            if (System.getProperty("backend.routing") == null) {
                final URL http = new URL("http://127.0.0.1/"), https = new URL("https://127.0.0.1/");
                try {
                    URL.setURLStreamHandlerFactory(p -> "http".equals(p) ? new Handler(http, http, 80)
                            : "https".equals(p) ? new Handler(https, http, 443) : null);
                    System.setProperty("backend.routing", "on");
                } catch (Error e) {
                    System.err.println("backend stand-in: URL routing not set, a factory is already there: " + e);
                }
            }
            return port;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void route(String pathSuffix, Route r) {
        ROUTES.put(trim(pathSuffix), r);
    }

    /** Keeps the data in the given folder from now on: each test starts from the stand-in's own seed data. */
    public static synchronized void useDataDir(File dir) {
        dir.mkdirs();
        System.setProperty("backend.data", dir.getAbsolutePath());
    }

    /**
     * The data folder: system property backend.data, else a new temp dir. A property, not a field, so
     * that every copy of this class (Robolectric loads one per sandbox) and the server agree.
     */
    public static synchronized File dataDir() {
        try {
            if (System.getProperty("backend.data") == null) {
                System.setProperty("backend.data", Files.createTempDirectory("backend").toString());
            }
            File data = new File(System.getProperty("backend.data"));
            data.mkdirs();
            return data;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON array kept in the data folder; empty when the file is not there yet. */
    public static JSONArray load(String file) {
        try {
            File f = new File(dataDir(), file);
            return f.exists() ? new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void save(String file, JSONArray rows) {
        try {
            Files.write(new File(dataDir(), file).toPath(), rows.toString(1).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the static install() of every class of this package whose name ends in Routes. */
    private static void installRoutes() throws IOException {
        URL dir = BackendServer.class.getResource("");
        String[] names;
        try {
            names = dir != null && "file".equals(dir.getProtocol()) ? new File(dir.toURI()).list() : new String[0];
        } catch (Exception e) {
            throw new IOException(e);
        }
        for (String n : names) {
            if (!n.endsWith("Routes.class")) continue;
            try {
                Class.forName("local.backend." + n.substring(0, n.length() - 6), true, BackendServer.class.getClassLoader())
                        .getDeclaredMethod("install").invoke(null);
            } catch (Exception e) {
                System.err.println("backend stand-in: " + n + " not installed: " + e);
            }
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = trim(uri.getRawPath());
            Call c = new Call(ex.getRequestMethod(), host, path, uri.getRawQuery(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Route r = null;
            int best = -1;
            for (Map.Entry<String, Route> e : ROUTES.entrySet()) {
                if (path.endsWith(e.getKey()) && e.getKey().length() > best) {
                    best = e.getKey().length();
                    r = e.getValue();
                }
            }
            String text = null;
            int status = 404;
            if (r != null) {
                try {
                    synchronized (BackendServer.class) {
                        text = r.answer(c);
                    }
                    if (text != null) status = 200;
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 500;
                }
            }
            byte[] out = c.bytes != null ? c.bytes : text != null ? text.getBytes(StandardCharsets.UTF_8) : new byte[0];
            ex.getResponseHeaders().set("Content-Type", c.type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    private static String trim(String path) {
        String p = path == null ? "" : path;
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** http/https handler: loopback URLs go to the JDK's own handler, the rest through the server. */
    private static final class Handler extends URLStreamHandler {
        private final URL own, http;
        private final int port;

        Handler(URL own, URL http, int port) {
            this.own = own;
            this.http = http;
            this.port = port;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return openConnection(u, null);
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            String h = u.getHost();
            if (h.equals("localhost") || h.startsWith("127.") || h.equals("[::1]") || h.equals("::1")) {
                URL d = new URL(own, u.toExternalForm());
                return p == null ? d.openConnection() : d.openConnection(p);
            }
            URL d = new URL(http, "http://" + h + (u.getPort() >= 0 ? ":" + u.getPort() : "") + enc(u.getFile()));
            return d.openConnection(new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("backend.port"))));
        }

        /** Percent-encodes what a request line may not hold (non-ASCII, quotes, brackets), as Android's HTTP stack does. */
        private static String enc(String s) {
            StringBuilder b = new StringBuilder();
            for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
                int c = x & 0xff;
                if (c > 0x20 && c < 0x7f && "\"<>[]{}|\\^`".indexOf(c) < 0) b.append((char) c);
                else b.append(String.format("%%%02X", c));
            }
            return b.toString();
        }

        @Override
        protected int getDefaultPort() {
            return port;
        }

        @Override
        protected synchronized InetAddress getHostAddress(URL u) {
            return null;
        }
    }
}
