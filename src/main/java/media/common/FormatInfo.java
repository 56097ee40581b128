package media.common;

/**
 * The format a codec is set up for.
 */
public final class FormatInfo {
}
