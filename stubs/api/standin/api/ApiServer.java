// API stand-in: answers the app's ApiRoutes, ConvertRoutes and SuggestionRoutes on 127.0.0.1 from stubs/api/catalogue.json.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The API stand-in on this machine. Under its base URL (ending in "/") it serves:
 * base/search?q=, base/details?id=, base/data?id=, base/playlists, base/playlistDetails?id=,
 * base/config, base/copyright/insert and base/feedback/insert (POST); convert/fetch?format=&video=;
 * suggest/complete/search?q=; the media it hands out (media/ID.wav, media/ID-QUALITY.mp4) and
 * art (art/NAME.png). Every answer is computed from the request and the catalogue file, in which
 * "{base}" stands for the base URL.
 */
public class ApiServer {

    public static final String DEFAULT_CATALOGUE = "stubs/api/catalogue.json";
    public static final int DEFAULT_PORT = 8765;

    private static final Pattern VIDEO_ID = Pattern.compile("[?&]v=([A-Za-z0-9_-]{11})(?:&|$)");
    private static final String[] VIDEO_QUALITIES = {"360p", "720p", "1080p"};

    private static ApiServer shared;

    private final HttpServer server;
    private final String baseUrl;
    private final JsonArray songs;
    private final JsonArray playlists;
    private final JsonObject config;
    private final List<String> copyrights = Collections.synchronizedList(new ArrayList<>());
    private final List<String> feedbacks = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> refusals = new ConcurrentHashMap<>();

    private ApiServer(int port, String cataloguePath) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String text = new String(Files.readAllBytes(Paths.get(cataloguePath)), StandardCharsets.UTF_8);
        JsonObject data = new JsonParser().parse(text.replace("{base}", baseUrl)).getAsJsonObject();
        songs = data.getAsJsonArray("songs");
        playlists = data.getAsJsonArray("playlists");
        config = data.getAsJsonObject("config");
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "api-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
    }

    /** Starts on a free port with the default catalogue. */
    public static ApiServer start() {
        return start(0, DEFAULT_CATALOGUE);
    }

    /** Starts on the given port (0: a free one) with the given catalogue file. */
    public static ApiServer start(int port, String cataloguePath) {
        try {
            ApiServer api = new ApiServer(port, cataloguePath);
            // The dispatcher thread takes the daemon flag of the thread that starts it, so an
            // in-process server never keeps the JVM alive.
            Thread starter = new Thread(api.server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /**
     * One server per class loader, started and pointed at on first use. Config and ApiClient keep
     * the URLs they read first, so tests share this one instead of starting their own.
     */
    public static synchronized ApiServer shared() {
        if (shared == null) {
            shared = start().pointApp();
        }
        return shared;
    }

    /** The root URL, e.g. "http://127.0.0.1:41234/". */
    public String baseUrl() {
        return baseUrl;
    }

    /**
     * Sets the system properties Config reads for BASE_URL (API_BASE_URL is it plus "base/"),
     * SUGGESTION_BASE_URL and PLAYLIST_ART_BASE_URL (served as art/). Config reads them once, when
     * its class loads.
     */
    public ApiServer pointApp() {
        System.setProperty("pellefen.baseUrl", baseUrl);
        System.setProperty("pellefen.suggestionBaseUrl", baseUrl + "suggest/");
        System.setProperty("pellefen.playlistArtBaseUrl", baseUrl + "art/");
        return this;
    }

    /** The bodies posted to copyright/insert, in order. */
    public List<String> copyrights() {
        return new ArrayList<>(copyrights);
    }

    /** Answers the next request for the path (e.g. "/base/data") with the HTTP status and no JSON, as a failing server does. */
    public void refuseNext(String path, int status) {
        refusals.put(path, status);
    }

    /** The bodies posted to feedback/insert, in order. */
    public List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Runs the stand-in as its own command: [port (default 8765)] [catalogue file]. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiServer api = start(port, args.length > 1 ? args[1] : DEFAULT_CATALOGUE);
        System.out.println(api.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Integer refusal = refusals.remove(path);
            if (refusal != null) {
                send(exchange, refusal, "text/plain", ("Hata " + refusal).getBytes(StandardCharsets.UTF_8));
                return;
            }
            switch (path) {
                case "/base/search":
                    sendJson(exchange, search(query.getOrDefault("q", "")));
                    break;
                case "/base/details":
                    sendJson(exchange, details(query.getOrDefault("id", "")));
                    break;
                case "/base/data":
                    sendJson(exchange, data(query.getOrDefault("id", "")));
                    break;
                case "/base/playlists":
                    sendJson(exchange, playlists());
                    break;
                case "/base/playlistDetails":
                    sendJson(exchange, playlistDetails(query.getOrDefault("id", "")));
                    break;
                case "/base/config":
                    sendJson(exchange, reply(true, "Ayarlar yüklendi", config));
                    break;
                case "/base/copyright/insert":
                    sendJson(exchange, insert(copyrights, exchange, "Telif hakkı bildiriminiz alındı"));
                    break;
                case "/base/feedback/insert":
                    sendJson(exchange, insert(feedbacks, exchange, "Geri bildiriminiz alındı"));
                    break;
                case "/convert/fetch":
                    sendJson(exchange, fetch(query.getOrDefault("video", "")));
                    break;
                case "/suggest/complete/search":
                    suggest(exchange, query.getOrDefault("q", ""));
                    break;
                default:
                    if (path.startsWith("/media/")) {
                        media(exchange, path.substring("/media/".length()));
                    } else if (path.startsWith("/art/") && path.endsWith(".png")) {
                        send(exchange, 200, "image/png", art(path.substring("/art/".length(), path.length() - 4)));
                    } else {
                        send(exchange, 404, "text/plain", ("Bulunamadı: " + path).getBytes(StandardCharsets.UTF_8));
                    }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Songs whose title or channel contains q, ignoring case (Turkish dotted and dotless i alike). */
    private JsonObject search(String q) {
        String key = fold(q);
        JsonArray found = new JsonArray();
        for (JsonElement element : songs) {
            JsonObject song = element.getAsJsonObject();
            if (fold(text(song, "title")).contains(key) || fold(text(song, "channelTitle")).contains(key)) {
                found.add(song);
            }
        }
        JsonObject content = new JsonObject();
        content.addProperty("query", q);
        content.add("songs", found);
        return reply(true, found.size() + " şarkı bulundu", content);
    }

    /** The song's details; the message is its id (ApiClient hands the message on as the id). */
    private JsonObject details(String id) {
        JsonObject song = song(id);
        if (song == null) {
            return reply(false, "Şarkı bulunamadı: " + id, null);
        }
        JsonObject content = new JsonObject();
        for (String key : new String[]{"title", "artHigh", "artLow", "duration", "channelTitle"}) {
            content.addProperty(key, text(song, key));
        }
        return reply(true, id, content);
    }

    /** Download options of the song: one audio ("m4a"), mp4 with sound, one mp4 without sound. */
    private JsonObject data(String id) {
        if (song(id) == null) {
            return reply(false, "Şarkı bulunamadı: " + id, null);
        }
        JsonArray urls = new JsonArray();
        urls.add(option(baseUrl + "media/" + id + ".wav", "m4a (audio - no video)"));
        for (int i = 0; i < VIDEO_QUALITIES.length; i++) {
            String quality = VIDEO_QUALITIES[i];
            String label = i == VIDEO_QUALITIES.length - 1 ? quality + " mp4 (video - no sound)" : quality + " mp4";
            urls.add(option(baseUrl + "media/" + id + "-" + quality + ".mp4", label));
        }
        JsonObject content = new JsonObject();
        content.add("urls", urls);
        return reply(true, id, content);
    }

    /** The playlists without their songs, in catalogue order (the app features the first). */
    private JsonObject playlists() {
        JsonArray list = new JsonArray();
        for (JsonElement element : playlists) {
            JsonObject playlist = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("id", playlist.get("id").getAsLong());
            for (String key : new String[]{"yid", "name", "explanation", "art", "order", "status"}) {
                item.addProperty(key, text(playlist, key));
            }
            list.add(item);
        }
        JsonObject content = new JsonObject();
        content.add("playlists", list);
        return reply(true, list.size() + " liste", content);
    }

    /** The songs of the playlist whose yid (or number) is id; the message is that id. */
    private JsonObject playlistDetails(String id) {
        for (JsonElement element : playlists) {
            JsonObject playlist = element.getAsJsonObject();
            if (text(playlist, "yid").equals(id) || text(playlist, "id").equals(id)) {
                JsonArray list = new JsonArray();
                for (JsonElement songId : playlist.getAsJsonArray("songs")) {
                    JsonObject song = song(songId.getAsString());
                    if (song != null) {
                        list.add(song);
                    }
                }
                JsonObject content = new JsonObject();
                content.add("songs", list);
                return reply(true, id, content);
            }
        }
        return reply(false, "Liste bulunamadı: " + id, null);
    }

    /** Keeps a posted JSON form and answers with its number; a form without a message is refused. */
    private JsonObject insert(List<String> store, HttpExchange exchange, String received) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement form;
        try {
            form = new JsonParser().parse(body);
        } catch (JsonParseException e) {
            form = null;
        }
        if (form == null || !form.isJsonObject() || text(form.getAsJsonObject(), "message").trim().isEmpty()) {
            return reply(false, "Mesaj boş olamaz", null);
        }
        int number;
        synchronized (store) {
            store.add(body);
            number = store.size();
        }
        return reply(true, received + ", teşekkürler. (Kayıt no: " + number + ")", null);
    }

    /** The audio link and length in seconds for the video id inside the given YouTube URL. */
    private JsonObject fetch(String video) {
        Matcher matcher = VIDEO_ID.matcher(video);
        JsonObject song = matcher.find() ? song(matcher.group(1)) : null;
        JsonObject answer = new JsonObject();
        answer.addProperty("link", song == null ? "" : baseUrl + "media/" + text(song, "id") + ".wav");
        answer.addProperty("length", song == null ? "0" : String.valueOf(seconds(text(song, "duration"))));
        return answer;
    }

    /** [q, [titles]]: titles starting with q first, then those containing it, ten at most. */
    private void suggest(HttpExchange exchange, String q) throws IOException {
        String key = fold(q);
        List<String> starting = new ArrayList<>();
        List<String> containing = new ArrayList<>();
        for (JsonElement element : songs) {
            String title = text(element.getAsJsonObject(), "title");
            if (fold(title).startsWith(key)) {
                starting.add(title);
            } else if (fold(title).contains(key)) {
                containing.add(title);
            }
        }
        starting.addAll(containing);
        JsonArray titles = new JsonArray();
        starting.stream().limit(10).forEach(titles::add);
        JsonArray answer = new JsonArray();
        answer.add(q);
        answer.add(titles);
        send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** media/ID.wav (a one-second tone) or media/ID-QUALITY.mp4, for catalogue songs only. */
    private void media(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = null;
        String type = null;
        if (name.endsWith(".wav") && song(name.substring(0, name.length() - 4)) != null) {
            bytes = wav(name.substring(0, name.length() - 4));
            type = "audio/wav";
        } else if (name.endsWith(".mp4") && name.lastIndexOf('-') > 0) {
            String id = name.substring(0, name.lastIndexOf('-'));
            String quality = name.substring(name.lastIndexOf('-') + 1, name.length() - 4);
            if (song(id) != null && List.of(VIDEO_QUALITIES).contains(quality)) {
                bytes = mp4(id, quality);
                type = "video/mp4";
            }
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", ("Bulunamadı: " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, bytes);
        }
    }

    /** 8 kHz 8-bit mono PCM WAV, one second of a tone whose pitch comes from the id. */
    private static byte[] wav(String id) {
        int rate = 8000;
        int frequency = 220 + Math.floorMod(id.hashCode(), 660);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 36 + rate);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, rate);
        writeInt(out, rate);
        writeShort(out, 1);
        writeShort(out, 8);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, rate);
        for (int i = 0; i < rate; i++) {
            out.write((int) (128 + 100 * Math.sin(2 * Math.PI * frequency * i / rate)));
        }
        return out.toByteArray();
    }

    /** An "ftyp" box followed by a "free" box of bytes from the id, longer for higher qualities. */
    private static byte[] mp4(String id, String quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeIntBigEndian(out, 24);
        out.writeBytes("ftypisom".getBytes(StandardCharsets.US_ASCII));
        writeIntBigEndian(out, 512);
        out.writeBytes("isommp41".getBytes(StandardCharsets.US_ASCII));
        int payload = 8 * Integer.parseInt(quality.replace("p", ""));
        writeIntBigEndian(out, 8 + payload);
        out.writeBytes("free".getBytes(StandardCharsets.US_ASCII));
        byte[] seed = (id + quality).getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < payload; i++) {
            out.write(seed[i % seed.length]);
        }
        return out.toByteArray();
    }

    /** A plain PNG in a colour from the name; "-low" names are thumbnails. */
    private static byte[] art(String name) {
        boolean low = name.endsWith("-low");
        BufferedImage image = new BufferedImage(low ? 120 : 480, low ? 90 : 360, BufferedImage.TYPE_INT_RGB);
        String key = low ? name.substring(0, name.length() - 4) : name.replaceAll("-high$", "");
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor(Math.floorMod(key.hashCode(), 360) / 360f, 0.55f, 0.75f));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private JsonObject song(String id) {
        for (JsonElement element : songs) {
            if (text(element.getAsJsonObject(), "id").equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject option(String url, String label) {
        JsonObject option = new JsonObject();
        option.addProperty("id", url);
        option.addProperty("label", label);
        return option;
    }

    private static JsonObject reply(boolean success, String message, JsonObject content) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("message", message);
        if (content != null) {
            reply.add("content", content);
        }
        return reply;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** "mm:ss" or "h:mm:ss" in seconds. */
    private static int seconds(String duration) {
        int total = 0;
        for (String part : duration.split(":")) {
            total = total * 60 + Integer.parseInt(part.trim());
        }
        return total;
    }

    /** Lower case with the Turkish İ, I and ı all as i, so searches ignore case in both languages. */
    private static String fold(String s) {
        return s.replace('İ', 'i').replace('I', 'i').replace('ı', 'i').toLowerCase(Locale.ROOT);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void sendJson(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the bytes with their Content-Length. */
    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value & 0xFFFF);
        writeShort(out, value >>> 16);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >>> 8) & 0xFF);
    }

    private static void writeIntBigEndian(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write((value >>> 16) & 0xFF);
        out.write((value >>> 8) & 0xFF);
        out.write(value & 0xFF);
    }
}
