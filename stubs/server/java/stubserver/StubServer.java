// Replacement backend stand-in for the app's server: HTTPS on 127.0.0.1 with a certificate made at
// start, the app's /api/app/ routes over in-memory state, and a Java API for runs and tests.
//
// Start: java -cp <classes>:gson-2.10.1.jar stubserver.StubServer [port] [dataDir]
// Settings (system properties): stub.server.port (default 8443, 0 = any free port),
// stub.server.data (data folder), stub.server.catalogue (catalogue.json to load),
// stub.server.minorSessionMinutes (minor session lifetime, default 720).
package stubserver;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    /** Password of the key store and of the trust store (truststore.p12) written to the data folder. */
    public static final String TRUSTSTORE_PASSWORD = "stubserver";
    private static final String ALIAS = "stubserver";
    private static final long MAX_BODY = 100L * 1024 * 1024;

    private final Path dataDir;
    private final State st;
    private final Http.Router router = new Http.Router();
    private final HttpsServer server;
    private final ExecutorService pool;

    /** Starts the server on 127.0.0.1:port (0 = any free port) with its files in dataDir. */
    public static StubServer start(int port, Path dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    private StubServer(int port, Path dataDir) throws IOException {
        System.setProperty("java.awt.headless", "true");
        this.dataDir = Files.createDirectories(dataDir.toAbsolutePath());
        SSLContext ssl = tls(this.dataDir);
        st = new State(this.dataDir, Duration.ofMinutes(Long.getLong("stub.server.minorSessionMinutes", 720)));
        Catalogue.load(st, Catalogue.read());
        AccountApi.routes(router);
        ContentApi.routes(router);
        ShopApi.routes(router);
        CreatorApi.routes(router);
        MinorApi.routes(router);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        st.origin = origin();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.server.port", 8443);
        Path data = Path.of(args.length > 1 ? args[1] : System.getProperty("stub.server.data",
                Path.of(System.getProperty("java.io.tmpdir"), "stubserver-data").toString()));
        StubServer s = start(port, data);
        System.out.println(s.origin());
        System.out.println("[stub-server] API base " + s.apiBase() + "; trust store " + s.trustStore()
                + " (PKCS12, password " + TRUSTSTORE_PASSWORD + "); certificate " + s.certificate());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }

    // ---- Java API for runs and tests -----------------------------------------------------------

    public int port() {
        return server.getAddress().getPort();
    }

    /** https://127.0.0.1:port/ */
    public String origin() {
        return "https://127.0.0.1:" + port() + "/";
    }

    /** origin() + "api/app/", the app's Retrofit base. */
    public String apiBase() {
        return origin() + "api/app/";
    }

    public Path dataDir() {
        return dataDir;
    }

    /** PKCS12 trust store holding the server certificate (password TRUSTSTORE_PASSWORD). */
    public Path trustStore() {
        return dataDir.resolve("truststore.p12");
    }

    /** The server certificate as PEM (server.der beside it holds the DER form). */
    public Path certificate() {
        return dataDir.resolve("server.pem");
    }

    /** The newest SMS code sent to the phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (st) {
            for (int i = st.smsCodes.size() - 1; i >= 0; i--)
                if (st.smsCodes.get(i).phone.equals(phone)) return st.smsCodes.get(i).code;
            return null;
        }
    }

    /** The answer of the newest image captcha, or null. */
    public String lastCaptcha() {
        return st.lastCaptchaAnswer;
    }

    /** The answer of the image captcha with this uuid while it is unused, or null. */
    public String captchaAnswer(String uuid) {
        synchronized (st) {
            State.Captcha c = st.captchas.get(uuid);
            return c == null ? null : c.answer;
        }
    }

    /** Billing stand-in: only this call marks an order (id or prepay id) paid and grants its VIP time. */
    public void markOrderPaid(String orderNo) {
        synchronized (st) {
            if (!ShopApi.markPaid(st, orderNo)) throw new IllegalArgumentException("no order " + orderNo);
        }
    }

    /** Review decision: approves a creator's album or music (or a singer) record. */
    public void approve(String recordId) {
        synchronized (st) {
            if (!CreatorApi.review(st, recordId, true, null)) throw new IllegalArgumentException("no record " + recordId);
        }
    }

    /** Review decision: rejects a creator's album or music (or a singer) record with a reason. */
    public void reject(String recordId, String reason) {
        synchronized (st) {
            if (!CreatorApi.review(st, recordId, false, reason)) throw new IllegalArgumentException("no record " + recordId);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- dispatch ------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        Object result;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Http.Req req = new Http.Req(ex, st, Http.readAll(ex.getRequestBody(), MAX_BODY));
            Http.Handler h = router.find(req.method, path.split("/"), req.params);
            if (h == null) throw Http.notFound("接口不存在：" + path);
            synchronized (st) {
                String token = req.header(MinorApi.HEADER);
                if (token != null && !path.equals(MinorApi.CREATE_PATH) && !path.equals(MinorApi.REVOKE_PATH)) {
                    req.minor = st.activeMinor(token.trim());
                    if (req.minor == null) throw State.minorInvalid();
                }
                result = h.handle(req);
            }
        } catch (Http.ApiError e) {
            result = e;
        } catch (JsonParseException | IllegalStateException | ClassCastException | NumberFormatException
                 | UnsupportedOperationException e) {
            result = Http.bad("INVALID_ARGUMENT", "请求参数格式错误");
        } catch (Exception e) {
            e.printStackTrace();
            result = new Http.ApiError(500, "INTERNAL_ERROR", "服务器内部错误");
        }
        try {
            if (result == null) Http.send(ex, 204, null, new byte[0]);
            else if (result instanceof Http.ApiError e) Http.sendError(ex, e);
            else if (result instanceof Http.Raw raw) Http.sendRaw(ex, raw);
            else Http.sendJson(ex, 200, result);
        } catch (IOException e) {
            ex.close();
        }
    }

    // ---- TLS -----------------------------------------------------------------------------------

    /** Key pair by keytool (SAN ip:127.0.0.1, dns:localhost) kept in dataDir; writes PEM, DER and trust store. */
    private static SSLContext tls(Path dir) throws IOException {
        char[] pw = TRUSTSTORE_PASSWORD.toCharArray();
        Path ks = dir.resolve("server.p12");
        try {
            KeyStore keys = Files.exists(ks) ? load(ks, pw) : null;
            if (keys == null || !keys.isKeyEntry(ALIAS)) {
                Files.deleteIfExists(ks);
                Path keytool = Path.of(System.getProperty("java.home"), "bin", "keytool");
                Process p = new ProcessBuilder(Files.isExecutable(keytool) ? keytool.toString() : "keytool",
                        "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "825",
                        "-dname", "CN=127.0.0.1, O=Stub Server", "-ext", "san=ip:127.0.0.1,dns:localhost",
                        "-keystore", ks.toString(), "-storetype", "PKCS12",
                        "-storepass", TRUSTSTORE_PASSWORD, "-keypass", TRUSTSTORE_PASSWORD)
                        .redirectErrorStream(true).start();
                String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
                keys = load(ks, pw);
            }
            X509Certificate cert = (X509Certificate) keys.getCertificate(ALIAS);
            Files.write(dir.resolve("server.der"), cert.getEncoded());
            Files.writeString(dir.resolve("server.pem"), "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded())
                    + "\n-----END CERTIFICATE-----\n");
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry(ALIAS, cert);
            try (OutputStream o = Files.newOutputStream(dir.resolve("truststore.p12"))) {
                trust.store(o, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pw);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private static KeyStore load(Path file, char[] pw) {
        try (InputStream in = Files.newInputStream(file)) {
            KeyStore k = KeyStore.getInstance("PKCS12");
            k.load(in, pw);
            return k;
        } catch (IOException | GeneralSecurityException e) {
            return null;
        }
    }
}
