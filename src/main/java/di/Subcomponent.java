package di;

/**
 * The subcomponent ServiceGraph belongs to; it has no bindings of its own in this program.
 */
public final class Subcomponent {
}
