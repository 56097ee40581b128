/*
 * Converts milliseconds to microseconds: 1500 ms gives 1,500,000 µs. The multiply is unchecked.
 */
package media.util;

public final class TimeUtils {
    public static long toMicros(long millis) {
        return millis * 1000;
    }
}
