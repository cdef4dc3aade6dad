/*
 * onImageAvailable is empty, so available images are left in the reader, neither acquired nor
 * closed.
 */
package camera

import android.media.ImageReader

/** The listener that a reader calls on the main thread when an image is available for a capture node. */
class SurfaceCallback(@JvmField val kind: Int, @JvmField val target: Any?) : ImageReader.OnImageAvailableListener {

  override fun onImageAvailable(reader: ImageReader) {}
}
