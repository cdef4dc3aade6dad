package util

import kotlin.coroutines.CoroutineContext

object CoroutineDispatchers {

  /** One context with the elements of both; those of [second] win where both have one. */
  @JvmStatic
  fun combine(first: CoroutineContext, second: CoroutineContext): CoroutineContext = first + second
}
