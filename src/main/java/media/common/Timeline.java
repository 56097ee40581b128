/*
 * An ordered, fixed array of periods, looked up by index or by uid. getPeriod copies a period's
 * data into a Period the caller supplies, so one object can be reused while walking the timeline.
 */
package media.common;

/**
 * The periods a player goes through, in order.
 */
public final class Timeline {
    private final Period[] periods;

    public Timeline(Period... periods) {
        // The array is kept as passed, not copied.
        this.periods = periods;
    }

    public boolean isEmpty() {
        return periods.length == 0;
    }

    public Object uidOfPeriod(int index) {
        // An index outside the periods throws ArrayIndexOutOfBoundsException, and getPeriod does
        // the same.
        return periods[index].uid;
    }

    /**
     * Fills period with the one at index and returns it; the uid only when setIds.
     */
    public Period getPeriod(int index, Period period, boolean setIds) {
        Period source = periods[index];
        // Cleared rather than left as it was, so a reused Period never keeps the uid of the period
        // filled before.
        period.uid = setIds ? source.uid : null;
        period.offsetUs = source.offsetUs;
        // The array is shared with the source period, not copied.
        period.groupTimesUs = source.groupTimesUs;
        return period;
    }

    /**
     * The index of the period with this uid, or -1.
     */
    public int indexOfPeriod(Object uid) {
        for (int index = 0; index < periods.length; index++) {
            // Every period scanned must have a non-null uid; a uid that matches none gives -1.
            if (periods[index].uid.equals(uid)) {
                return index;
            }
        }
        return -1;
    }
}
