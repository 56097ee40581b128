// Stand-in for the minified preference key encryption scheme of androidx.security.
package y2;

public enum c_2 {
    AES256_SIV
}
