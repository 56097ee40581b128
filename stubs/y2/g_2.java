// Stand-in for the minified master key scheme of androidx.security.
package y2;

public enum g_2 {
    AES256_GCM
}
