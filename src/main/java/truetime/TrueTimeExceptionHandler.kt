/*
 * Registered under the CoroutineExceptionHandler key, so a coroutine launched with it routes
 * uncaught exceptions to handleException.
 */
package truetime

import app.share.SharePayloadBuilder
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import android.util.Log

/** Logs a time sync that fails in the builder's scope, so that it does not crash the caller. */
class TrueTimeExceptionHandler(@JvmField val trueTime: SharePayloadBuilder) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

  /**
   * Only logs at warning level; the exception is not rethrown.
   */
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    Log.w("TrueTime", "Time sync failed", exception)
  }
}
