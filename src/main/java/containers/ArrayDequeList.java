package containers;

import java.util.ArrayDeque;

/**
 * Elements in the order they were added.
 */
public final class ArrayDequeList extends ArrayDeque<Object> {
}
