/*
 * surfaceFuture() is already complete when construction returns; terminationFuture stays pending
 * until close().
 */
package camera

import android.util.Size
import android.view.Surface
import cameraimpl.DeferrableSurface

/** A reader's surface, given at once, with its size and format. */
class SurfaceOutputConfig(@JvmField val surface: Surface, @JvmField val size: Size, @JvmField val format: Int) : DeferrableSurface() {

  init {
    setSurface(surface)
  }
}
