/*
 * One class serves two roles. The one-argument constructor makes a reader proxy, and the
 * four-argument one makes a future callback. Each role's methods use only their own fields with
 * !!, so calling a method of the other role throws NullPointerException.
 */
package app.share

import android.media.ImageReader
import android.view.Surface
import cameraimpl.ImageReaderProxy
import com.google.common.util.concurrent.FutureCallback
import dualprocessing.DualSurfaceProcessor
import java.util.concurrent.Executor
import android.util.Log
import processing.SurfaceEdge
import processing.SurfaceOutputCreator

/**
 * Either an ImageReaderProxy over an Android ImageReader, or the callback that hands a dual-surface
 * node's output to the processor in its builder's first slot.
 */
class CallbackAdapter : ImageReaderProxy, FutureCallback<SurfaceOutputCreator.Output> {

  /**
   * Non-null only in the reader form; getSurface, the listener setter and close all require it.
   */
  @JvmField
  val reader: ImageReader?

  @JvmField
  val builder: SharePayloadBuilder?

  @JvmField
  val edge: SurfaceEdge?

  @JvmField
  val kind: Int

  @JvmField
  val flag: Boolean

  constructor(reader: ImageReader) {
    this.reader = reader
    builder = null
    edge = null
    kind = 0
    flag = false
  }

  constructor(builder: SharePayloadBuilder, edge: SurfaceEdge, kind: Int, flag: Boolean) {
    reader = null
    this.builder = builder
    this.edge = edge
    this.kind = kind
    this.flag = flag
  }

  override fun getSurface(): Surface = reader!!.surface

  /** The reader's own calls come on the calling thread's looper, and are passed on through [executor]. */
  override fun setOnImageAvailableListener(listener: ImageReader.OnImageAvailableListener, executor: Executor) {
    // Re-posts each event through executor; with Runnable::run it stays on the looper thread.
    reader!!.setOnImageAvailableListener({ executor.execute { listener.onImageAvailable(it) } }, null)
  }

  override fun close() {
    reader!!.close()
  }

  /**
   * builder.first must be a DualSurfaceProcessor, or the cast throws ClassCastException.
   */
  override fun onSuccess(output: SurfaceOutputCreator.Output) {
    (builder!!.first as DualSurfaceProcessor).onOutputSurface(output)
  }

  /**
   * Only logs, naming the edge by its toString; no output reaches the processor.
   */
  override fun onFailure(t: Throwable) {
    Log.w("DualSurfaceProcessorNode", "Failed to create the output of $edge", t)
  }
}
