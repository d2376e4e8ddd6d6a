package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.arnx.jsonic.JSON;

/**
 * Stand-in for the servers the app talks to, which can't be had here: the app's REST API (Api),
 * the wrapper-HTML and image host media-ref.example (files under stubs/data/media-ref.example),
 * the brand's site www.examplebrand.example (its RSS feeds, files under stubs/data), the
 * member-card server (MemberCard), the zipcode search (Zipcloud) and the sound-code library's
 * service-info server (ServiceInfoSite).
 * HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, the site chosen by the Host header. The code's
 * own hostnames stay: stubs/hosts maps them to this machine (-Djdk.net.hosts.file) and
 * stubs/certs.sh makes the self-signed certificate that the run trusts. It serves from stubs/data;
 * what the app changes is kept in memory for as long as the server runs.
 */
public class StandInServer {

    /** One site: answers the requests for its host. */
    public interface Site {
        Reply handle(Request request) throws Exception;
    }

    /** What the app sent. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        /** The form fields of a urlencoded body. */
        public final Map<String, String> form = new LinkedHashMap<>();
        public String body = "";
        public String authorization;

        public String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }
    }

    /** What the server answers. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=UTF-8", JSON.encode(value).getBytes(StandardCharsets.UTF_8));
        }

        /** A file under stubs/data, or 404. */
        public static Reply file(File file, String type) throws IOException {
            return file.isFile() ? new Reply(200, type, Files.readAllBytes(file.toPath())) : notFound();
        }

        public static Reply notFound() {
            return json(404, envelope(404, "Not Found"));
        }
    }

    /** The envelope every API reply has (BaseCacheModel): nothing is cached. */
    public static Map<String, Object> envelope(int statuscode, String status) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("statuscode", statuscode);
        reply.put("status", status);
        reply.put("lifelimit", "0");
        return reply;
    }

    public static File data(String path) {
        return new File(System.getProperty("standin.data", "stubs/data"), path);
    }

    public final Api api = new Api();
    private final Map<String, Site> sites = new HashMap<>();
    private HttpsServer https;
    private HttpServer http;

    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer();
        server.open();
        return server;
    }

    private StandInServer() {
        sites.put("api.brand-app.example", api);
        sites.put("www.brand-store.example", new MemberCard());
        sites.put("zipcloud.ibsnet.co.jp", new Zipcloud());
        sites.put("sst.lanlebex.example", new ServiceInfoSite());
        sites.put("media-ref.example", request -> {
            String path = request.path.replaceAll("_(xs|s|m|l)(\\.png)$", "$2");
            return Reply.file(data("media-ref.example" + path), path.endsWith(".png") ? "image/png" : "application/json; charset=UTF-8");
        });
        // the brand's site: its RSS feeds (the RSS screens), files under stubs/data/www.examplebrand.example
        sites.put("www.examplebrand.example", request -> Reply.file(data("www.examplebrand.example" + request.path),
                "application/rss+xml; charset=UTF-8"));
    }

    /** Opens the sites' ports (again after stop, keeping what the app has changed). */
    public void open() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/stubs/server.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::exchange);
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
        }
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getRawPath();
        parse(exchange.getRequestURI().getRawQuery(), request.query);
        request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        request.body = body.toString(StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(request.body, request.form);
        }
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        Site site = sites.get(host);
        Reply reply;
        try {
            reply = site == null ? Reply.notFound() : site.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, envelope(500, String.valueOf(e)));
        }
        System.out.println("stand-in: " + request.method + " " + host + exchange.getRequestURI() + " -> " + reply.status);
        contentType(exchange.getResponseHeaders(), reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /**
     * The Content-Type header named as servers write it: the JDK's Headers would send
     * "Content-type", which the app's HttpResponseModel (the RSS feeds) looks up as "Content-Type".
     */
    @SuppressWarnings("unchecked")
    private static void contentType(Headers headers, String type) {
        try {
            Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, List<String>>) map.get(headers)).put("Content-Type", List.of(type));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
