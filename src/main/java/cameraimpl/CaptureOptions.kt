/*
 * A config must map OPTION_UNPACKER to a CaptureOptionUnpacker, or CaptureTest expects building to
 * throw.
 */
package cameraimpl

/** Keys of an ImageCaptureConfig's options. */
object CaptureOptions {
  const val OPTION_UNPACKER = "capture.optionUnpacker"
}
