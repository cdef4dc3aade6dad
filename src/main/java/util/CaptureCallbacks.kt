/*
 * Chains two callbacks in a fixed order.
 */
package util

import cameraimpl.CaptureCallback

object CaptureCallbacks {

  /** One callback that forwards each capture to [first], then to [second]. */
  @JvmStatic
  fun combine(first: CaptureCallback, second: CaptureCallback): CaptureCallback = object : CaptureCallback {
    // If first throws, second is never called.
    override fun onCaptureCompleted(result: Any?) {
      first.onCaptureCompleted(result)
      second.onCaptureCompleted(result)
    }
  }
}
