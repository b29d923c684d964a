/*
 * Replacement for the catalog server behind apps.example, which can't be had here: serves a catalog body with a given
 * HTTP status over HTTPS on 127.0.0.1:443 at /library/apps.json. Its key is the one that the build makes with keytool
 * and that javax.net.ssl.trustStore names; a hosts file given to the JVM points apps.example at 127.0.0.1.
 */
package example.apps;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CatalogServer implements AutoCloseable {
    public volatile int status = 200;
    public volatile byte[] body = "[]".getBytes();
    private final HttpsServer server;

    public CatalogServer() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        var store = KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password);
        var keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        var context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        // A redirect points at /library/moved.json, which serves the same body with status 200.
        server.createContext("/library/", exchange -> {
            byte[] sent = body; int code = exchange.getRequestURI().getPath().equals("/library/moved.json") ? 200 : status;
            if (code / 100 == 3) exchange.getResponseHeaders().add("Location", "/library/moved.json");
            exchange.sendResponseHeaders(code, sent.length);
            try (var out = exchange.getResponseBody()) { out.write(sent); }
        });
        server.start();
    }

    @Override public void close() { server.stop(0); }
}
