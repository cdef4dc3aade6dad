/*
 * close() only sets a flag. After it, checkNotClosed throws IllegalStateException, while the other
 * members keep working.
 */
package processing

import android.util.Size
import cameraimpl.DeferrableSurface

/** An edge that carries a stream's surface to one consumer, which may be linked once. */
class SurfaceEdge(@JvmField val streamSpec: StreamSpec, @JvmField val hasCameraTransform: Boolean) {

  class StreamSpec(@JvmField val resolution: Size)

  @JvmField
  var consumerLinked = false

  @JvmField
  val settableSurface = DeferrableSurface()

  private var closed = false

  fun close() {
    closed = true
  }

  fun checkNotClosed() {
    if (closed) {
      throw IllegalStateException("Edge is already closed.")
    }
  }

  /**
   * For example, a 640x480 stream with a transform prints SurfaceEdge(resolution=640x480,
   * hasCameraTransform=true).
   */
  override fun toString(): String = "SurfaceEdge(resolution=${streamSpec.resolution}, hasCameraTransform=$hasCameraTransform)"
}
