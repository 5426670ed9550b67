// STAND-IN: a small local HTTP server that replaces the direct-entitlement sign-in server and the
// distribution server, which can't be had here. Everything it answers is computed from a data folder
// (default stubs/data): accounts.properties (email=password), entitlements.properties
// (email=productId,...) and folios/<folioId>/{folio.properties, preview.png, content/}.
//
// Run:   java stubs/server/StubServer.java [dataDir] [port]
//        (the default port is the one of Endpoints/Distribution in src/main/assets/settings.properties)
// Tests: StubServer server = StubServer.start(dataDir, port); ... server.stop();

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    private static final String XML = "application/xml; charset=UTF-8";
    private static final Pattern FOLIO_ID = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9._-]*");

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** Tokens handed out by sign-in: token -> email. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private StubServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static StubServer start(File dataDir, int port) throws IOException {
        StubServer stub = new StubServer(dataDir, port);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        String dir = args.length > 0 ? args[0] : "stubs/data";
        int port;
        if (args.length > 1) {
            port = Integer.parseInt(args[1]);
        } else {
            Properties settings = load(new File("src/main/assets/settings.properties"));
            port = URI.create(settings.getProperty("Endpoints/Distribution")).getPort();
        }
        start(new File(dir), port);
        System.out.println("StubServer listening on http://localhost:" + port + " serving " + dir);
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String[] parts = path.split("/");  // "", "distribution", "folios", id, file
            if (path.equals("/entitlement/SignInWithCredentials")) {
                if (method.equals("GET") || method.equals("POST")) signIn(ex);
                else send(ex, 405, "text/plain", new byte[0]);
            } else if (!method.equals("GET")) {
                send(ex, path.startsWith("/distribution/") ? 405 : 404, "text/plain", new byte[0]);
            } else if (path.equals("/distribution/catalog")) {
                catalog(ex);
            } else if (parts.length == 5 && parts[1].equals("distribution") && parts[2].equals("folios")
                    && FOLIO_ID.matcher(parts[3]).matches()
                    && (parts[4].equals("preview.png") || parts[4].equals("content.zip"))) {
                File folio = new File(new File(dataDir, "folios"), parts[3]);
                if (!new File(folio, "folio.properties").isFile()) send(ex, 404, "text/plain", new byte[0]);
                else if (parts[4].equals("preview.png")) preview(ex, folio);
                else content(ex, folio);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---- sign-in stand-in ----

    private void signIn(HttpExchange ex) throws IOException {
        String email, password;
        if (ex.getRequestMethod().equals("POST")) {   // version 2: XML body
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            email = xmlElement(body, "emailAddress");
            password = xmlElement(body, "password");
        } else {                                      // version 1: query parameters
            Map<String, String> query = query(ex);
            email = query.get("emailAddress");
            password = query.get("password");
        }
        String result;
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            result = "<result httpResponseCode=\"400\" errorCode=\"MissingCredentials\"/>";
        } else if (password.equals(load(new File(dataDir, "accounts.properties")).getProperty(email))) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, email);
            result = "<result httpResponseCode=\"200\"><authToken>" + token + "</authToken></result>";
        } else {
            result = "<result httpResponseCode=\"401\" errorCode=\"InvalidCredentials\"/>";
        }
        send(ex, 200, XML, result.getBytes(StandardCharsets.UTF_8));
    }

    // ---- distribution replacement ----

    private void catalog(HttpExchange ex) throws IOException {
        File foliosDir = new File(dataDir, "folios");
        File[] folios = foliosDir.listFiles(f -> new File(f, "folio.properties").isFile());
        if (folios == null) folios = new File[0];
        Arrays.sort(folios, Comparator.comparing(File::getName));

        long newest = Math.max(foliosDir.lastModified(), new File(dataDir, "entitlements.properties").lastModified());
        for (File folio : folios) {
            newest = Math.max(newest, Math.max(folio.lastModified(), new File(folio, "folio.properties").lastModified()));
        }
        long lastModified = newest / 1000;
        ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(ZonedDateTime.ofInstant(Instant.ofEpochSecond(lastModified), ZoneOffset.UTC)));
        String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null) {
            try {
                if (ZonedDateTime.parse(since.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond() >= lastModified) {
                    ex.sendResponseHeaders(304, -1);
                    return;
                }
            } catch (RuntimeException badDate) {
                // unreadable date: answer in full
            }
        }

        Set<String> entitled = entitlements(ex);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<catalog>\n");
        for (File folio : folios) {
            Properties p = load(new File(folio, "folio.properties"));
            String productId = p.getProperty("productId", "");
            xml.append("  <folio id=\"").append(escape(folio.getName())).append('"');
            for (String key : List.of("productId", "title", "number", "date", "version", "price", "free")) {
                xml.append(' ').append(key).append("=\"").append(escape(p.getProperty(key, "").trim())).append('"');
            }
            xml.append(" entitlementType=\"").append(entitled.contains(productId) ? "entitled" : "").append("\"/>\n");
        }
        xml.append("</catalog>\n");
        send(ex, 200, XML, xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void preview(HttpExchange ex, File folio) throws IOException {
        File png = new File(folio, "preview.png");
        if (png.isFile()) send(ex, 200, "image/png", Files.readAllBytes(png.toPath()));
        else send(ex, 404, "text/plain", new byte[0]);
    }

    private void content(HttpExchange ex, File folio) throws IOException {
        Properties p = load(new File(folio, "folio.properties"));
        boolean free = Boolean.parseBoolean(p.getProperty("free", "false").trim());
        if (!free && !entitlements(ex).contains(p.getProperty("productId", "").trim())) {
            send(ex, 403, "text/plain", new byte[0]);
            return;
        }
        Path content = new File(folio, "content").toPath();
        if (!Files.isDirectory(content)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(content)) {
            for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(content.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    /** Product ids the request's authToken account is entitled to (empty without a known token). */
    private Set<String> entitlements(HttpExchange ex) throws IOException {
        String token = query(ex).get("authToken");
        String email = token == null ? null : tokens.get(token);
        String list = email == null ? null : load(new File(dataDir, "entitlements.properties")).getProperty(email);
        Set<String> ids = new HashSet<>();
        if (list != null) {
            for (String id : list.split(",")) if (!id.isBlank()) ids.add(id.trim());
        }
        return ids;
    }

    // ---- helpers ----

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Properties load(File file) throws IOException {
        Properties p = new Properties();
        if (file.isFile()) {
            try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                p.load(in);
            }
        }
        return p;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Text of the first <name>…</name> element in a small XML document, unescaped; null when absent. */
    private static String xmlElement(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) return null;
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
