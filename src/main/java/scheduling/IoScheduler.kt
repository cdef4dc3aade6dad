package scheduling

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatcher for blocking I/O, such as time sync's network requests. */
@JvmField
val IoScheduler: CoroutineDispatcher = Dispatchers.IO
