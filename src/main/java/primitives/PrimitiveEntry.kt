package primitives

import com.google.crypto.tink.Key
import keyset.KeyStatus
import keyset.OutputPrefixType

/** A primitive with its key; the entry is found by its output prefix, its [identifier]. */
class PrimitiveEntry(
        @JvmField val fullPrimitive: Any?,
        @JvmField val primitive: Any?,
        outputPrefix: ByteArray,
        @JvmField val status: KeyStatus,
        @JvmField val outputPrefixType: OutputPrefixType,
        @JvmField val keyId: Int,
        @JvmField val typeUrl: String,
        @JvmField val key: Key
) {

  @JvmField
  val identifier: ByteArray? = outputPrefix
}
