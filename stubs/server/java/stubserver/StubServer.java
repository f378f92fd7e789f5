// Stands in for: the machines behind the app's *.example hosts (splash.example, console.example, api.example,
// content.example, content-host.example, recipes.example, apps.example). This file is the server itself
// (ports, TLS, routing, 404); the endpoints live in the *Site classes next to it, their data in stubs/www-data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * JDK HttpServer on 127.0.0.1:80 and HttpsServer on 127.0.0.1:443 answering the app's URLs exactly as its code
 * writes them (the names come from the hosts file given by -Djdk.net.hosts.file).
 * <ul>
 * <li>Start with {@link #start()} before app code runs; later calls (also from other Robolectric sandboxes, which
 *     load this class again) do nothing: the guard is the system property {@code stub.server.started}.</li>
 * <li>Data: the folder named by {@code -Dstub.data} (default stubs/www-data), read again on every request, so a
 *     test may point it elsewhere or change a file at any time and the next request sees it.</li>
 * <li>POSTs that the real server would keep are appended to {@code <stub.records>/<name>.jsonl}
 *     (default target/stub-records).</li>
 * <li>TLS: the key is the PKCS12 file of -Djavax.net.ssl.trustStore (the clients trust the same file), made here
 *     by keytool when missing or older than the hosts file, with every host name in its SAN. TLS goes through
 *     Conscrypt when present: once Robolectric has put Conscrypt first, the JDK's own SunJSSE fails.</li>
 * </ul>
 */
public final class StubServer {
    private StubServer() {}

    /** One endpoint: answers a request from the data folder. */
    public interface Route {
        Answer handle(Request request) throws IOException;
    }

    /** "host/path" -> endpoint ("host/dir/" for everything under dir). Images (any host, .png/.jpg/.jpeg/.gif/.webp) are handled by {@link Images}. */
    static Map<String, Route> routes() {
        Map<String, Route> r = new LinkedHashMap<>();
        SplashSite.register(r);
        ConsoleSite.register(r);
        ApiSite.register(r);
        ContentSite.register(r);
        ArticleSite.register(r);
        RecipesSite.register(r);
        AppsSite.register(r);
        return r;
    }

    /** Run by the build before the tests (exec in process-test-classes): a JVM reads its trust store only once. */
    public static void main(String[] args) throws Exception {
        ensureKeyStore();
    }

    private static Path ensureKeyStore() throws Exception {
        Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
        Path store = Paths.get(System.getProperty("stub.keyStore",
            System.getProperty("javax.net.ssl.trustStore", "target/stub-tls.p12")));
        String pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
        if (!Files.exists(store) || Files.getLastModifiedTime(store).compareTo(Files.getLastModifiedTime(hosts)) < 0) {
            makeKeyStore(store, pass, hosts);
        }
        return store;
    }

    public static synchronized void start() throws Exception {
        if (System.getProperty("stub.server.started") != null) return;
        Path store = ensureKeyStore();
        String pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) { ks.load(in, pass.toCharArray()); }
        Provider p = conscrypt();
        KeyManagerFactory kmf = p != null ? KeyManagerFactory.getInstance("PKIX", p) : KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass.toCharArray());
        SSLContext tls = p != null ? SSLContext.getInstance("TLS", p) : SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        Map<String, Route> routes = routes();
        InetAddress lo = InetAddress.getByName(System.getProperty("stub.bind", "127.0.0.1"));
        HttpServer http = bind(() -> HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.httpPort", 80)), 0));
        HttpsServer https = (HttpsServer) bind(() -> HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.httpsPort", 443)), 0));
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", ex -> serve(routes, ex));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
        System.setProperty("stub.server.started", "true");
    }

    private interface Binder { HttpServer bind() throws IOException; }

    /** Only one JVM can hold 80/443: when another run has them, wait for it (-Dstub.bindWait seconds, default 180). */
    private static HttpServer bind(Binder b) throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("stub.bindWait", 180) * 1000;
        while (true) {
            try {
                return b.bind();
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                System.err.println("[stub] port busy (another run holds it?), waiting: " + e.getMessage());
                Thread.sleep(2000);
            }
        }
    }

    private static Provider conscrypt() {
        try {
            return (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    private static void serve(Map<String, Route> routes, HttpExchange ex) throws IOException {
        Answer answer;
        Request req = null;
        try {
            req = new Request(ex);
            Route route = routes.get(req.host + req.path);
            for (Map.Entry<String, Route> e : routes.entrySet()) {  // "host/dir/" keys take everything under dir
                if (route == null && e.getKey().endsWith("/") && (req.host + req.path).startsWith(e.getKey())) route = e.getValue();
            }
            if (route == null && Images.isImagePath(req.path)) route = Images::serve;
            answer = route != null ? route.handle(req) : null;
            if (answer == null) answer = Answer.notFound("no endpoint " + req.host + req.path);
        } catch (RuntimeException | IOException e) {
            answer = Answer.json(500, Data.error(String.valueOf(e)));
        }
        System.err.println("[stub] " + ex.getRequestMethod() + " " + (ex instanceof HttpsExchange ? "https" : "http")
            + "://" + (req != null ? req.host : "?") + ex.getRequestURI() + " -> " + answer.status);
        ex.getResponseHeaders().set("Content-Type", answer.contentType);
        ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(answer.body); }
    }

    private static void makeKeyStore(Path store, String pass, Path hosts) throws Exception {
        List<String> san = new ArrayList<>();
        for (String line : Files.readAllLines(hosts)) {
            String[] f = line.replaceFirst("#.*", "").trim().split("\\s+");
            for (int i = 1; i < f.length; i++) if (!san.contains("dns:" + f[i])) san.add("dns:" + f[i]);
        }
        Files.createDirectories(store.toAbsolutePath().getParent());
        Files.deleteIfExists(store);
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", pass,
            "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
            "-dname", "CN=stub", "-ext", "SAN=" + String.join(",", san) + ",ip:127.0.0.1").inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
    }
}
