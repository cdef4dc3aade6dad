/*
 * String constants, looked up by equality; in CaptureTest, SIMULTANEOUS_FORMATS of 2 yields two
 * readers.
 */
package cameraimpl

/** Keys of an ImageCaptureConfig's options. */
object CaptureKeys {
  const val SIMULTANEOUS_FORMATS = "capture.simultaneousFormats"
  const val OUTPUT_FORMAT = "capture.outputFormat"
}
