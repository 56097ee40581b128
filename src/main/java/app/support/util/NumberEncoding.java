/*
 * The number encodings FieldTag can name, with DEFAULT as the only constant.
 */
package app.support.util;

public enum NumberEncoding {
    DEFAULT
}
