package async

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

object SharedFlowHolder {

  @JvmStatic
  fun createScope(context: CoroutineContext): CoroutineScope = CoroutineScope(context)
}
