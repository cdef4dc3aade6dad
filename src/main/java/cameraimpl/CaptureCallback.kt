/*
 * Implementers override only what they need; result may be null.
 */
package cameraimpl

/** Told of each completed capture; by default it ignores it. */
interface CaptureCallback {

  fun onCaptureCompleted(result: Any?) {}
}
