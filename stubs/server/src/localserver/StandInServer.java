// Stand-in for the app's server (stubs/server): the HTTP server, in-process or standalone.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's server (the platform that the com.dalnelix.pwc client talks to), on the
 * JDK alone. It registers devices with its own RSA key pair, logs users in against its data files,
 * keeps sessions, and answers the app's services by process id from what it holds and what it is
 * sent (Services). Requests and responses are encrypted as the client does it (Crypto).
 *
 * Standalone: see README, "Stand-in server" (port 8089, path prefix /pw by default).
 * In-process: {@code StandInServer s = StandInServer.startOnFreePort(); s.url(); s.stop();}
 */
public final class StandInServer {
    /** A refusal: HTTP 400 with {"status": status, "message": message}. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String status;

        Refusal(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer http;
    private final String prefix;
    final Crypto crypto = new Crypto();
    final Services services;
    final Documents documents = new Documents(this);
    final Maps maps;

    private StandInServer(int port, String prefix, Path dataDir) throws IOException {
        this.prefix = prefix;
        this.services = new Services(this, dataDir);
        this.maps = new Maps(dataDir, port == 0 ? 0 : port + 1);
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext(prefix, this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server on the given port (0: a free one) under the path prefix, e.g. "/pw". */
    public static StandInServer start(int port, String prefix, Path dataDir) throws IOException {
        return new StandInServer(port, prefix, dataDir);
    }

    /** Starts it on a free port with the data beside it (stubs/server/data, or -Dstandin.data). */
    public static StandInServer startOnFreePort() throws IOException {
        return start(0, "/pw", defaultDataDir());
    }

    static Path defaultDataDir() {
        return Paths.get(System.getProperty("standin.data", "stubs/server/data"));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL for the client (the native-lib setting cop.pwUrl). */
    public String url() {
        return "http://localhost:" + port() + prefix;
    }

    /** The base URL of the maps web APIs (the app's setting cop.mapsUrl). */
    public String mapsUrl() {
        return maps.url();
    }

    public void stop() {
        http.stop(0);
        try {
            maps.stop();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StandInServer server = start(port, "/pw", defaultDataDir());
        System.out.println("Stand-in server at " + server.url() + ", maps web APIs at " + server.mapsUrl() + " (data: " + defaultDataDir().toAbsolutePath() + ")");
    }

    // ---- one exchange -------------------------------------------------------------------------

    /** What one request carries once it is decrypted. */
    static final class Call {
        final Map<String, String> headers = new LinkedHashMap<>();
        final String path;
        String txnKey;
        Map<String, Object> interfaces = new LinkedHashMap<>();
        Map<String, Object> services = new LinkedHashMap<>();
        /** The registered device that the Authorization header names, directly or by its session. */
        String registrationId;
        /** The session whose token the Authorization header carries, if it does. */
        Map<String, Object> session;
        final Map<String, String> responseHeaders = new LinkedHashMap<>();

        Call(String path) {
            this.path = path;
        }

        String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        Call call = new Call(exchange.getRequestURI().getPath());
        try {
            exchange.getRequestHeaders().forEach((k, v) -> call.headers.put(k.toLowerCase(), v.get(0)));
            if ("GET".equals(exchange.getRequestMethod())) {
                byte[] file = documents.download(exchange.getRequestURI());
                send(exchange, 200, file, "application/octet-stream");
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = Services.str(call.header("content-type"));
            answer = type.startsWith("multipart/form-data") ? documents.upload(call.headers, type, body)
                    : answer(call, new String(body, StandardCharsets.UTF_8));
        } catch (Refusal r) {
            code = 400;
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("status", r.status);
            error.put("message", r.getMessage());
            answer = Json.write(error);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            answer = Json.write(Map.of("message", String.valueOf(e.getMessage())));
        }
        call.responseHeaders.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        send(exchange, code, answer.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    @SuppressWarnings("unchecked")
    String answer(Call call, String body) {
        call.txnKey = txnKey(call.header("txnkey"));
        Map<String, Object> request = Json.object(body);
        boolean encrypted = "ER_ER".equals(call.header("requesttype"));
        if ((encrypted || request.get("request") instanceof String) && call.txnKey == null) {
            throw new Refusal("401", "Transaction key is missing");
        }
        if (request.get("request") instanceof String) {
            request = Json.object(Crypto.aesDecrypt(call.txnKey, (String) request.get("request")));
        }
        if (request.get("interfaces") instanceof Map) call.interfaces = (Map<String, Object>) request.get("interfaces");
        if (request.get("services") instanceof Map) call.services = (Map<String, Object>) request.get("services");
        if (call.path.endsWith("/register") && call.services.isEmpty()) call.services.put("REGISTERAPP", new ArrayList<>());

        Map<String, Object> results = new LinkedHashMap<>();
        services.checkAccess(call);
        for (Map.Entry<String, Object> service : call.services.entrySet()) {
            results.put(service.getKey(), services.run(call, service.getKey(), list(service.getValue())));
        }
        String json = Json.write(Envelope.of(results));
        if (encrypted) {
            return Json.write(Map.of("response", Crypto.aesEncrypt(call.txnKey, json)));
        }
        return json;
    }

    /**
     * The txnkey header: 32 decimal digits as is (before registration), else hex of RSA with this
     * server's public key.
     */
    String txnKey(String header) {
        if (header == null || header.isEmpty() || header.matches("\\d{32}")) return header;
        String key = crypto.rsaDecrypt(header);
        if (key == null) throw new Refusal("401", "Transaction key cannot be read; please register again");
        return key;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object data) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (data instanceof List) {
            for (Object o : (List<Object>) data) if (o instanceof Map) rows.add((Map<String, Object>) o);
        } else if (data instanceof Map) {
            rows.add((Map<String, Object>) data);
        }
        return rows;
    }

    static String decodeNonce(String header) {
        return new String(Base64.getMimeDecoder().decode(header), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String readFile(Path path) {
        try {
            return Files.readString(path);
        } catch (IOException e) {
            throw new IllegalStateException("Stand-in server data: " + e.getMessage(), e);
        }
    }
}
