package gb.co.smavis.st.lt.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the config server and its notice documents, which can't be had here. It speaks
 * HTTPS on port 4443 with the certificate in the key store that -Dstandin.keystore names. A POST
 * with app_id, language and app_ver to /svc_020102/config_info.jsp gets the config JSON built
 * from the notices it is given, with its own clock (or the hour set by clock) as svr_datetime;
 * GET /notice/ID serves that notice's XML document.
 */
public class StandInConfigServer {
    public static final int PORT = 4443;
    static final String BASE = "https://app.config-service.example:" + PORT;

    private HttpsServer server;
    private String appVersion = "000100";
    private volatile String clock;
    private final List<String> bbsNoticeIds = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();

    /** One bbsmng entry and the document it points at. */
    public static class Notice {
        final String category, info, id, view, start, end, term;
        String title = "", message = "", button = "1";

        public Notice(String category, String info, String id, String view, String start, String end, String term) {
            this.category = category;
            this.info = info;
            this.id = id;
            this.view = view;
            this.start = start;
            this.end = end;
            this.term = term;
        }

        public Notice document(String title, String message, String button) {
            this.title = title;
            this.message = message;
            this.button = button;
            return this;
        }

        public String url() {
            return BASE + "/notice/" + id;
        }
    }

    public StandInConfigServer appVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    /** Sets the server's clock to a yyyyMMddHH hour. */
    public StandInConfigServer clock(String hour) {
        this.clock = hour;
        return this;
    }

    public StandInConfigServer bbsNotice(String id) {
        bbsNoticeIds.add(id);
        return this;
    }

    public StandInConfigServer notice(Notice notice) {
        notices.add(notice);
        return this;
    }

    public StandInConfigServer start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/svc_020102/config_info.jsp", this::config);
        server.createContext("/notice/", this::noticeDocument);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void config(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        if (!exchange.getRequestMethod().equals("POST") || !form.containsKey("app_id")
                || !form.containsKey("language") || !form.containsKey("app_ver")) {
            send(exchange, 400, "text/plain", "app_id, language and app_ver are required");
            return;
        }
        JSONObject answer = new JSONObject();
        JSONArray ids = new JSONArray();
        JSONArray entries = new JSONArray();
        try {
            answer.put("app_ver", appVersion);
            // A set hour gets 0000 appended for minutes and seconds, so both branches give the
            // fourteen-digit yyyyMMddHHmmss form.
            answer.put("svr_datetime", clock != null ? clock + "0000" : new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            for (String id : bbsNoticeIds) ids.put(new JSONObject().put("bbsnotice_id", id));
            for (Notice n : notices) {
                entries.put(new JSONObject().put("bbsmng_type", n.category).put("bbsmng_info", n.info)
                        .put("bbsmng_id", n.id).put("bbsmng_view", n.view).put("bbsmng_start", n.start)
                        .put("bbsmng_end", n.end).put("bbsmng_term", n.term).put("bbsmng_url", n.url()));
            }
            answer.put("bbsnotice", ids);
            answer.put("bbsmng", entries);
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    private void noticeDocument(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/notice/".length());
        for (Notice n : notices) {
            if (n.id.equals(id)) {
                send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><notice><id>" + escape(n.id)
                        + "</id><title>" + escape(n.title) + "</title><message>" + escape(n.message)
                        + "</message><button>" + escape(n.button) + "</button></notice>");
                return;
            }
        }
        send(exchange, 404, "text/plain", "no such notice");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
