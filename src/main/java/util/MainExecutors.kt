package util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor

object MainExecutors {

  /** Runs each task on the main looper. */
  @JvmStatic
  fun mainThreadExecutor(): Executor {
    val handler = Handler(Looper.getMainLooper())
    return Executor { handler.post(it) }
  }

  /** Runs each task on a shared background thread. */
  @JvmStatic
  fun defaultExecutor(): Executor = Dispatchers.IO.asExecutor()
}
