/*
 * Two shared executors: one posts to the main looper, the other uses the coroutine IO dispatcher.
 */
package util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor

object MainExecutors {

  /**
   * Built once, on first use.
   */
  private val mainThread by lazy {
    val handler = Handler(Looper.getMainLooper())
    // Always posts, so even a task given on the main thread runs later, not inline.
    Executor { handler.post(it) }
  }

  /** Runs each task on the main looper. */
  @JvmStatic
  fun mainThreadExecutor(): Executor = mainThread

  /** Runs each task on the shared pool of background threads. */
  @JvmStatic
  fun defaultExecutor(): Executor = Dispatchers.IO.asExecutor()
}
