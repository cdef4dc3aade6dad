/*
 * As a Guava AsyncFunction, it can be chained onto a surface future with Futures.transformAsync.
 * Once the surface arrives, apply packs it with the format and both sides' settings into an
 * Output, the type CallbackAdapter's onSuccess passes to a DualSurfaceProcessor.
 */
package processing

import android.view.Surface
import camera.SurfaceOutputSettings
import cameraimpl.DeferrableSurface
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/** Makes an edge's output from its surface once the surface is there. */
class SurfaceOutputCreator(
        @JvmField val edge: SurfaceEdge,
        @JvmField val settableSurface: DeferrableSurface,
        @JvmField val format: Int,
        @JvmField val primarySettings: SurfaceOutputSettings,
        @JvmField val secondarySettings: SurfaceOutputSettings
) : AsyncFunction<Surface, SurfaceOutputCreator.Output> {

  /** What a DualSurfaceProcessor receives: the surface to draw into, its format, and each side's settings. */
  class Output(
          @JvmField val surface: Surface,
          @JvmField val format: Int,
          @JvmField val primarySettings: SurfaceOutputSettings,
          @JvmField val secondarySettings: SurfaceOutputSettings
  )

  /**
   * Returns an already completed future, so nothing waits beyond the surface itself; the Output
   * holds the surface passed to apply.
   */
  override fun apply(surface: Surface): ListenableFuture<Output> =
          Futures.immediateFuture(Output(surface, format, primarySettings, secondarySettings))
}
