/*
 * CaptureTest expects the missing-unpacker error to quote the value under this key.
 */
package targets

/** Keys of a use case's options. */
object TargetConfig {
  const val TARGET_NAME = "target.name"
}
