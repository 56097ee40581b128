/*
 * Merges two strings by alternating characters, starting with first, which must equal second in
 * length or be one longer; "ace" and "bd" give "abcde", while "ab" and "abc" throw
 * IllegalArgumentException.
 */
package app.support.util;

public abstract class StringInterleaver {
    public static String interleave(String first, String second) {
        int length = first.length() - second.length();
        if (length < 0 || length > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        StringBuilder sb = new StringBuilder(first.length() + second.length());
        for (int i = 0; i < first.length(); i++) {
            sb.append(first.charAt(i));
            if (second.length() > i) {
                sb.append(second.charAt(i));
            }
        }
        return sb.toString();
    }
}
