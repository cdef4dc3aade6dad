package camera

import app.share.CallbackAdapter
import cameraimpl.CaptureCallback
import cameraimpl.ImageReaderProxy
import imagereader.ImageReaderFactory

/** An ImageReaderProxy over a new Android ImageReader, with the callback that its captures report to. */
class SurfaceEdgeOutput(width: Int, height: Int, format: Int, maxImages: Int) :
        ImageReaderProxy by CallbackAdapter(ImageReaderFactory.create(width, height, format, maxImages)) {

  @JvmField
  val captureCallback: CaptureCallback = object : CaptureCallback {}
}
