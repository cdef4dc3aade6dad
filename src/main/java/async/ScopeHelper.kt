package async

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/** The parent job of a scope: a child's failure does not cancel its siblings. */
fun ScopeHelper(parent: Job?): CompletableJob = SupervisorJob(parent)
