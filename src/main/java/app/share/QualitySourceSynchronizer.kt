/*
 * Closes on whatever thread runs it.
 */
package app.share

import camera.SurfaceRequestHolder

/** Run once a surface has terminated: closes the reader of the holder, where there is one. */
class QualitySourceSynchronizer(@JvmField val holder: SurfaceRequestHolder?, @JvmField val kind: Int) : Runnable {

  /**
   * With a null holder it does nothing.
   */
  override fun run() {
    holder?.close()
  }
}
