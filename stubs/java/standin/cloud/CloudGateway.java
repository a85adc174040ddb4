package standin.cloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Stands for the cloud service's servers that the app names, which can't be had here: the VSaaS
 * gateway API (vsaas-gateway.example) and its firmware server (/firmware/latest/), the sign-in
 * gateway's token exchange (gateway.cloud-service.example), the logout host (cams.example), the
 * playback hosts with their media (playback.example, media-playback.example) and the push server
 * (push.example).
 *
 * One server on loopback, reached through the JVM's standard proxy settings, which start() sets:
 * it takes CONNECT for those hosts and then speaks TLS itself, with a certificate made at the
 * first start (by the JDK's keytool) that the JVM trusts through javax.net.ssl.trustStore. Plain
 * proxied HTTP is served too. What the client sends is kept in memory by CloudStore.
 */
public final class CloudGateway {
    static final String[] HOSTS = {"vsaas-gateway.example", "gateway.cloud-service.example", "cams.example",
            "playback.example", "media-playback.example", "push.example"};
    private static final String PASS = "gateway";

    private static ServerSocket server;
    private static SSLSocketFactory tls;
    private static Path trustStore;
    private static final CloudStore store = new CloudStore();
    private static final PushServer push = new PushServer();
    private static final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cloud-gateway");
        t.setDaemon(true);
        return t;
    });

    private CloudGateway() {
    }

    /**
     * Starts the server once per class loader and (again on every call) points the JVM's proxy and
     * trust settings at it. Returns its port.
     */
    public static synchronized int start() throws IOException {
        if (server == null) {
            try {
                tls = makeTls(Files.createTempDirectory("cloud-gateway"));
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException("certificate: " + e, e);
            }
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            workers.execute(CloudGateway::acceptLoop);
        }
        String port = Integer.toString(server.getLocalPort());
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return server.getLocalPort();
    }

    /** Test-only: back to the state of a new service (one account; no devices, plans or tokens). */
    public static void reset() {
        store.reset();
        push.reset();
    }

    /** The push tokens of the phones that have the camera uid mapped at the push server. */
    public static Set<String> pushPhones(String uid) {
        return push.phonesOf(uid);
    }

    /** A camera reports an event at time (epoch seconds) to the push server, which tells the phones that mapped it. */
    public static void cameraEvent(String uid, long time) {
        push.event(uid, time);
    }

    /**
     * The sign-in service's redirect after a successful sign-in: the client callback with a
     * one-time code, which Login exchanges for a token. The host's part hands it to the WebView.
     */
    public static String callbackUrl() {
        return "https://" + HOSTS[1] + "/oauth/client-callback?code=" + store.newSignInCode();
    }

    /**
     * Test-only: stores an item in a collection (devices, generals, fulltimes, fulltimetags,
     * archives, eventtypes, devicetypes, products, producttypes, payments, paymenttypes,
     * invoices, contracts, bindings; firmwares: model, version, url) as the service would hold it;
     * returns it with its id.
     */
    public static JSONObject add(String collection, JSONObject item) {
        return store.add(collection, item);
    }

    /**
     * Test-only: a bought cloud plan for a device: a product recording recordType ("EVENT",
     * "FULLTIME" or "FREE_PLAN"), a paid contract for it and the device's binding, which is
     * returned.
     */
    public static JSONObject addPlan(String deviceUid, String recordType) {
        return store.addPlan(deviceUid, recordType);
    }

    private static SSLSocketFactory makeTls(Path dir) throws IOException, GeneralSecurityException, InterruptedException {
        Path keys = dir.resolve("gateway.p12");
        String san = Arrays.stream(HOSTS).map(h -> "dns:" + h).collect(Collectors.joining(","));
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "gateway", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
                "-dname", "CN=" + HOSTS[0], "-ext", "SAN=" + san, "-keystore", keys.toString(),
                "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS).redirectErrorStream(true).start();
        String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool: " + out);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keys)) {
            keyStore.load(in, PASS.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("gateway", keyStore.getCertificate("gateway"));
        trustStore = dir.resolve("trust.p12");
        try (OutputStream o = Files.newOutputStream(trustStore)) {
            trust.store(o, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASS.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context.getSocketFactory();
    }

    private static void acceptLoop() {
        while (true) {
            try {
                Socket socket = server.accept();
                workers.execute(() -> serveConnection(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serveConnection(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            Request first = Request.read(in);
            if (first == null) {
                return;
            }
            // CONNECT is accepted only for HOSTS, and any other host gets 502. Plain HTTP to any
            // other host ends in route's 404, so while start()'s proxy properties stand, no other
            // host is reachable from this JVM through them.
            if (!"CONNECT".equals(first.method)) {
                if (respond(first, in, out, "http")) {
                    serveRequests(in, out, "http");
                }
                return;
            }
            String host = first.target.substring(0, first.target.lastIndexOf(':'));
            if (!Arrays.asList(HOSTS).contains(host)) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            SSLSocket ssl = (SSLSocket) tls.createSocket(s, host, s.getPort(), true);
            ssl.setUseClientMode(false);
            serveRequests(ssl.getInputStream(), ssl.getOutputStream(), "https");
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void serveRequests(InputStream in, OutputStream out, String scheme) throws IOException {
        Request request;
        while ((request = Request.read(in)) != null && respond(request, in, out, scheme)) {
            // keep-alive: next request on the same connection
        }
    }

    /** Answers one request; false when the connection is to close. */
    private static boolean respond(Request request, InputStream in, OutputStream out, String scheme) throws IOException {
        request.readBody(in);
        CloudStore.Reply reply = route(request, scheme);
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        String status = "HTTP/1.1 " + reply.status + " " + reason(reply.status) + "\r\n";
        head.write(status.getBytes(StandardCharsets.ISO_8859_1));
        if (reply.body.length > 0) {
            head.write(("Content-Type: " + reply.type + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        head.write(("Content-Length: " + reply.body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        head.write(reply.body);
        out.write(head.toByteArray());
        out.flush();
        // The connection stays open unless the client sends "Connection: close", whatever its HTTP
        // version, whereas by the standard an HTTP/1.0 peer closes by default.
        return !"close".equalsIgnoreCase(request.headers.get("connection"));
    }

    private static CloudStore.Reply route(Request request, String scheme) {
        String host = request.host();
        String path = request.path();
        Map<String, String> query = decodeForm(request.rawQuery());
        String token = request.bearer();
        String origin = scheme + "://" + request.hostAndPort();
        if (host.equals(HOSTS[0]) && path.startsWith("/api/v1/")) {
            return store.api(request.method, path.substring("/api/v1/".length()), query, decodeForm(request.bodyText()),
                    token, origin + path, request.rawQuery());
        }
        if (host.equals(HOSTS[0]) && path.equals("/firmware/latest/")) {
            return store.firmware(query.getOrDefault("model", ""));
        }
        if (host.equals(HOSTS[1]) && request.method.equals("POST") && path.equals("/vsaas/token/")) {
            return store.exchange(decodeForm(request.bodyText()));
        }
        if (host.equals(HOSTS[2]) && path.equals("/auth/logout")) {
            return store.logout(token);
        }
        if (host.equals(HOSTS[5]) && path.equals("/tpns")) {
            return push.tpns(query);
        }
        if (host.equals(HOSTS[3]) || host.equals(HOSTS[4])) {
            if (path.equals("/index3.php")) {
                return store.playback(query, token, origin);
            }
            if (path.startsWith("/media/")) {
                return Media.serve(path.substring("/media/".length()));
            }
        }
        return CloudStore.Reply.notFound();
    }

    static Map<String, String> decodeForm(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return fields;
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            default: return "Not Found";
        }
    }

    /** One HTTP/1.1 request: the request line, the headers (names in lower case) and the body. */
    private static final class Request {
        String method;
        String target;
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];

        static Request read(InputStream in) throws IOException {
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return null;
            }
            String[] parts = line.split(" ");
            Request request = new Request();
            request.method = parts[0];
            request.target = parts[1];
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            return request;
        }

        void readBody(InputStream in) throws IOException {
            // Only a Content-Length body is read, so a chunked request body stays on the stream
            // and is taken for the next request, where an HTTP/1.1 server would decode it.
            String length = headers.get("content-length");
            if (length != null) {
                body = in.readNBytes(Integer.parseInt(length));
            }
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The target without scheme and authority when a proxy client sent it whole. */
        private String originForm() {
            int schemeEnd = target.indexOf("://");
            if (schemeEnd < 0) {
                return target;
            }
            int slash = target.indexOf('/', schemeEnd + 3);
            return slash < 0 ? "/" : target.substring(slash);
        }

        String hostAndPort() {
            int schemeEnd = target.indexOf("://");
            if (schemeEnd < 0) {
                return headers.getOrDefault("host", "");
            }
            int slash = target.indexOf('/', schemeEnd + 3);
            return target.substring(schemeEnd + 3, slash < 0 ? target.length() : slash);
        }

        String host() {
            String authority = hostAndPort();
            int colon = authority.indexOf(':');
            return colon < 0 ? authority : authority.substring(0, colon);
        }

        /** The path as the client sent it, doubled slashes included. */
        String path() {
            String form = originForm();
            int q = form.indexOf('?');
            return q < 0 ? form : form.substring(0, q);
        }

        String rawQuery() {
            String form = originForm();
            int q = form.indexOf('?');
            return q < 0 ? "" : form.substring(q + 1);
        }

        String bearer() {
            String auth = headers.getOrDefault("authorization", "");
            return auth.startsWith("Bearer ") ? auth.substring("Bearer ".length()).trim() : "";
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != '\n') {
                if (b < 0) {
                    return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
                }
                if (b != '\r') {
                    line.write(b);
                }
            }
            return line.toString(StandardCharsets.ISO_8859_1);
        }
    }
}
