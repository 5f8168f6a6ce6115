// Stand-in for the SDK's real server, which can't be had here: answers the SDK's requests from its data folder.
package stubserver;

import com.google.gson.*;
import com.sksamuel.diffpatch.DiffMatchPatch;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import net.zallanor.common.API;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    private static final String[] BUNDLED = {"config.json", "en/1.json", "en/2.json", "zh_CN/1.json"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final File dir;
    private final JsonObject config;
    private final HttpServer http;
    private final Map<String, String[]> required = new HashMap<>();
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private final Map<String, String> patches = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Integer>> dau = new ConcurrentHashMap<>();

    private StubServer(int port, File dir) throws IOException {
        this.dir = dir;
        config = JsonParser.parseString(read(new File(dir, "config.json"))).getAsJsonObject();
        String[][] fields = {{API.INIT_URL, "isInternationalizing fileVersion"}, {API.INIT_SET_URL, "appKey deviceId"},
                {API.FIND_STRING_BY_CODE_URL, "code"}, {API.GET_DEVICE_FILTERS, ""},
                {API.EVALUATE_STRING_URL, "publishVersion targetLanguage stringId stringContent star feedbackContent deviceId userId userTags"},
                {API.EVALUATE_ALL_STRINGS_URL, "publishVersion targetLanguage star feedbackContent deviceId userId userTags"},
                {API.UPLOADING_SAMPLING_RESULT_URL, "lgAlias publishVersion strExposureList"},
                {API.UPLOADING_OVERFLOW_RESULT_URL, "stringList unitType density widthPixels heightPixels orientation"},
                {API.TRACK_EXCEPTION, "deviceModel appVersion userId deviceId sdkVersion logs"},
                {API.SEND_BACK, "deviceId userId filePath remark"},
                {API.PAGE_CODE_MAPPING_URL, "uiId stringIds imageName imageUrl imageSize generateDate screenshotMode"}};
        for (String[] f : fields) required.put(f[0], f[1].isEmpty() ? new String[0] : f[1].split(" "));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start() throws IOException {
        File dir = Files.createTempDirectory("stubserver").toFile();
        for (String name : BUNDLED) {
            try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/data/" + name)) {
                write(new File(dir, name), in.readAllBytes());
            }
        }
        return start(0, dir);
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        return new StubServer(port, dataDir); // serves dataDir itself: uploads and added versions are written there
    }

    public static void main(String[] args) {
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/resources/stubserver/data");
        try {
            StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, dir);
            System.out.println("[StubServer] listening on " + s.hostPort() + ", data " + dir.getAbsolutePath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String hostPort() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public List<String> received(String path) {
        List<String> list = received.get(path);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public void addVersion(String language, String version, String jsonArrayText) {
        try {
            write(new File(dir, language + "/" + version + ".json"), jsonArrayText.getBytes(UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void addDeviceId(String deviceId) {
        synchronized (config) {
            config.getAsJsonArray("deviceIds").add(deviceId);
        }
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("GET".equals(ex.getRequestMethod())) {
                log("GET", path, "");
                serveFile(ex, path);
                return;
            }
            try {
                answer(ex, path.equals(API.UPLOAD_URL) || path.equals(API.UPLOAD_FILE) ? upload(ex, path, body)
                        : reply(ex, path, new String(body, UTF_8)), 200, "success");
            } catch (Reject r) {
                answer(ex, null, r.code, r.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject reply(HttpExchange ex, String path, String text) throws Exception {
        log("POST", path, text);
        if (!required.containsKey(path)) throw new Reject(404, "no such path");
        record(path, text);
        JsonObject in, d = new JsonObject();
        try {
            in = JsonParser.parseString(text.isEmpty() ? "{}" : text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Reject(400, "body is not a JSON object");
        }
        for (String field : required.get(path)) {
            if (!in.has(field) || in.get(field).isJsonNull()) throw new Reject(400, "missing field: " + field);
        }
        String lang = ex.getRequestHeaders().getFirst("targetLanguage");
        if (path.equals(API.INIT_URL) || path.equals(API.FIND_STRING_BY_CODE_URL)) {
            if (lang == null || ex.getRequestHeaders().getFirst("appKey") == null) {
                throw new Reject(400, "missing header: appKey or targetLanguage");
            }
            List<String> versions = versions(lang);
            if (versions.isEmpty()) throw new Reject(404, "no translation for language " + lang);
            String cur = versions.get(versions.size() - 1);
            String pack = read(new File(dir, lang + "/" + cur + ".json"));
            if (path.equals(API.FIND_STRING_BY_CODE_URL)) {
                String code = in.get("code").getAsString();
                for (JsonElement e : JsonParser.parseString(pack).getAsJsonArray()) {
                    if (code.equals(e.getAsJsonObject().get("code").getAsString())) {
                        d.add("stringContent", e.getAsJsonObject().get("value"));
                        return d;
                    }
                }
                throw new Reject(404, "no string " + code + " in " + lang + " " + cur);
            }
            String from = in.get("fileVersion").getAsString();
            d.addProperty("language", lang);
            d.addProperty("currentVersion", cur);
            d.addProperty("baseFilePath", url("/files/" + lang + "/" + cur + ".json"));
            d.addProperty("baseMD5", md5(pack));
            if (versions.contains(from) && compare(from, cur) < 0) {
                String p = "/patches/" + lang + "/" + from + "-" + cur + ".json";
                String patch = GSON.toJson(new DiffMatchPatch().patch_make(read(new File(dir, lang + "/" + from + ".json")), pack));
                patches.put(p, patch);
                d.addProperty("patchFilePath", url(p));
                d.addProperty("patchMD5", md5(patch));
            }
            d.add("switchConfig", config.get("switchConfig"));
            d.add("samplingConfig", config.get("samplingConfig"));
        } else if (path.equals(API.INIT_SET_URL)) {
            String day = LocalDate.now().toString(), device = in.get("deviceId").getAsString();
            Map<String, Integer> devices = dau.computeIfAbsent(day, k -> new ConcurrentHashMap<>());
            d.addProperty("date", day);
            d.addProperty("deviceId", device);
            d.addProperty("count", devices.merge(device, 1, Integer::sum));
            d.addProperty("dau", devices.size());
        } else if (path.equals(API.GET_DEVICE_FILTERS)) {
            synchronized (config) {
                d.add("deviceIds", config.get("deviceIds").deepCopy());
            }
        } else {
            d.addProperty("received", received(path).size());
        }
        return d;
    }

    private JsonObject upload(HttpExchange ex, String path, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String s = new String(body, ISO_8859_1);
        int b = type.indexOf("boundary="), f = s.indexOf("filename=\"");
        String boundary = b < 0 ? "" : type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        int start = s.indexOf("\r\n\r\n", Math.max(f, 0)) + 4, end = s.indexOf("\r\n--" + boundary, start);
        if (b < 0 || f < 0 || start < 4 || end < 0) {
            log("POST", path, "(" + body.length + " bytes without a file part)");
            throw new Reject(400, "no file part");
        }
        String name = s.substring(f + 10, s.indexOf('"', f + 10)).replaceAll("[^A-Za-z0-9._-]", "_");
        File out = new File(dir, "uploads/" + (name.isEmpty() ? "file" : name));
        write(out, Arrays.copyOfRange(body, start, end));
        JsonObject d = new JsonObject(), rec = new JsonObject();
        d.addProperty("fileUrl", url("/uploads/" + out.getName()));
        d.addProperty("fileSize", end - start);
        rec.addProperty("name", out.getName());
        rec.addProperty("size", end - start);
        rec.add("url", d.get("fileUrl"));
        log("POST", path, rec.toString());
        record(path, rec.toString());
        return d;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        File f = path.startsWith("/files/") ? new File(dir, path.substring(7))
                : path.startsWith("/uploads/") ? new File(dir, path.substring(1)) : null;
        String patch = patches.get(path);
        byte[] out = f != null && f.isFile() ? Files.readAllBytes(f.toPath()) : patch != null ? patch.getBytes(UTF_8) : null;
        send(ex, out == null ? 404 : 200, out == null ? "not found".getBytes(UTF_8) : out);
    }

    private List<String> versions(String lang) {
        List<String> list = new ArrayList<>();
        String[] names = new File(dir, lang).list();
        for (String n : names == null ? new String[0] : names) {
            if (n.matches("\\d+(\\.\\d+)*\\.json")) list.add(n.substring(0, n.length() - 5));
        }
        list.sort(StubServer::compare);
        return list;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = new BigInteger(i < x.length ? x[i] : "0").compareTo(new BigInteger(i < y.length ? y[i] : "0"));
            if (c != 0) return c;
        }
        return 0;
    }

    private void answer(HttpExchange ex, JsonObject data, int code, String desc) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("flag", code == 200);
        o.addProperty("code", code);
        o.addProperty("desc", desc);
        o.add("data", data);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, 200, GSON.toJson(o).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] out) throws IOException {
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
    }

    private String url(String path) {
        return "http://" + hostPort() + path;
    }

    private static void log(String method, String path, String body) {
        System.out.println("[StubServer] " + method + " " + path + " " + body.replace('\n', ' '));
    }

    private void record(String path, String body) {
        received.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(body);
    }

    private static void write(File f, byte[] bytes) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), UTF_8);
    }

    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
    }

    private static final class Reject extends RuntimeException {
        final int code;

        Reject(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }
}
