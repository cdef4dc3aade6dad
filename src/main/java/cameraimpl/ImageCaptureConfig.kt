/*
 * Only reads the options map it is given.
 */
package cameraimpl

import android.graphics.ImageFormat

/**
 * A capture's options by key. For example, ImageCaptureConfig(mapOf(BUFFER_FORMAT to 35)) gives 35
 * for retrieveOption(BUFFER_FORMAT, null), and the default for any other key.
 */
class ImageCaptureConfig(@JvmField val options: Map<String, Any?>) {

  companion object {
    const val BUFFER_FORMAT = "capture.bufferFormat"
    const val IMAGE_READER_PROVIDER = "capture.imageReaderProvider"
    const val INPUT_FORMAT = "capture.inputFormat"
  }

  /**
   * Uses containsKey rather than a null check, so a key stored with null yields null, not the
   * default, and getInputFormat's cast then throws.
   */
  fun retrieveOption(key: String, default: Any?): Any? = if (options.containsKey(key)) options[key] else default

  /** The format of the images that the capture node takes in, JPEG unless set. */
  fun getInputFormat(): Int = retrieveOption(INPUT_FORMAT, ImageFormat.JPEG) as Int
}
