/*
 * Compares loopers, so a thread without a looper fails too.
 */
package util

import android.os.Looper

object ThreadChecks {

  @JvmStatic
  fun checkMainThread() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw IllegalStateException("Not in application's main thread")
    }
  }
}
