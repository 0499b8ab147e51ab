/*
 * Stand-in for the servers this app talks to, which cannot be had here: the content API
 * (api.vendor.example, paths chosen by utils.ServerConnectionUtils), the static files on
 * apl.vendor.example / dl.vendor.example (owner-site list, public key, app-update XML, images,
 * content files), the EPS log server (logserver.example, mutual TLS) and the Firehose record
 * intake (POST /firehose/<stream>, used by the AWS stand-in). Not part of the app.
 *
 * It answers from data.json beside it, keeps sessions, access tokens and point balances in
 * memory, and appends everything that arrives to target/standin/received/<kind>.jsonl.
 * It listens on 443 (TLS, server.p12) and 80 of a random 127.x.y.z address and writes the file
 * named by jdk.net.hosts.file (default target/standin/hosts) mapping the app's host names to it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {

    /** Host names of the app mapped to the stand-in (the server certificate carries each). */
    public static final String[] HOSTS = {"api.vendor.example", "apl.vendor.example", "dl.vendor.example",
            "logserver.example", "staging.logserver.example"};
    /** Base of the content API, the default of the makersiteappli.server property. */
    public static final String API_BASE = "https://api.vendor.example";
    private static final String IMAGE_BASE = "https://apl.vendor.example/images/";
    private static final String FILE_BASE = "https://dl.vendor.example/contents/";
    private static final String PASSWORD = "standin";
    /** Set once a stand-in listens in this JVM (also seen by other class loaders, e.g. Robolectric's). */
    private static final String ADDRESS_PROPERTY = "standin.address";

    private static final String SESSION_TIMEOUT = "2300010";
    private static final String WRONG_PASSWORD = "2100010";
    private static final String CONTENT_DELETED = "3000010";
    private static final String UNKNOWN_TOKEN = "2200012";
    private static final String NOT_ENOUGH_POINTS = "2200013";
    private static final String[] RECORD_KEYS = {"contents", "rotates", "tiles", "features", "splash", "closeups",
            "advertising"};

    private static StandInServer sRunning;

    private final String mAddress;
    private final File mDir;
    private final File mOut;
    private JSONObject mData;
    private PrivateKey mAppKey;
    private String mPublicKeyPem;
    private final Map<String, Long> mSessions = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> mTokens = new ConcurrentHashMap<>();

    /**
     * Starts the stand-in once per JVM and sets the settings the app reads (trust store, client
     * certificates, Firehose endpoint and stream) unless they are set already. Returns the running
     * one on later calls; from another class loader it returns a view of the same server.
     */
    public static synchronized StandInServer start() throws Exception {
        if (sRunning == null) {
            sRunning = new StandInServer(System.getProperty(ADDRESS_PROPERTY));
        }
        return sRunning;
    }

    /** Runs the stand-in alone until the process is stopped. */
    public static void main(String[] args) throws Exception {
        StandInServer server = start();
        System.out.println("Stand-in server on " + server.address() + " (80, 443); hosts file "
                + System.getProperty("jdk.net.hosts.file") + "; received data in " + server.mOut);
        Thread.currentThread().join();
    }

    private StandInServer(String runningAddress) throws Exception {
        mDir = new File(System.getProperty("standin.dir", "stubs/standin")).getAbsoluteFile();
        mOut = new File(System.getProperty("standin.out", "target/standin")).getAbsoluteFile();
        setDefault("javax.net.ssl.trustStore", new File(mDir, "trust.p12").getPath());
        setDefault("javax.net.ssl.trustStorePassword", PASSWORD);
        setDefault("javax.net.ssl.trustStoreType", "PKCS12");
        for (String prefix : new String[] {"logmanager.client", "makersiteappli.client"}) {
            setDefault(prefix + ".p12", new File(mDir, "client.p12").getPath());
            setDefault(prefix + ".password", PASSWORD);
        }
        setDefault("aws.firehose.endpoint", API_BASE + "/firehose");
        setDefault("logmanager.aws.access", "standin-access");
        setDefault("logmanager.aws.secret", "standin-secret");
        setDefault("jdk.net.hosts.file", new File(mOut, "hosts").getPath());
        if (runningAddress != null) {
            mAddress = runningAddress;
            return;
        }
        mData = new JSONObject(new String(Files.readAllBytes(new File(mDir, "data.json").toPath()),
                StandardCharsets.UTF_8));
        setDefault("logmanager.aws.store", mData.getString("firehose_stream"));
        KeyStore appKey = load("appkey.p12");
        mAppKey = (PrivateKey) appKey.getKey("appkey", PASSWORD.toCharArray());
        mPublicKeyPem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(
                        appKey.getCertificate("appkey").getPublicKey().getEncoded())
                + "\n-----END PUBLIC KEY-----\n";
        mAddress = listen();
        System.setProperty(ADDRESS_PROPERTY, mAddress);
        File hosts = new File(System.getProperty("jdk.net.hosts.file"));
        hosts.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(hosts.toPath(), ("127.0.0.1 localhost\n" + mAddress + " " + String.join(" ", HOSTS) + "\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** The loopback address the stand-in listens on. */
    public String address() {
        return mAddress;
    }

    /** What arrived of one kind so far (one JSON text or raw record per element). */
    public List<String> received(String kind) throws IOException {
        File file = new File(mOut, "received/" + kind + ".jsonl");
        return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : Collections.emptyList();
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    private KeyStore load(String name) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(mDir, name))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        return ks;
    }

    /** Binds 443 (TLS, client certificate wanted) and 80 on a random free 127.x.y.z address. */
    private String listen() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load("server.p12"), PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(load("trust.p12"));
        final SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        Random random = new Random();
        while (true) {
            String ip = "127." + (1 + random.nextInt(254)) + "." + random.nextInt(256) + "." + (1 + random.nextInt(254));
            try {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl) {
                    @Override
                    public void configure(HttpsParameters params) {
                        SSLParameters sslParams = ssl.getDefaultSSLParameters();
                        sslParams.setWantClientAuth(true);
                        params.setSSLParameters(sslParams);
                    }
                });
                HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
                for (HttpServer server : new HttpServer[] {https, http}) {
                    server.createContext("/", this::handle);
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "standin");
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                }
                return ip;
            } catch (BindException e) {
                // address taken by another stand-in: pick another
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            Object answer = answer(ex, path, body);
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(ex, 200, type(path), (byte[]) answer);
            } else if (answer instanceof Integer) {
                send(ex, (Integer) answer, "text/plain", new byte[0]);
            } else {
                send(ex, 200, answer instanceof JSONObject ? "application/json; charset=UTF-8" : type(path),
                        answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static String type(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".xml") ? "text/xml; charset=UTF-8"
                : path.endsWith(".html") ? "text/html; charset=UTF-8" : path.endsWith(".mp3") ? "audio/mpeg"
                : path.endsWith(".zip") ? "application/zip" : path.endsWith(".apk")
                ? "application/vnd.android.package-archive" : "text/plain; charset=UTF-8";
    }

    /** Routes one request; null means 404, an Integer a bare status. */
    private Object answer(HttpExchange ex, String path, byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8);
        if (path.startsWith("/api/")) {
            JSONObject req = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            if (!path.startsWith("/api/widget")) {
                record(path.substring(5), req.toString());
            }
            return api(path.substring(5), req);
        }
        if (path.startsWith("/firehose/")) {
            // Amazon Kinesis Data Firehose accepts PutRecord calls only when they are signed with
            // AWS Signature Version 4, and its answer carries a RecordId and an Encrypted flag.
            // Here any request under /firehose/<stream> is taken without a signature, its body is
            // stored as sent, and the answer carries only a random RecordId.
            record("firehose-" + path.substring(10), text.trim());
            return new JSONObject().put("RecordId", UUID.randomUUID().toString());
        }
        if (path.startsWith("/ansin/") || path.endsWith(".php")) {
            if (!hasClientCertificate(ex)) {
                return 403;
            }
            return path.startsWith("/ansin/") ? care(path.substring(7), ex, body) : logServer(path, text);
        }
        Matcher m = Pattern.compile("/(images/([\\w-]+)\\.png|pages/([\\w-]+)\\.html|contents/([\\w.-]+))").matcher(path);
        if (m.matches()) {
            return m.group(2) != null ? image(m.group(2)) : m.group(3) != null ? page(m.group(3)) : file(m.group(4));
        }
        Matcher eula = Pattern.compile("/data7(stg)?/eula/([\\w-]+)\\.html").matcher(path);
        if (eula.matches()) {
            return page(eula.group(2));
        }
        if (path.equals("/data7/OwnerSite/OwnerSite.txt")) {
            return join(mData.getJSONArray("owner_sites"), "\n") + "\n";
        }
        if (path.matches("/data7(stg)?/AppPublicKey/AppPublicKey(4k)?\\.pem")) {
            return mPublicKeyPem;
        }
        if (path.matches("/dlapp_update(_test)?/deviceSupportUrl\\.xml")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<devices>\n");
            for (JSONObject device : list(mData.getJSONArray("devices"))) {
                device.put("support_url", "https://dl.vendor.example" + path.replace("deviceSupportUrl", "apps"));
                xml.append(element("device", device));
            }
            return xml.append("</devices>\n");
        }
        if (path.matches("/dlapp_update(_test)?/apps\\.xml")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<apps>\n");
            for (JSONObject app : list(mData.getJSONArray("apps"))) {
                xml.append(element("app", app));
            }
            return xml.append("</apps>\n");
        }
        return null;
    }

    /** The content API. */
    private Object api(String name, JSONObject req) throws Exception {
        JSONObject res = new JSONObject().put("access_result", 0);
        switch (name) {
            case "version_up":
                String session = UUID.randomUUID().toString();
                mSessions.put(session, System.currentTimeMillis());
                JSONObject version = copy(mData.getJSONObject("version"));
                // a run may ask for another answer, e.g. -Dstandin.need_version_up=1 (a forced update)
                version.put("need_version_up", System.getProperty("standin.need_version_up",
                        version.getString("need_version_up")));
                return version.put("access_result", 0).put("session_id", session);
            case "login":
                return login(req);
            case "temp_token":
                return mTokens.containsKey(req.optString("access_token"))
                        ? res.put("temp_access_token", UUID.randomUUID().toString()) : res.put("access_result", 1);
            case "point":
                return point(req);
            case "tracking":
                if (req.has("enc_device_id")) {
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.DECRYPT_MODE, mAppKey);
                    byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(req.getString("enc_device_id")));
                    record("tracking-device-id", new String(plain, StandardCharsets.UTF_8));
                }
                return res;
            case "download_notify":
                return res.put("error_code", "null");
            case "notification":
                JSONObject notification = copy(mData.getJSONObject("notification"));
                return notification.put("access_result", 0)
                        .put("image_path", IMAGE_BASE + notification.remove("image") + ".png");
            case "widget":
                JSONArray items = records(mData.getJSONObject("widget").getJSONArray("contents"));
                for (int i = 0; i < items.length(); i++) {
                    items.getJSONObject(i).put("deliv_date_time_bgn",
                            mData.getJSONObject("widget").getString("deliv_date_time_bgn"));
                }
                return res.put("access_result", "0").put("content_last_update",
                        mData.getJSONObject("widget").getString("content_last_update")).put("contents", items);
            case "widget_check":
                return res.put("access_result", "0").put("content_last_update",
                        mData.getJSONObject("widget").getString("check_last_update"));
            default:
                break;
        }
        // the remaining calls need a live session
        if (!sessionAlive(req)) {
            return new JSONObject().put("access_result", 1).put("error_code", SESSION_TIMEOUT);
        }
        switch (name) {
            case "top":
                JSONObject screen = mData.getJSONObject("screens").optJSONObject(req.optString("genre_id"));
                return screen == null ? res : expand(screen).put("access_result", 0);
            case "binary_list":
                return expand(mData.getJSONObject("screens").getJSONObject("binary_list"));
            case "genre":
                return genre(req.optString("genre_id"), res);
            case "list":
                return list(req, res);
            case "detail":
                return detail(req.optString("content_id"), res);
            case "content_data":
                JSONObject content = content(req.optString("content_id"));
                if (content == null) {
                    return res.put("access_result", 1).put("error_code", CONTENT_DELETED);
                }
                for (String key : new String[] {"last_update", "content_type", "archive_type", "binary_data",
                        "save_path", "need_auth", "sub_data"}) {
                    res.put(key, record(content).get(key));
                }
                return res;
            case "search_profile":
                return copy(mData.getJSONObject("search")).put("access_result", 0);
            case "banner":
                return res.put("banners", expand(new JSONObject().put("banners",
                        mData.getJSONArray("sh_for_you_banners"))).getJSONArray("banners"));
            default:
                return null;
        }
    }

    /** A request without a session id, or with one not issued or too old, has timed out. */
    private boolean sessionAlive(JSONObject req) {
        Long issued = mSessions.get(req.optString("session_id"));
        return issued != null
                && System.currentTimeMillis() - issued < mData.optLong("session_minutes", 30) * 60000L;
    }

    private JSONObject login(JSONObject req) throws JSONException {
        JSONObject member = null;
        if (req.has("member_id")) {
            for (JSONObject m : list(mData.getJSONArray("members"))) {
                if (m.getString("member_id").equals(req.getString("member_id"))) {
                    member = m;
                }
            }
            if (member == null || !member.getString("password").equals(req.optString("password"))) {
                return new JSONObject().put("access_result", 1).put("error_code", WRONG_PASSWORD);
            }
        } else {
            member = mTokens.get(req.optString("access_token"));
            if (member == null) {
                return new JSONObject().put("access_result", 1).put("error_code", UNKNOWN_TOKEN);
            }
        }
        String token = UUID.randomUUID().toString();
        mTokens.put(token, member);
        Date expire = new Date(System.currentTimeMillis() + mData.optLong("token_days", 30) * 86400000L);
        return new JSONObject().put("access_result", 0).put("member_type", member.getString("member_type"))
                .put("sex", member.getString("sex")).put("nickname", member.getString("nickname"))
                .put("point", member.getInt("point")).put("bymd", member.getString("bymd"))
                .put("zip", member.getString("zip")).put("access_token", token)
                .put("expire_date", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(expire));
    }

    /** Deducts a price "NNNP" from, or adds the ad points to, the balance of the token's member. */
    private JSONObject point(JSONObject req) throws JSONException {
        JSONObject member = mTokens.get(req.optString("access_token"));
        JSONObject content = content(req.optString("cid"));
        if (member == null) {
            return new JSONObject().put("access_result", 1).put("error_code", UNKNOWN_TOKEN);
        }
        if (content == null) {
            return new JSONObject().put("access_result", 1).put("error_code", CONTENT_DELETED);
        }
        synchronized (member) {
            Matcher price = Pattern.compile("(\\d+)P").matcher(
                    content.optJSONObject("detail") == null ? "" : content.getJSONObject("detail").optString("price"));
            int diff = price.matches() ? -Integer.parseInt(price.group(1)) : content.optInt("ad_point", 0);
            if (member.getInt("point") + diff < 0) {
                return new JSONObject().put("access_result", 1).put("error_code", NOT_ENOUGH_POINTS);
            }
            member.put("point", member.getInt("point") + diff);
            return new JSONObject().put("access_result", 0).put("point", String.valueOf(member.getInt("point")))
                    .put("point_diff", String.valueOf(diff));
        }
    }

    private JSONObject genre(String genreId, JSONObject res) throws JSONException {
        JSONObject genre = mData.getJSONObject("genres").optJSONObject(genreId);
        if (genre == null) {
            return res.put("main_title", "").put("categories", new JSONArray());
        }
        JSONArray categories = new JSONArray();
        for (JSONObject category : list(mData.getJSONArray("categories"))) {
            if (category.getString("genre_id").equals(genreId)) {
                categories.put(category(category));
            }
        }
        JSONObject ad = copy(mData.getJSONObject("ad"));
        String frame = (String) ad.remove("image");
        images(images(images(ad, "normal_", frame), "focus_", frame + "_focus"), "pressed_", frame + "_pressed");
        JSONArray ads = records(genre.optJSONArray("ads") == null ? new JSONArray() : genre.getJSONArray("ads"));
        for (int i = 0; i < ads.length(); i++) {
            images(ads.getJSONObject(i), "ad_", ads.getJSONObject(i).getString("image_id"));
            images(ads.getJSONObject(i), "icon_", ads.getJSONObject(i).getString("image_id"));
        }
        JSONObject answer = copy(genre).put("access_result", 0).put("categories", categories)
                .put("ad", ad.put("ads", ads));
        answer.remove("ads");
        return answer;
    }

    /** The list call: filtered by genre, category, search word or keyword id, ordered by list type, paged. */
    private JSONObject list(JSONObject req, JSONObject res) throws JSONException {
        String genreId = req.optString("genre_id");
        String word = req.optString("search_word").toLowerCase();
        if (req.has("search_id") && word.isEmpty()) {
            word = keyword(req.getString("search_id"));
        }
        boolean withAds = req.optInt("contain_ad", 0) == 1 || req.optInt("contain_pr", 0) == 1;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject content : list(mData.getJSONArray("contents"))) {
            boolean inGenre = genreId.equals("1001") || genreId.isEmpty() || genreId.equals("-1")
                    || contains(content.optJSONArray("genres"), genreId);
            boolean inCategory = req.optString("category_id").isEmpty() || req.optString("category_id").equals("0")
                    || req.optString("category_id").equals(content.optString("category_id"));
            String text = (content.optString("content_title") + " " + content.optString("content_description") + " "
                    + content.optJSONArray("keywords")).toLowerCase();
            if (content.has("genres") && inGenre && inCategory && (word.isEmpty() || text.contains(word))
                    && (withAds || content.optInt("content_type") != 16)) {
                found.add(content);
            }
        }
        if (req.optString("list_type").equals("1")) {
            found.sort((a, b) -> a.optInt("rank", 99) - b.optInt("rank", 99));
        } else {
            found.sort((a, b) -> b.optString("last_update").compareTo(a.optString("last_update")));
        }
        int start = Math.min(Math.max(req.optInt("start_position", 0), 0), found.size());
        int length = req.optInt("length", 0);
        int end = length <= 0 ? found.size() : Math.min(found.size(), start + length);
        JSONArray contents = new JSONArray();
        for (JSONObject content : found.subList(start, end)) {
            contents.put(record(content));
        }
        JSONObject genre = mData.getJSONObject("genres").optJSONObject(genreId);
        if (mData.getJSONObject("search_locations").has(word)) {
            // a search word with a page of its own answers with that page
            res.put("location_url", mData.getJSONObject("search_locations").getString(word));
        }
        return res.put("main_title", genre == null ? "" : genre.optString("main_title"))
                .put("sub_title", genre == null ? "" : genre.optString("sub_title"))
                .putOpt("contents", contents.length() == 0 ? null : contents); // no key past the end of the list
    }

    private String keyword(String keywordId) throws JSONException {
        for (JSONObject kind : list(mData.getJSONObject("search").getJSONArray("search_kinds"))) {
            for (JSONObject example : list(kind.getJSONArray("examples"))) {
                for (JSONObject keyword : list(example.getJSONArray("example_keywords"))) {
                    if (keyword.getString("keyword_id").equals(keywordId)) {
                        return keyword.getString("keyword_text").toLowerCase();
                    }
                }
            }
        }
        return keywordId;
    }

    /** Detail of a content; an unknown one (or one without a detail) carries no binary_data. */
    private JSONObject detail(String contentId, JSONObject res) throws JSONException {
        JSONObject content = content(contentId);
        if (content == null || !content.has("detail")) {
            return res.put("content_id", contentId);
        }
        JSONObject answer = record(content);
        JSONObject detail = expand(content.getJSONObject("detail"));
        if (detail.has("file")) {
            detail.put("binary_data", FILE_BASE + detail.remove("file"));
        }
        if (detail.has("sub_file")) {
            detail.put("sub_data", FILE_BASE + detail.remove("sub_file"));
        }
        JSONArray previews = detail.optJSONArray("previews");
        for (int i = 0; previews != null && i < previews.length(); i++) {
            JSONObject preview = new JSONObject();
            images(preview, "small_", previews.getString(i));
            previews.put(i, images(preview, "large_", previews.getString(i)));
        }
        JSONArray ext = detail.optJSONArray("ext_binary_data");
        for (int i = 0; ext != null && i < ext.length(); i++) {
            JSONObject sound = ext.getJSONObject(i);
            sound.put("binary_data", FILE_BASE + sound.remove("file")).put("last_update", answer.get("last_update"));
        }
        for (Iterator<String> keys = detail.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, detail.get(key) instanceof JSONObject ? expand(detail.getJSONObject(key)) : detail.get(key));
        }
        return answer.put("access_result", 0);
    }

    private JSONObject content(String contentId) throws JSONException {
        for (JSONObject content : list(mData.getJSONArray("contents"))) {
            if (content.getString("content_id").equals(contentId)) {
                return content;
            }
        }
        return null;
    }

    /** One content as the app reads it (every record shape takes the keys it knows). */
    private JSONObject record(JSONObject content) throws JSONException {
        JSONObject r = copy(content);
        for (String internal : new String[] {"genres", "keywords", "detail", "image"}) {
            r.remove(internal);
        }
        String[][] defaults = {{"archive_type", "0"}, {"need_auth", "0"}, {"content_kind", "0"}, {"content_height", "0"},
                {"size", "0"}, {"rank", "0"}, {"new_flag", "0"}, {"updown_flag", "0"}, {"sex", "0"},
                {"members_flag", "0"}, {"use_flag", "1"}, {"scoring_flag", "0"}};
        for (String[] d : defaults) {
            if (!r.has(d[0])) {
                r.put(d[0], Integer.parseInt(d[1]));
            }
        }
        for (String key : new String[] {"save_path", "sub_data", "group_id", "content_description",
                "content_complement", "deriv_date_time_end", "deliv_date_time_bgn", "deliv_date_time_end"}) {
            if (!r.has(key)) {
                r.put(key, "");
            }
        }
        if (!r.has("content_last_update")) {
            r.put("content_last_update", r.optString("last_update"));
        }
        if (content.optJSONArray("genres") != null) {
            r.put("genre_id", Integer.parseInt(content.getJSONArray("genres").getString(0)));
        }
        String image = content.optString("image", null);
        if (image != null) {
            images(r, "", image);
            images(r, "normal_", image);
            images(r, "focus_", image + "_focus");
            images(r, "pressed_", image + "_pressed");
        }
        return r;
    }

    private JSONObject images(JSONObject target, String prefix, String name) throws JSONException {
        return target.put(prefix + "image_id", name).put(prefix + "image_path", IMAGE_BASE + name + ".png")
                .put(prefix + "image_last_update", "20260101000000");
    }

    private JSONArray records(JSONArray ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject content = content(ids.getString(i));
            if (content != null) {
                out.put(record(content));
            }
        }
        return out;
    }

    private JSONObject category(JSONObject category) throws JSONException {
        JSONArray ids = new JSONArray();
        for (JSONObject content : list(mData.getJSONArray("contents"))) {
            if (category.getString("category_id").equals(content.optString("category_id"))) {
                ids.put(content.getString("content_id"));
            }
        }
        JSONObject c = new JSONObject().put("content_id", category.getString("category_id")).put("content_type", 2)
                .put("archive_type", 0).put("need_auth", 0).put("save_path", "").put("sub_data", "")
                .put("binary_data", "genre_id=" + category.getString("genre_id") + ",category_id="
                        + category.getString("category_id") + ",list_type=0")
                .put("last_update", "20260101000000").put("category_name", category.getString("category_name"))
                .put("link_title", category.getString("category_name")).put("contents", records(ids));
        return images(c, "", category.getString("image"));
    }

    /** Turns the id lists of a screen definition into records and category ids into categories. */
    private JSONObject expand(JSONObject spec) throws JSONException {
        JSONObject out = new JSONObject();
        for (Iterator<String> keys = spec.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = spec.get(key);
            if (value instanceof JSONArray && key.equals("categories")) {
                JSONArray categories = new JSONArray();
                for (JSONObject category : list(mData.getJSONArray("categories"))) {
                    if (contains((JSONArray) value, category.getString("category_id"))) {
                        categories.put(category(category));
                    }
                }
                value = categories;
            } else if (value instanceof JSONArray && java.util.Arrays.asList(RECORD_KEYS).contains(key)
                    && ((JSONArray) value).opt(0) instanceof String) {
                value = records((JSONArray) value);
            } else if (value instanceof JSONArray) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    Object item = ((JSONArray) value).get(i);
                    array.put(item instanceof JSONObject ? expand((JSONObject) item) : item);
                }
                value = array;
            } else if (value instanceof JSONObject) {
                value = expand((JSONObject) value);
            }
            out.put(key, value);
        }
        return out;
    }

    /** The care-plan calls: each stores what it receives. */
    private Object care(String name, HttpExchange ex, byte[] body) throws Exception {
        JSONObject ok = new JSONObject().put("resultCode", "E0000000").put("resultMessage", "OK");
        if (name.equals("skip")) {
            return ok.put("skip", mData.getJSONObject("care").getBoolean("skip"));
        }
        if (name.equals("questionnaire")) {
            record("ansin-questionnaire", new String(body, StandardCharsets.UTF_8));
            return ok;
        }
        if (!name.equals("upload")) {
            return null;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=(.+)").matcher(type == null ? "" : type);
        if (!boundary.find()) {
            return ok.put("resultCode", "E0000001");
        }
        JSONObject fields = new JSONObject();
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        File files = new File(mOut, "received/ansin-files");
        files.mkdirs();
        for (String part : raw.split("--" + Pattern.quote(boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name2 = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (split < 0 || !name2.find()) {
                continue;
            }
            String value = part.substring(split + 4, part.length() - 2);
            if (name2.group(3) == null) {
                fields.put(name2.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                File file = new File(files, System.currentTimeMillis() + "-" + new File(name2.group(3)).getName());
                Files.write(file.toPath(), value.getBytes(StandardCharsets.ISO_8859_1));
                fields.put(name2.group(1), new JSONObject().put("filename", name2.group(3))
                        .put("bytes", file.length()).put("stored", file.getPath()));
            }
        }
        record("ansin-upload", fields.toString());
        // Only the care tokens in data.json are valid.
        return contains(mData.getJSONObject("care").getJSONArray("tokens"), fields.optString("token"))
                ? ok : ok.put("resultCode", "E0000002").put("resultMessage", "invalid token");
    }

    /** The log server's support check and device id issue. */
    private Object logServer(String path, String text) throws Exception {
        JSONObject req = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        if (path.endsWith("/access_check.php")) {
            record("eps-access-check", req.toString());
            // Only the models listed in data.json (as sent: model name and suffix) may upload.
            if (!contains(mData.getJSONArray("log_server_models"), req.optString("device_model"))) {
                return new JSONObject().put("resultCode", "E0000000").put("uploadEnable", "false");
            }
            return copy(mData.getJSONObject("log_server")).put("resultCode", "E0000000");
        }
        if (path.endsWith("/idissue.php")) {
            record("eps-idissue", req.toString());
            String id = req.optString("baseid", "");
            return new JSONObject().put("resultCode", "E0000000")
                    .put("id", id.isEmpty() ? UUID.randomUUID().toString().replace("-", "").substring(0, 16) : id);
        }
        return null;
    }

    private static boolean hasClientCertificate(HttpExchange ex) {
        try {
            return ex instanceof HttpsExchange
                    && ((HttpsExchange) ex).getSSLSession().getPeerCertificates().length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** A plain placeholder image: one solid colour, lighter when focused, darker when pressed. */
    private byte[] image(String name) throws Exception {
        String base = name.replaceAll("_(focus|pressed)$", "");
        String color = mData.getJSONObject("images").optString(base, null);
        if (color == null) {
            return null;
        }
        Color c = Color.decode(color);
        c = name.endsWith("_focus") ? c.brighter() : name.endsWith("_pressed") ? c.darker() : c;
        return png(c);
    }

    private static byte[] png(Color color) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private String page(String name) throws JSONException {
        String html = mData.getJSONObject("pages").optString(name, null);
        return html == null ? null : "<!DOCTYPE html><html><body>" + html + "</body></html>";
    }

    /** Content files, built from their names: a png wallpaper, a zip, a silent mp3, an apk. */
    private byte[] file(String name) throws Exception {
        String value = mData.getJSONObject("files").optString(name, null);
        if (value == null) {
            return null;
        }
        if (name.endsWith(".png")) {
            return png(Color.decode(value));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (name.endsWith(".mp3")) {
            // one second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono)
            for (int i = 0; i < 38; i++) {
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                frame[3] = (byte) 0xC0;
                out.write(frame);
            }
            return out.toByteArray();
        }
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write((value.isEmpty() ? name : value).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private synchronized void record(String kind, String line) throws IOException {
        File file = new File(mOut, "received/" + kind + ".jsonl");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (line.replace("\n", "\\n") + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static String element(String tag, JSONObject attributes) throws JSONException {
        StringBuilder sb = new StringBuilder("  <").append(tag);
        for (Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sb.append(' ').append(key).append("=\"").append(attributes.getString(key).replace("&", "&amp;")
                    .replace("\"", "&quot;").replace("<", "&lt;")).append('"');
        }
        return sb.append("/>\n").toString();
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static String join(JSONArray array, String separator) throws JSONException {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            parts.add(array.getString(i));
        }
        return String.join(separator, parts);
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }
}
