package fcm.core;

/**
 * The module AppComponent keeps; it has no bindings of its own in this program.
 */
public final class ComponentModule {
}
