/*
 * A fun interface, so a lambda can serve; CallbackAdapter.onSuccess calls it.
 */
package dualprocessing

import processing.SurfaceOutputCreator

/** Handed in by the caller: receives each output of a dual-surface node. */
fun interface DualSurfaceProcessor {

  fun onOutputSurface(output: SurfaceOutputCreator.Output)
}
