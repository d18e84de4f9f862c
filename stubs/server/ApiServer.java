// Stand-in for the SDK's API and tracking server (not reachable from here), on loopback over TLS
// with the keystore made by stubs/prepare.sh. update_config answers the config JSON it is given,
// gcm_register keeps the registration and answers {"status":1}, app_live and /log/install are
// recorded. Each request it handled is printed and kept in requests.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    public static final class Request {
        public final String path;
        public final Map<String, String> form;

        Request(String path, Map<String, String> form) {
            this.path = path;
            this.form = form;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    public volatile String config;
    private final HttpsServer server;

    /** Listens on 127.0.0.1 at the port of the adx.api_domain setting ("host:port"). */
    public ApiServer(String config) throws Exception {
        this.config = config;
        String domain = System.getProperty("adx.api_domain");
        int port = Integer.parseInt(domain.substring(domain.indexOf(':') + 1));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String action = form.get("action");
        String answer = "";
        if ("update_config".equals(action)) {
            answer = config;
        } else if ("gcm_register".equals(action)) {
            registrations.add(form);
            answer = "{\"status\":1}";
        }
        requests.add(new Request(path, form));
        System.out.println("[stand-in server] " + exchange.getRequestHeaders().getFirst("Host") + path
                + " action=" + action + " " + form);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
