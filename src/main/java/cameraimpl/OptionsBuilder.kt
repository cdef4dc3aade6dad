/*
 * build() copies in insertion order, so later writes leave a built map unchanged.
 */
package cameraimpl

/** The capture options that a CaptureOptionUnpacker fills. */
class OptionsBuilder {

  @JvmField
  val options = LinkedHashMap<String, Any?>()

  fun build(): Map<String, Any?> = LinkedHashMap(options)
}
