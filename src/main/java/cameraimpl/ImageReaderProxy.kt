/*
 * CallbackAdapter implements this over an Android ImageReader, and SurfaceEdgeOutput delegates to
 * such an adapter.
 */
package cameraimpl

import android.media.ImageReader
import android.view.Surface
import java.util.concurrent.Executor

/** A reader of images from a surface. */
interface ImageReaderProxy {

  fun getSurface(): Surface

  /** The listener is called on [executor] each time an image is available. */
  fun setOnImageAvailableListener(listener: ImageReader.OnImageAvailableListener, executor: Executor)

  fun close()
}
