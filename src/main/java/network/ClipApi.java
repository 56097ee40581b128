/*
 * Talks to the app server for sharing. refresh trades the stored refresh token for new tokens with
 * a JSON POST and saves them through ShareStore; it logs any failure instead of throwing it.
 * writeMultipart streams an upload body straight into the caller's output stream. baseUrl is read
 * on every request, so a changed system property applies to the next call.
 */
package network;

import android.content.Context;

import app.share.upload.ShareProblem;
import app.share.upload.ShareStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app server's token refresh and the parts of an upload request.
 */
public final class ClipApi {
    public final Context context;
    /**
     * Connect and read timeout of a token refresh.
     */
    public final int timeoutSeconds;
    /**
     * Why the last upload failed; the share screen sets and reads it.
     */
    public ShareProblem problem;

    public ClipApi(Context context, int timeoutSeconds) {
        this.context = context;
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * The server address; the system property clipapi.base points it at another server.
     */
    public static String baseUrl() {
        return System.getProperty("clipapi.base", "https://api.pastebridge.example");
    }

    public static String formatBearerToken(String token) {
        return token.trim();
    }

    /**
     * Swaps the stored refresh token for a new pair at the server and saves it. Without a refresh
     * token nothing changes, nor when the server refuses or can't be reached.
     */
    public void refresh() {
        // The refresh token comes from ShareStore's preferences; null and empty both count as
        // absent.
        String refreshToken = ShareStore.INSTANCE.getPrefs(context).getString("QuaveLiaShareRefreshToken", null);
        if (refreshToken == null || refreshToken.isEmpty()) {
            return;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + "/app/refresh").openConnection();
            conn.setRequestMethod("POST");
            // Seconds become milliseconds here: a timeoutSeconds of 30 gives 30000 ms for both
            // connecting and reading.
            conn.setConnectTimeout(timeoutSeconds * 1000);
            conn.setReadTimeout(timeoutSeconds * 1000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // The output stream is closed before getResponseCode, so the request body is complete
            // when the status is read. The body is a one-field JSON object holding the current
            // refresh token.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(new JSONObject().put("refreshToken", refreshToken).toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Any status outside 200–299 ends the refresh with one log line and leaves the stored
            // tokens untouched.
            if (code < 200 || code > 299) {
                ShareStore.appendDebugLog(context, "Token refresh status=" + code);
                conn.disconnect();
                return;
            }
            String body;
            try (InputStream in = conn.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            conn.disconnect();
            JSONObject tokens = new JSONObject(body);
            // accessToken is required, and a missing one throws JSONException into the catch
            // below. A response without refreshToken keeps the old one.
            ShareStore.INSTANCE.saveTokens(context, tokens.getString("accessToken"), tokens.optString("refreshToken", refreshToken));
        } catch (IOException | JSONException e) {
            ShareStore.appendDebugLog(context, "Token refresh error: " + e.getMessage());
        }
    }

    /**
     * A multipart/form-data body: the clientId field, then the file with its name and type.
     */
    public static void writeMultipart(OutputStream out, String boundary, String clientId, String name, String mime, File file) throws IOException {
        // Double quotes in the file name become %22 so the quoted filename cannot end early:
        // my"file.txt is sent as my%22file.txt. clientId and mime are written as given.
        String head = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"clientId\"\r\n\r\n"
                + clientId + "\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + name.replace("\"", "%22") + "\"\r\n"
                + "Content-Type: " + mime + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        // The file's bytes follow the part headers directly. Multipart framing requires that the
        // boundary string not occur inside them.
        Files.copy(file.toPath(), out);
        // The leading CRLF ends the file part, and the trailing -- marks the closing boundary.
        out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
