/*
 * Stand-in for the eKYC HTTP service that IdgApiClient calls, for the tests and the local start
 * only: it listens on 127.0.0.1 and answers the client's paths with JSON computed from the
 * request and what it has stored. Card pictures carry their fields in a QR code, read with ZXing;
 * face checks use plain colour measures of the pictures.
 */
package ekyc.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Handles every request on one handler that records its path and headers, reads the whole body,
 * sleeps delayMillis, then routes by path: addFile stores the multipart part named file under its
 * hex SHA-256, and each other route parses the body as JSON and looks its pictures up by those
 * hashes, so an upload must come first. Card fields come from a QR code decoded with ZXing; face
 * checks compare mean colours, colourfulness and brightness steps against fixed limits. A known
 * path answers message plus object, or an error code plus errors; an unknown path with a JSON body
 * gets an empty 404.
 */
public class EkycStubServer {
    public static final String OK = "IDG-00000000";
    public static final String SERVER_VERSION = "stub-1.0";
    /** Largest colour distance (sum over r, g, b) at which two face colours still match. */
    public static final int MATCH_DISTANCE = 60;

    public final HttpServer server;
    /** Uploaded files by the hex SHA-256 of their bytes. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Customer information kept by face/add. */
    public final List<JsonObject> faces = new CopyOnWriteArrayList<>();
    /** Paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The headers of each request, in the same order. */
    public final List<Headers> headers = new CopyOnWriteArrayList<>();
    private final List<String[]> provinces = new ArrayList<>();
    /** How long each answer waits, as on a slow network. */
    public volatile long delayMillis;

    private EkycStubServer(HttpServer server) throws IOException {
        this.server = server;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                EkycStubServer.class.getResourceAsStream("provinces.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] codeAndName = line.split(",", 2);
                provinces.add(new String[]{codeAndName[0], codeAndName[1], plain(codeAndName[1])});
            }
        }
    }

    /** Starts on 127.0.0.1 at a free port. */
    public static EkycStubServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        EkycStubServer stub = new EkycStubServer(http);
        http.createContext("/", stub::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        headers.add(exchange.getRequestHeaders());
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        JsonObject answer;
        try {
            answer = answer(path, exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } catch (RuntimeException e) {
            answer = error("IDG-00000400", e.toString());
        }
        byte[] out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject answer(String path, String contentType, byte[] body) {
        if (path.equals("/file-service/v1/addFile")) {
            return addFile(contentType, body);
        }
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        switch (path) {
            case "/ai/v1/ocr/id":
                return ocr(request, true);
            case "/ai/v1/ocr/id/front":
                return ocr(request, false);
            case "/ai/v1/card/liveness":
                return cardLiveness(request);
            case "/ai/v1/face/compare":
                return compare(request);
            case "/ai/v1/face/liveness":
                return faceLiveness(request);
            case "/ai/v1/face/mask":
                return mask(request);
            case "/face-service/face/add":
                return addFace(request);
            case "/face-service/face/verify":
                return verify(request);
            case "/ai/v1/postcode/matching":
                return postCode(request);
            default:
                return null;
        }
    }

    private JsonObject addFile(String contentType, byte[] body) {
        byte[] file = filePart(contentType, body);
        if (file == null) {
            return error("IDG-00000400", "no file part");
        }
        String hash = sha256(file);
        files.put(hash, file);
        JsonObject object = new JsonObject();
        object.addProperty("hash", hash);
        return ok(object);
    }

    /**
     * The card's fields are the front QR code's JSON; a rear picture (full OCR) adds its code's
     * fields. "document" in the code must fit the request's type: 5 passport, 6 driver licence,
     * 7 military card, none or another value identity card.
     */
    private JsonObject ocr(JsonObject request, boolean withRear) {
        JsonObject front = qrFields(string(request, "img_front"));
        if (front == null) {
            return error("IDG-00010001", "Khong doc duoc giay to mat truoc");
        }
        String document = documentOf(request.has("type") ? request.get("type").getAsInt() : 0);
        if (!document.equals(string(front, "document"))) {
            return error("IDG-00010002", "Loai giay to khong dung");
        }
        if (withRear && request.has("img_back")) {
            JsonObject rear = qrFields(string(request, "img_back"));
            if (rear == null) {
                return error("IDG-00010001", "Khong doc duoc giay to mat sau");
            }
            if (!document.equals(string(rear, "document"))) {
                return error("IDG-00010003", "Dau vao mat truoc va sau khong cung loai");
            }
            for (Map.Entry<String, JsonElement> field : rear.entrySet()) {
                front.add(field.getKey(), field.getValue());
            }
        }
        return ok(front);
    }

    private static String documentOf(int type) {
        return type == 5 ? "passport" : type == 6 ? "driver_license" : type == 7 ? "military_card" : "identity_card";
    }

    /** A colour picture is a real card; a grey one (a copy) is not. */
    private JsonObject cardLiveness(JsonObject request) {
        BufferedImage image = image(string(request, "img"));
        if (image == null) {
            return error("IDG-00010001", "Khong doc duoc anh");
        }
        boolean colour = colourfulness(image) > 20;
        JsonObject object = new JsonObject();
        object.addProperty("liveness", colour ? "success" : "failure");
        object.addProperty("liveness_msg", colour ? "Giay to that" : "Giay to chup lai");
        object.addProperty("fake_liveness", !colour);
        object.addProperty("face_swapping", false);
        return ok(object);
    }

    /** MATCH when the two pictures' centre colours are close. */
    private JsonObject compare(JsonObject request) {
        String first = request.has("img_face2") ? string(request, "img_face2") : string(request, "img_front");
        BufferedImage a = image(first), b = image(string(request, "img_face"));
        if (a == null || b == null) {
            return error("IDG-00010001", "Khong doc duoc anh");
        }
        int distance = distance(centreColour(a), centreColour(b));
        JsonObject object = new JsonObject();
        object.addProperty("msg", distance <= MATCH_DISTANCE ? "MATCH" : "NOMATCH");
        object.addProperty("prob", Math.max(0, 100 - distance / 4));
        JsonObject answer = ok(object);
        answer.addProperty("server_version", SERVER_VERSION);
        return answer;
    }

    /**
     * A flat (low contrast) picture is a blurred face; the eyes are open when the upper centre
     * holds dark marks; a live face is in colour and not blurred.
     */
    private JsonObject faceLiveness(JsonObject request) {
        BufferedImage image = image(string(request, "img"));
        if (image == null) {
            return error("IDG-00010001", "Khong doc duoc anh");
        }
        boolean blurred = sharpness(image) < 2;
        boolean live = !blurred && colourfulness(image) > 20;
        int w = image.getWidth(), h = image.getHeight();
        int darkest = 255;
        for (int y = h / 4; y < h / 2; y++) {
            for (int x = w / 4; x < w * 3 / 4; x++) {
                darkest = Math.min(darkest, luma(image.getRGB(x, y)));
            }
        }
        JsonObject object = new JsonObject();
        object.addProperty("liveness", live ? "success" : "failure");
        object.addProperty("liveness_msg", live ? "Nguoi that" : "Khong phai nguoi that");
        object.addProperty("is_eye_open", darkest < 80 ? "yes" : "no");
        object.addProperty("blur_face", blurred ? "yes" : "no");
        return ok(object);
    }

    /** Masked when the lower half of the centre differs in colour from the upper half. */
    private JsonObject mask(JsonObject request) {
        BufferedImage image = image(string(request, "img"));
        if (image == null) {
            return error("IDG-00010001", "Khong doc duoc anh");
        }
        int w = image.getWidth(), h = image.getHeight();
        int[] upper = meanColour(image, w / 3, h / 3, w * 2 / 3, h / 2);
        int[] lower = meanColour(image, w / 3, h / 2, w * 2 / 3, h * 2 / 3);
        JsonObject object = new JsonObject();
        object.addProperty("masked", distance(upper, lower) > MATCH_DISTANCE ? "yes" : "no");
        return ok(object);
    }

    private JsonObject addFace(JsonObject request) {
        JsonObject customer = request.getAsJsonObject("customer_information");
        faces.add(customer);
        JsonObject object = new JsonObject();
        object.addProperty("id", String.valueOf(faces.size()));
        return ok(object);
    }

    /** MATCH when a kept customer's portrait (its ipfs hash) matches the picture. */
    private JsonObject verify(JsonObject request) {
        BufferedImage image = image(string(request, "img"));
        if (image == null) {
            return error("IDG-00010001", "Khong doc duoc anh");
        }
        boolean match = false;
        for (JsonObject customer : faces) {
            BufferedImage kept = image(string(customer, "ipfs"));
            match |= kept != null && distance(centreColour(kept), centreColour(image)) <= MATCH_DISTANCE;
        }
        JsonObject object = new JsonObject();
        object.addProperty("msg", match ? "MATCH" : "NOMATCH");
        return ok(object);
    }

    /** The province named last in the address, without accents or case. */
    private JsonObject postCode(JsonObject request) {
        String address = plain(string(request, "addr"));
        String[] found = null;
        int foundAt = -1;
        for (String[] province : provinces) {
            int at = address.lastIndexOf(province[2]);
            if (at > foundAt || at >= 0 && at == foundAt && province[2].length() > found[2].length()) {
                found = province;
                foundAt = at;
            }
        }
        if (found == null) {
            return error("IDG-00010005", "Khong tim thay tinh thanh");
        }
        JsonObject object = new JsonObject();
        object.addProperty("province", found[1]);
        object.addProperty("code", found[0]);
        return ok(object);
    }

    private static String plain(String text) {
        return Normalizer.normalize(text.toLowerCase(Locale.ROOT).replace('đ', 'd'), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
    }

    private JsonObject qrFields(String hash) {
        BufferedImage image = image(hash);
        if (image == null) {
            return null;
        }
        int w = image.getWidth(), h = image.getHeight();
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                            new RGBLuminanceSource(w, h, image.getRGB(0, 0, w, h, null, 0, w)))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private BufferedImage image(String hash) {
        byte[] bytes = hash == null ? null : files.get(hash);
        try {
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    /** Mean over pixels of max(r, g, b) - min(r, g, b): 0 for a grey picture. */
    private static double colourfulness(BufferedImage image) {
        long sum = 0;
        int w = image.getWidth(), h = image.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = image.getRGB(x, y), r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                sum += Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
            }
        }
        return sum / (double) (w * h);
    }

    /** Mean brightness step between neighbouring pixels. */
    private static double sharpness(BufferedImage image) {
        long sum = 0;
        int w = image.getWidth(), h = image.getHeight();
        for (int y = 0; y < h - 1; y++) {
            for (int x = 0; x < w - 1; x++) {
                int l = luma(image.getRGB(x, y));
                sum += Math.abs(l - luma(image.getRGB(x + 1, y))) + Math.abs(l - luma(image.getRGB(x, y + 1)));
            }
        }
        return sum / (double) ((w - 1) * (h - 1));
    }

    private static int luma(int c) {
        return (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
    }

    /** Mean colour of the middle fifth of the picture. */
    private static int[] centreColour(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        return meanColour(image, w * 2 / 5, h * 2 / 5, w * 3 / 5, h * 3 / 5);
    }

    private static int[] meanColour(BufferedImage image, int left, int top, int right, int bottom) {
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = top; y < Math.max(bottom, top + 1); y++) {
            for (int x = left; x < Math.max(right, left + 1); x++) {
                int c = image.getRGB(x, y);
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
                n++;
            }
        }
        return new int[]{(int) (r / n), (int) (g / n), (int) (b / n)};
    }

    private static int distance(int[] a, int[] b) {
        return Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]) + Math.abs(a[2] - b[2]);
    }

    /** The bytes of the multipart part named "file". */
    private static byte[] filePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String marker = new String(boundary, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(marker); start >= 0; start = text.indexOf(marker, start + marker.length())) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf(marker, start + marker.length());
            if (headersEnd < 0 || next < 0) {
                break;
            }
            if (text.substring(start, headersEnd).contains("name=\"file\"")) {
                return text.substring(headersEnd + 4, next - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject ok(JsonElement object) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", OK);
        answer.add("object", object);
        return answer;
    }

    private static JsonObject error(String code, String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", code);
        JsonArray errors = new JsonArray();
        errors.add(text);
        answer.add("errors", errors);
        return answer;
    }
}
