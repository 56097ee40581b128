package media.codec;

/**
 * Describes the codec chosen for a format.
 */
public final class CodecInfo {
}
