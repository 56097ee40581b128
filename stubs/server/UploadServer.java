// Stand-in for the app's upload server, a separate program on this machine's loopback:
//   java stubs/server/UploadServer.java PORT ACCESS_TOKEN REFRESH_TOKEN
// The first token pair comes from the command line, as the main app's sign-in would give it.
// POST /app/copy takes a JSON text or a multipart file with an access token it issued, keeps it
// and answers {"id": ...}; POST /app/refresh swaps a refresh token it issued for a new pair.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UploadServer {
    /**
     * One stored upload: a text, or a file with its name and type.
     */
    public static final class Upload {
        public final String clientId;
        public final String text;
        public final String fileName;
        public final String mime;
        public final byte[] bytes;

        Upload(String clientId, String text, String fileName, String mime, byte[] bytes) {
            this.clientId = clientId;
            this.text = text;
            this.fileName = fileName;
            this.mime = mime;
            this.bytes = bytes;
        }
    }

    private static final Pattern JSON_FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final Set<String> accessTokens = new HashSet<>();
    private final Set<String> refreshTokens = new HashSet<>();

    public UploadServer(String accessToken, String refreshToken) {
        accessTokens.add(accessToken);
        refreshTokens.add(refreshToken);
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = new UploadServer(args[1], args[2]).start(Integer.parseInt(args[0]));
        System.out.println("Upload server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Listens on the loopback port (0 picks a free one).
     */
    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app/copy", this::copy);
        server.createContext("/app/refresh", this::refresh);
        server.start();
        return server;
    }

    private synchronized void copy(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (!"POST".equals(exchange.getRequestMethod()) || auth == null || !accessTokens.contains(auth.replaceFirst("^Bearer ", ""))) {
            answer(exchange, HttpURLConnection.HTTP_UNAUTHORIZED, "{\"error\":\"unauthorized\"}");
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Upload upload = type.startsWith("multipart/form-data") ? parseMultipart(body, type.substring(type.indexOf("boundary=") + 9)) : parseText(body);
        if (upload == null) {
            answer(exchange, HttpURLConnection.HTTP_BAD_REQUEST, "{\"error\":\"bad request\"}");
            return;
        }
        String id = "clip-" + (uploads.size() + 1);
        uploads.put(id, upload);
        System.out.println(upload.text != null
                ? "Stored " + id + ": text \"" + upload.text + "\" clientId=" + upload.clientId
                : "Stored " + id + ": file " + upload.fileName + " (" + upload.mime + ", " + upload.bytes.length + " bytes) clientId=" + upload.clientId);
        answer(exchange, HttpURLConnection.HTTP_OK, "{\"id\":\"" + id + "\"}");
    }

    private synchronized void refresh(HttpExchange exchange) throws IOException {
        String refreshToken = jsonFields(exchange.getRequestBody().readAllBytes()).get("refreshToken");
        if (!refreshTokens.remove(refreshToken)) {
            answer(exchange, HttpURLConnection.HTTP_UNAUTHORIZED, "{\"error\":\"unauthorized\"}");
            return;
        }
        String access = "access-" + UUID.randomUUID();
        String refresh = "refresh-" + UUID.randomUUID();
        accessTokens.add(access);
        refreshTokens.add(refresh);
        System.out.println("Refreshed tokens");
        answer(exchange, HttpURLConnection.HTTP_OK, "{\"accessToken\":\"" + access + "\",\"refreshToken\":\"" + refresh + "\"}");
    }

    private static Upload parseText(byte[] body) {
        Map<String, String> fields = jsonFields(body);
        return fields.containsKey("text") ? new Upload(fields.get("clientId"), fields.get("text"), null, null, null) : null;
    }

    /**
     * The string fields of a flat JSON object, escapes undone.
     */
    private static Map<String, String> jsonFields(byte[] body) {
        Map<String, String> fields = new HashMap<>();
        Matcher matcher = JSON_FIELD.matcher(new String(body, StandardCharsets.UTF_8));
        while (matcher.find()) {
            StringBuilder value = new StringBuilder();
            String raw = matcher.group(2);
            for (int i = 0; i < raw.length(); i++) {
                char c = raw.charAt(i);
                if (c != '\\') {
                    value.append(c);
                    continue;
                }
                c = raw.charAt(++i);
                switch (c) {
                    case 'n': value.append('\n'); break;
                    case 't': value.append('\t'); break;
                    case 'r': value.append('\r'); break;
                    case 'b': value.append('\b'); break;
                    case 'f': value.append('\f'); break;
                    case 'u': value.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16)); i += 4; break;
                    default: value.append(c);
                }
            }
            fields.put(matcher.group(1), value.toString());
        }
        return fields;
    }

    /**
     * The clientId field and the file part of a multipart/form-data body.
     */
    private static Upload parseMultipart(byte[] body, String boundary) {
        // ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String clientId = null;
        Upload file = null;
        for (String part : text.split("\r\n--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (name.group(3) != null) {
                Matcher mime = Pattern.compile("Content-Type: (\\S+)").matcher(headers);
                String fileName = new String(name.group(3).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                file = new Upload(null, null, fileName, mime.find() ? mime.group(1) : "application/octet-stream", content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name.group(1).equals("clientId")) {
                clientId = content;
            }
        }
        return file == null ? null : new Upload(clientId, null, file.fileName, file.mime, file.bytes);
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
