/*
 * Bundles a primitive, its full form and its key's metadata. identifier is the outputPrefix array
 * itself, not a copy.
 */
package primitives

import com.google.crypto.tink.Key
import com.google.crypto.tink.proto.KeyStatusType
import com.google.crypto.tink.proto.OutputPrefixType

/** A primitive with its key; the entry is found by its output prefix, its [identifier]. */
class PrimitiveEntry(
        @JvmField val fullPrimitive: Any?,
        @JvmField val primitive: Any?,
        outputPrefix: ByteArray,
        @JvmField val status: KeyStatusType,
        @JvmField val outputPrefixType: OutputPrefixType,
        @JvmField val keyId: Int,
        @JvmField val typeUrl: String,
        @JvmField val key: Key
) {

  /**
   * The caller must not change the prefix array afterwards, or lookups by it may miss.
   */
  @JvmField
  val identifier: ByteArray? = outputPrefix
}
