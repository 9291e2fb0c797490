/*
 * Stand-in server for the app's backend and the outside hosts its code calls (api.example, api.musicapp.example,
 * app.example, music.example, newsfeed.example, api.videoservice.example, renlenex.example, music-service.example,
 * service.example, video-api.example, the YouTube data API and watch page, i1.ytimg.com, s3.amazonaws.com,
 * graph.facebook.com, play.google.com). Plain HTTP on port 80 and HTTPS on port 443 of 127.0.0.1; stubs/hosts maps
 * the host names there. The HTTPS certificate is made at start; its truststore is TRUSTSTORE (password PASSWORD).
 * Answers come from Api, computed from stubs/server/data.json (or -Dstub.data=...).
 */
package stub.server;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.*;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.*;

public final class StubServer {
    public static final String DIR = "/tmp/renlenex-stub";
    public static final String TRUSTSTORE = DIR + "/truststore.jks";
    public static final String PASSWORD = "changeit";
    static final String[] HOSTS = {"api.example", "api.musicapp.example", "app.example", "music.example",
            "newsfeed.example", "api.videoservice.example", "renlenex.example", "music-service.example",
            "service.example", "video-api.example", "www.googleapis.com", "www.youtube.com", "i1.ytimg.com",
            "s3.amazonaws.com", "graph.facebook.com", "play.google.com"};

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;
    private static boolean started;

    public static void main(String[] args) throws Exception {
        Api.log = true;
        start();
        System.out.println((http == null ? "ports 80/443 already taken; " : "") + "stub server: http://127.0.0.1:80 and https://127.0.0.1:443; truststore " + TRUSTSTORE
                + " (password " + PASSWORD + "), PEM " + DIR + "/stub.pem");
    }

    /**
     * Starts both servers once per JVM and makes this JVM trust the certificate. When another process already
     * holds the ports (a stub server started from the command line), only its certificate is trusted.
     */
    public static synchronized void start() throws Exception {
        if (started) return;
        InetAddress lo = InetAddress.getLoopbackAddress();
        HttpServer h = null;
        HttpsServer s = null;
        try {
            h = HttpServer.create(new InetSocketAddress(lo, 80), 0);
            s = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        } catch (BindException e) {
            if (h != null) h.stop(0);
            if (!new File(TRUSTSTORE).exists()) throw e;
            s = null;
        }
        if (s != null) {
            Api api = new Api(new File(System.getProperty("stub.data", "stubs/server/data.json")));
            s.setHttpsConfigurator(new HttpsConfigurator(makeCertificate()));
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            for (HttpServer server : new HttpServer[]{h, s}) {
                server.createContext("/", api::handle);
                server.setExecutor(pool);
                server.start();
            }
            http = h;
            https = s;
        }
        trust();
        started = true;
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            pool.shutdownNow();
        }
        http = null;
        https = null;
        started = false;
    }

    /** Makes a self-signed key with every host name, and writes its truststore and PEM beside it. */
    private static SSLContext makeCertificate() throws Exception {
        File dir = new File(DIR);
        dir.mkdirs();
        File ks = new File(dir, "keystore.p12");
        ks.delete();
        StringBuilder san = new StringBuilder("SAN=dns:localhost,ip:127.0.0.1");
        for (String host : HOSTS) san.append(",dns:").append(host);
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stub",
                "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650", "-dname", "CN=renlenex stub server",
                "-ext", san.toString(), "-keystore", ks.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        char[] pw = PASSWORD.toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, pw);
        }
        Certificate cert = store.getCertificate("stub");
        KeyStore trust = KeyStore.getInstance("JKS");
        trust.load(null, null);
        trust.setCertificateEntry("stub", cert);
        try (OutputStream o = new FileOutputStream(TRUSTSTORE)) {
            trust.store(o, pw);
        }
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[]{'\n'})
                .encodeToString(cert.getEncoded()) + "\n-----END CERTIFICATE-----\n";
        Files.write(new File(dir, "stub.pem").toPath(), pem.getBytes(StandardCharsets.US_ASCII));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Same effect as -Djavax.net.ssl.trustStore=TRUSTSTORE, also for connections whose defaults already exist. */
    private static void trust() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", TRUSTSTORE);
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        KeyStore ts = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(TRUSTSTORE)) {
            ts.load(in, PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ts);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    }
}
