// Stand-in for the installations server, which this machine can't reach: it makes installation
// ids and auth tokens locally and only gives a token for an id it made.
package standin;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

public final class InstallationsServer {
    private final Set<String> installations = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    public synchronized String createInstallation() {
        String id = randomText(16);
        installations.add(id);
        return id;
    }

    public synchronized String generateAuthToken(String installationId) {
        if (!installations.contains(installationId)) {
            throw new IllegalArgumentException("Unknown installation " + installationId);
        }
        // Tokens carry no expiry here, unlike the Firebase Installations API, whose auth tokens
        // come with an expiresIn time.
        return installationId + "." + randomText(32);
    }

    private String randomText(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }
}
