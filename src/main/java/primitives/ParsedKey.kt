/*
 * A single zero-length array, shared by every user of the constant.
 */
package primitives

object ParsedKey {

  /** The output prefix of RAW keys: none. */
  @JvmField
  val EMPTY_PREFIX = ByteArray(0)
}
