/*
 * Mutable period data that Timeline.getPeriod fills; groupIndexAfter scans the group start times
 * in array order.
 */
package media.common;

/**
 * One period of a timeline: its offset in the window and the start times of its groups.
 */
public final class Period {
    public Object uid;
    public long offsetUs;
    /**
     * Empty by default, so a Period made with no arguments has no groups, and groupIndexAfter
     * gives -1.
     */
    public long[] groupTimesUs = new long[0];

    public Period() {
    }

    public Period(Object uid, long offsetUs, long... groupTimesUs) {
        this.uid = uid;
        this.offsetUs = offsetUs;
        this.groupTimesUs = groupTimesUs;
    }

    /**
     * The first group that starts after positionUs, or -1 when none does.
     */
    public int groupIndexAfter(long positionUs) {
        for (int index = 0; index < groupTimesUs.length; index++) {
            // Strictly after: with times 0, 5000000 and 10000000, position 5000000 gives index 2.
            if (groupTimesUs[index] > positionUs) {
                return index;
            }
        }
        return -1;
    }
}
