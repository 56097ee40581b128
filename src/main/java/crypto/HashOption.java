/*
 * The hash functions an AesHmacParameters can name, from SHA1 to SHA512.
 */
package crypto;

public enum HashOption {
    SHA1,
    SHA224,
    SHA256,
    SHA384,
    SHA512
}
