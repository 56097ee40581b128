// Stand-in for Google Play services' registration service, a host this machine lacks. It answers
// each request from what it holds: one registration id issued per app, sender and app id, kept
// for later requests of the same pair.
package standin;

import android.os.Bundle;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class PlayServices {
    public static final PlayServices INSTANCE = new PlayServices();
    private final Map<String, String> registrations = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /**
     * The registration id for the request's sender and app id; INVALID_PARAMETERS without them.
     */
    public synchronized Bundle answer(String packageName, Bundle request) {
        Bundle answer = new Bundle();
        String sender = request.getString("sender");
        String appId = request.getString("appid");
        if (sender == null || appId == null) {
            answer.putString("error", "INVALID_PARAMETERS");
            return answer;
        }
        String registration = registrations.computeIfAbsent(packageName + "|" + sender + "|" + appId, key -> {
            byte[] bytes = new byte[24];
            random.nextBytes(bytes);
            return appId + ":" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        });
        answer.putString("registration_id", registration);
        return answer;
    }
}
