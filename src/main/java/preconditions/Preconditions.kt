/*
 * The message comes first and the condition second; the message is built even when the check
 * passes.
 */
package preconditions

object Preconditions {

  /** Throws IllegalStateException with [message] when [condition] is false. */
  @JvmStatic
  fun checkState(message: String, condition: Boolean) {
    if (!condition) {
      throw IllegalStateException(message)
    }
  }
}
