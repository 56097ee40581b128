/*
 * Immutable key for a period, built from uid and three ints and compared field by field, so equal
 * keys find the same map entry. equals and hashCode cover the same four fields, which keeps them
 * consistent.
 */
package media.source;

import java.util.Objects;

/**
 * Names a period, and the ad in it or the next group after the content; equal by value.
 */
public final class PeriodKey {
    public final Object uid;
    public final int groupIndex;
    public final int indexInGroup;
    public final int nextGroupIndex;

    public PeriodKey(Object uid, int groupIndex, int indexInGroup, int nextGroupIndex) {
        this.uid = uid;
        this.groupIndex = groupIndex;
        this.indexInGroup = indexInGroup;
        this.nextGroupIndex = nextGroupIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PeriodKey)) {
            return false;
        }
        PeriodKey other = (PeriodKey) obj;
        // uid must be non-null here because it is dereferenced directly, while hashCode accepts a
        // null uid through Objects.hash.
        return uid.equals(other.uid) && groupIndex == other.groupIndex && indexInGroup == other.indexInGroup && nextGroupIndex == other.nextGroupIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, groupIndex, indexInGroup, nextGroupIndex);
    }
}
