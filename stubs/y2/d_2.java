// Stand-in for the minified preference value encryption scheme of androidx.security.
package y2;

public enum d_2 {
    AES256_GCM
}
