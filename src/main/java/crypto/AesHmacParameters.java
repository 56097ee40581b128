/*
 * A value holder for the settings of a scheme that combines AES and HMAC, with all fields public
 * and final.
 */
package crypto;

/**
 * Sizes in bytes of an AES key, an HMAC key, the IV and the tag, with the variant and hash.
 */
public final class AesHmacParameters {
    public final int aesKeySize;
    public final int hmacKeySize;
    public final int ivSize;
    public final int tagSize;
    public final HashOption variant;
    public final HashOption hashType;

    /**
     * Stores the values as given; nothing here checks the sizes or whether the options fit
     * together.
     */
    public AesHmacParameters(int aesKeySize, int hmacKeySize, int ivSize, int tagSize, HashOption variant, HashOption hashType) {
        this.aesKeySize = aesKeySize;
        this.hmacKeySize = hmacKeySize;
        this.ivSize = ivSize;
        this.tagSize = tagSize;
        this.variant = variant;
        this.hashType = hashType;
    }
}
