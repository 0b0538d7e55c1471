/*
 * Stand-in for the app's own gateway server, which cannot be had. A small working replacement, written
 * from the client's code (BaseServerAPI, JSONGatewayAPI, DbSite.readJSON, ErrorCode), that keeps its
 * state in memory: tokens, the sites each token has bound, the uploaded diaries with their images, and
 * the shares. The social sites themselves are not rebuilt: their sign-in is the plain page /signin of
 * this server, which binds the site to the token and redirects back to the app.
 * It speaks HTTPS with a self-signed key for localhost that keytool makes once, in KEY_STORE; a client
 * trusts it by taking KEY_STORE as its javax.net.ssl.trustStore.
 * Alone: java ... gateway.GatewayStandIn PORT (see README, "Stand-ins"); the tests start it in-process.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayStandIn {

    private static final String STAMP_SALT = "STAMP_SALT_PLACEHOLDER";
    private static final List<String> SITES = List.of("sina_weibo", "facebook", "twitter", "tencent_weibo", "douban");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** What one token, one activated app, holds here. */
    public static class Client {
        final String secret;
        /** site key to the user's id at that site */
        public final Map<String, String> bound = new ConcurrentHashMap<>();
        public final Map<Integer, Diary> diaries = new ConcurrentHashMap<>();
        /** "day site_key", one for each share recorded */
        public final List<String> shares = new ArrayList<>();

        Client(String secret) {
            this.secret = secret;
        }
    }

    /** One uploaded day. */
    public static class Diary {
        public JSONObject json;
        public String showKey, adminKey, sessionKey;
        public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    }

    /** An answer other than OK: the status code and its text under "detail" or "desc". */
    private static class Refusal extends Exception {
        final int status;
        final String field;

        Refusal(int status, String field, String text) {
            super(text);
            this.status = status;
            this.field = field;
        }
    }

    /** token key to what that token holds */
    public final Map<String, Client> clients = new ConcurrentHashMap<>();
    private final HttpsServer server;

    /** The stand-in's key and certificate, and a client's trust store; PKCS12 with password KEY_STORE_PASSWORD. */
    public static final File KEY_STORE = new File(System.getProperty("java.io.tmpdir"), "adiary-gateway-stand-in.p12");
    public static final String KEY_STORE_PASSWORD = "stand-in";

    public GatewayStandIn(int port) throws IOException {
        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/g/", this::call);
        server.createContext("/signin", this::signIn);
        server.start();
    }

    private static synchronized SSLContext sslContext() throws IOException {
        char[] password = KEY_STORE_PASSWORD.toCharArray();
        try {
            if (!KEY_STORE.exists()) {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                        "-genkeypair", "-alias", "gateway", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1",
                        "-storetype", "PKCS12", "-keystore", KEY_STORE.getPath(),
                        "-storepass", KEY_STORE_PASSWORD).inheritIO().start();
                if (keytool.waitFor() != 0)
                    throw new IOException("keytool could not make " + KEY_STORE);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEY_STORE)) {
                keys.load(in, password);
            }
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        GatewayStandIn gateway = new GatewayStandIn(Integer.parseInt(args[0]));
        System.out.println("gateway stand-in listening on port " + gateway.port());
    }

    private void call(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            try {
                answer.put("status", 0).put("value", answer(exchange));
            } catch (Refusal r) {
                answer.put("status", r.status).put(r.field, r.getMessage());
            } catch (JSONException | RuntimeException e) {
                answer.put("status", 1).put("detail", String.valueOf(e));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    private JSONObject answer(HttpExchange exchange) throws Refusal, JSONException, IOException {
        String name = exchange.getRequestURI().getPath().substring("/g/".length());
        byte[] body = readBody(exchange);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = new HashMap<>();
        String input;
        if (type != null && type.startsWith("multipart/form-data")) {
            parts = multipart(body, type.replaceAll(".*boundary=([^;]*).*", "$1"));
            byte[] params = parts.remove("params_data");
            if (params == null)
                throw new Refusal(1, "detail", "no params_data part");
            input = new String(params, StandardCharsets.UTF_8);
        } else {
            input = new String(body, StandardCharsets.UTF_8);
        }
        JSONObject params = new JSONObject(input);
        if (name.equals("active"))
            return active(params);

        Client client = clients.get(params.optString("token_key"));
        if (client == null)
            throw new Refusal(10, "detail", "unknown token");
        String stamp = sha1(input + client.secret + STAMP_SALT);
        if (!stamp.equals(exchange.getRequestHeaders().getFirst("ADIARY-STAMP")))
            throw new Refusal(20, "detail", "the stamp does not match");
        switch (name) {
            case "bind":
                return new JSONObject().put("url", "https://" + exchange.getRequestHeaders().getFirst("Host")
                        + "/signin?site_key=" + site(params) + "&token=" + params.getString("token_key"));
            case "fetch_site":
                return fetchSite(client, site(params), "https://" + exchange.getRequestHeaders().getFirst("Host"));
            case "up_diary":
                return upDiary(client, params);
            case "up_diary_images":
                Diary diary = uploaded(client, params.getInt("day"));
                JSONArray names = params.getJSONArray("image_names");
                for (int i = 0; i < names.length(); i++) {
                    byte[] image = parts.get(names.getString(i));
                    if (image == null)
                        throw new Refusal(1, "detail", "no part for image " + names.getString(i));
                    diary.images.put(names.getString(i), image);
                }
                return new JSONObject();
            case "up_cells":
                uploaded(client, params.getInt("day"));
                return new JSONObject();
            case "share":
                return share(client, params);
            default:
                throw new Refusal(1, "detail", "no such call: " + name);
        }
    }

    private JSONObject active(JSONObject params) throws Refusal, JSONException {
        if (params.optString("client_key").isEmpty())
            throw new Refusal(1, "detail", "no client_key");
        String key = UUID.randomUUID().toString();
        String secret = UUID.randomUUID().toString();
        clients.put(key, new Client(secret));
        return new JSONObject().put("key", key).put("secret", secret);
    }

    private static String site(JSONObject params) throws Refusal {
        String site = params.optString("site_key");
        if (!SITES.contains(site))
            throw new Refusal(1, "detail", "unknown site: " + site);
        return site;
    }

    private static JSONObject fetchSite(Client client, String site, String base) throws JSONException {
        String uid = client.bound.get(site);
        JSONObject info = new JSONObject().put("site_key", site).put("subscribed", uid != null);
        if (uid != null) {
            info.put("user_name", site + " user " + uid).put("remote_uid", uid)
                    .put("avatar_url", base + "/people/" + site + "/" + uid + ".png")
                    .put("person_url", base + "/people/" + site + "/" + uid);
        }
        return info;
    }

    private static JSONObject upDiary(Client client, JSONObject params) throws JSONException {
        params.getJSONArray("cells");
        Diary diary = client.diaries.computeIfAbsent(params.getInt("day"), day -> new Diary());
        diary.json = params;
        if (diary.showKey == null) {
            diary.showKey = UUID.randomUUID().toString();
            diary.adminKey = UUID.randomUUID().toString();
        }
        diary.sessionKey = UUID.randomUUID().toString();
        return new JSONObject().put("show_key", diary.showKey).put("admin_key", diary.adminKey)
                .put("session_key", diary.sessionKey);
    }

    private static Diary uploaded(Client client, int day) throws Refusal {
        Diary diary = client.diaries.get(day);
        if (diary == null)
            throw new Refusal(40, "detail", "no diary uploaded for day " + day);
        return diary;
    }

    private static JSONObject share(Client client, JSONObject params) throws Refusal, JSONException {
        String site = site(params);
        if (!client.bound.containsKey(site))
            throw new Refusal(30, "detail", site + " is not bound");
        int day = params.getInt("day");
        JSONArray cells = uploaded(client, day).json.getJSONArray("cells");
        boolean text = false;
        for (int i = 0; i < cells.length(); i++)
            text |= !cells.getJSONObject(i).optString("content").trim().isEmpty();
        if (!text)
            throw new Refusal(100, "desc", "an empty diary cannot be posted");
        synchronized (client.shares) {
            client.shares.add(day + " " + site);
        }
        return new JSONObject();
    }

    /** The site's sign-in, not rebuilt: fetching it signs the token in at the site. */
    private void signIn(HttpExchange exchange) throws IOException {
        readBody(exchange);
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        Client client = clients.get(String.valueOf(query.get("token")));
        String site = query.get("site_key");
        if (client == null || !SITES.contains(site)) {
            send(exchange, 404, "text/html", "<html><body>Unknown sign-in.</body></html>");
            return;
        }
        client.bound.put(site, Integer.toHexString(site.hashCode() ^ client.secret.hashCode()));
        exchange.getResponseHeaders().set("Location", "com.calmenex.adiary://bind?site_key=" + site);
        send(exchange, 302, "text/html", "<html><body>Signed in to " + site + ". Back to ADiary.</body></html>");
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The parts of a multipart/form-data body by name; each part's bytes as they came. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (head < 0 || !name.find() || name.start() > head)
                continue;
            String content = part.substring(head + 4, part.length() - 2);
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b & 0xFF));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
