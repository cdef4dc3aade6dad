/*
 * Maps compare prefixes by content. Two null prefixes are equal and hash to 0, and a prefix must
 * not change while it is a key.
 */
package primitives

import java.util.Arrays

/** A map key for an output prefix, equal to another with the same bytes. */
class PrefixKey(@JvmField val prefix: ByteArray?) {

  override fun equals(other: Any?): Boolean = other is PrefixKey && Arrays.equals(prefix, other.prefix)

  override fun hashCode(): Int = Arrays.hashCode(prefix)
}
