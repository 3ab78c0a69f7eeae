// Stand-in for the maker's subscription server (the subscriptionCheckUrl and subscriptionSendUrl of
// wrapper_config_data.json), over HTTPS on this machine with the certificate shipped as reliancegames.crt.
// Like a licence server's stand-in it always refuses: no one is subscribed, no purchase is accepted.
package com.teldelin.subscription;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SubscriptionServer {

    public static final int PORT = 48443;
    /** Read from the project directory. */
    public static final String KEYSTORE = "stubs/com/teldelin/subscription/subscription_server.p12";
    private static final char[] PASSWORD = "standin".toCharArray();

    /** Each request received, as "path body". */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        // ServerResponseData: only status "ok" means subscribed / accepted
        server.createContext("/subscription/check", refuse("{\"status\":\"not_subscribed\",\"error\":\"No active subscription\"}"));
        server.createContext("/subscription/purchase", refuse("{\"status\":\"rejected\",\"error\":\"Purchase not accepted\"}"));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static HttpHandler refuse(final String answer) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = exchange.getRequestBody().readAllBytes();
                requests.add(exchange.getRequestURI().getPath() + " " + new String(body, StandardCharsets.UTF_8));
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
        };
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Subscription server stand-in on https://127.0.0.1:" + PORT + " (always refuses)");
    }
}
