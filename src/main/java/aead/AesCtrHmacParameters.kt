package aead

/** The sizes, hash type and variant of an AES-CTR-HMAC key, as built by buildAesCtrHmacParameters. */
class AesCtrHmacParameters(
        @JvmField val aesKeySize: Int,
        @JvmField val hmacKeySize: Int,
        @JvmField val tagSize: Int,
        @JvmField val variant: ParameterConstant,
        @JvmField val hashType: ParameterConstant
)
