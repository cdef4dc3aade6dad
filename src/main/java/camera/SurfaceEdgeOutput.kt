/*
 * Delegates every ImageReaderProxy call to a reader-form CallbackAdapter over a fresh ImageReader.
 */
package camera

import android.media.ImageReader
import app.share.CallbackAdapter
import cameraimpl.CaptureCallback
import cameraimpl.ImageReaderProxy

/** An ImageReaderProxy over a new Android ImageReader, with the callback that its captures report to. */
class SurfaceEdgeOutput(width: Int, height: Int, format: Int, maxImages: Int) :
        ImageReaderProxy by CallbackAdapter(ImageReader.newInstance(width, height, format, maxImages)) {

  /**
   * Keeps the interface defaults, so every completed capture is ignored.
   */
  @JvmField
  val captureCallback: CaptureCallback = object : CaptureCallback {}
}
