/*
 * Holds an app instance's name and Options; callers check deleted through checkNotDeleted before
 * they use it.
 */
package application;

/**
 * A named app instance with its options; it can no longer be used once deleted.
 */
public final class AppInstance {
    /**
     * The ids the instance was set up with.
     */
    public static final class Options {
        public final String applicationId;

        public Options(String applicationId) {
            this.applicationId = applicationId;
        }
    }

    public final String name;
    public final Options options;
    /**
     * Volatile, so a deletion set from another thread is seen by checkNotDeleted; nothing in this
     * class sets it.
     */
    public volatile boolean deleted;

    public AppInstance(String name, Options options) {
        this.name = name;
        this.options = options;
    }

    /**
     * Throws IllegalStateException once deleted is true; call it before each use of the instance.
     */
    public void checkNotDeleted() {
        if (deleted) {
            throw new IllegalStateException("AppInstance was deleted");
        }
    }
}
