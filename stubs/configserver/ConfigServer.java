/*
 * Stand-in for the config server at https://api.chatserver.example, which can't be had here. Run
 * it as its own process (see the README); the app reaches it through -Djdk.net.hosts.file and
 * trusts its key through -Djavax.net.ssl.trustStore.
 *   rchat_ad.php: checks the token s with AppRankingTask's own key (it must decrypt to "udhv" and
 *     a Japan time within five minutes of now, else 403) and answers the config XML from the
 *     settings file, read anew for each request.
 *   chat_interstitial.php: counts the pings of each id and answers the count.
 * Each request is printed on standard output.
 * Arguments: keystore (PKCS12), its password, settings file, port.
 */
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import app.ranking.AppRankingTask;

public class ConfigServer {
    private static final String[] CONFIG_TAGS = {"last", "adloc", "delayad", "waitad", "update", "server", "port", "rating", "ad2", "working"};
    private static final long TOKEN_MINUTES = 5;
    private static final Map<String, Integer> pings = new HashMap<>();

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[3])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/rchat_ad.php", exchange -> config(exchange, args[2]));
        server.createContext("/chat_interstitial.php", ConfigServer::ping);
        server.start();
        System.out.println("listening on 127.0.0.1:" + args[3]);
    }

    private static void config(HttpExchange exchange, String settingsFile) throws java.io.IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), "EUC-KR"));
        log(exchange, form.toString());
        if (!validToken(form.getOrDefault("s", ""))) {
            reply(exchange, 403, "forbidden");
            return;
        }
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(settingsFile)) {
            settings.load(in);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<config>\n");
        for (String tag : CONFIG_TAGS) {
            String value = settings.getProperty(tag);
            if (value != null) {
                xml.append("<").append(tag).append(">").append(value).append("</").append(tag).append(">\n");
            }
        }
        reply(exchange, 200, xml.append("</config>\n").toString());
    }

    private static void ping(HttpExchange exchange) throws java.io.IOException {
        String id = parseForm(exchange.getRequestURI().getRawQuery()).getOrDefault("id", "");
        int count;
        synchronized (pings) {
            count = pings.merge(id, 1, Integer::sum);
        }
        log(exchange, "id=" + id + " count=" + count);
        reply(exchange, 200, String.valueOf(count));
    }

    /** The token is hex of AES/CBC over "udhv" and the Japan time as yyyyMMddHHmm. */
    static boolean validToken(String hex) {
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            AppRankingTask task = new AppRankingTask();
            task.initCipher();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, task.key, task.iv);
            String plain = new String(cipher.doFinal(bytes), StandardCharsets.US_ASCII);
            if (!plain.startsWith("udhv") || plain.length() != 16) return false;
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
            format.setTimeZone(TimeZone.getTimeZone("Japan"));
            format.setLenient(false);
            Date sent = format.parse(plain.substring(4));
            return Math.abs(System.currentTimeMillis() - sent.getTime()) <= TOKEN_MINUTES * 60_000;
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        if (body == null) return form;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void log(HttpExchange exchange, String detail) {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + detail);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
