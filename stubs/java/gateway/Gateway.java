package gateway;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

/**
 * Stand-in for the bank's token gateway, which can't be had here (stubs/). It listens with HTTPS on
 * 127.0.0.1:443 under the certificate in stubs/resources/gateway/ (it names token.bank.example,
 * tok.bank.example, token.example and gateway.bank.example; stubs/hosts points those at this
 * machine), reads the app's form-encoded POST and answers its Method with JSON computed by Bank.
 * Start it with main, or in a test with Gateway.start() ... stop().
 */
public class Gateway {

    static final String KEY_STORE = "/gateway/server.p12";

    static final char[] KEY_STORE_PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;

    private final Bank bank;

    private Gateway(HttpsServer server, Bank bank) {
        this.server = server;
        this.bank = bank;
    }

    public static void main(String[] args) throws Exception {
        Gateway gateway = start();
        System.out.println("gateway listening on https://127.0.0.1:" + gateway.server.getAddress().getPort()
                + "/ (token.bank.example, tok.bank.example, token.example, gateway.bank.example)");
    }

    /** Starts the gateway with a fresh state from the seed file. */
    public static Gateway start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Gateway.class.getResourceAsStream(KEY_STORE)) {
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEY_STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        Bank bank = new Bank();
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        Gateway gateway = new Gateway(server, bank);
        server.createContext("/", gateway::handle);
        server.start();
        return gateway;
    }

    public void stop() {
        server.stop(0);
    }

    /** Test hook: adds a pending transaction for the customer and returns its TxnID. */
    public String addTransaction(String customerId, String title, String subtitle, Map<String, String> details) {
        return addTransaction(customerId, title, subtitle, details, 0);
    }

    /** Test hook: adds a transaction made ageMillis ago (pending ones time out after 5 minutes). */
    public String addTransaction(String customerId, String title, String subtitle, Map<String, String> details, long ageMillis) {
        return addTransaction(customerId, title, subtitle, details, ageMillis, "", "");
    }

    /** Test hook: adds a transaction that another app sent, which the screens return to when done. */
    public String addTransaction(String customerId, String title, String subtitle, Map<String, String> details, long ageMillis,
                                 String appPackage, String startActivity) {
        synchronized (bank) {
            return bank.addTransaction(customerId, title, subtitle, details, System.currentTimeMillis() - ageMillis, appPackage, startActivity);
        }
    }

    /** Test hook: the activation code last sent to the customer by "SMS". */
    public String lastActivationCode(String customerId) {
        synchronized (bank) {
            return bank.lastActivationCode(customerId);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Map<String, String> form = new LinkedHashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            JSONObject answer;
            synchronized (bank) {
                answer = bank.answer(form);
            }
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } finally {
            exchange.close();
        }
    }
}
