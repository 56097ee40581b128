package media.codec;

/**
 * Options the codec is configured with.
 */
public final class CodecOptions {
}
