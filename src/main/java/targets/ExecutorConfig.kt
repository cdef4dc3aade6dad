/*
 * A single string constant, compared by equality when options are looked up.
 */
package targets

/** Keys of a use case's options. */
object ExecutorConfig {
  const val EXECUTOR = "target.executor"
}
