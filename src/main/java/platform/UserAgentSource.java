/*
 * Joins the given strings with single spaces, so ("a/1", "b/2") yields "a/1 b/2". The varargs
 * array is kept as passed.
 */
package platform;

/**
 * The libraries in use, as "name/version" parts of one user agent.
 */
public final class UserAgentSource {
    private final String[] libraries;

    public UserAgentSource(String... libraries) {
        this.libraries = libraries;
    }

    public String getUserAgent() {
        return String.join(" ", libraries);
    }
}
