/*
 * Two one-shot futures: setSurface completes the one that surfaceFuture() returns, and close()
 * completes terminationFuture with null.
 */
package cameraimpl

import android.view.Surface
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture

/** A surface that may come later: surfaceFuture() completes once it is set, terminationFuture once it is closed. */
open class DeferrableSurface {

  private val pending: SettableFuture<Surface> = SettableFuture.create()

  @JvmField
  val terminationFuture: SettableFuture<Void?> = SettableFuture.create()

  fun surfaceFuture(): ListenableFuture<Surface> = pending

  /**
   * Only the first call takes effect; SettableFuture.set returns false on later calls, and that
   * result is ignored here.
   */
  fun setSurface(surface: Surface) {
    pending.set(surface)
  }

  fun close() {
    terminationFuture.set(null)
  }
}
