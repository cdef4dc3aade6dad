/*
 * Holds an executor and four collaborators, all fixed at construction; it adds no behavior of its
 * own.
 */
package scheduler

import backends.BackendRegistry
import java.util.concurrent.Executor
import persistence.EventStore
import synchronization.SynchronizationGuard
import workscheduling.WorkScheduler

class DefaultScheduler(
        @JvmField val executor: Executor,
        @JvmField val backendRegistry: BackendRegistry,
        @JvmField val workScheduler: WorkScheduler,
        @JvmField val eventStore: EventStore,
        @JvmField val guard: SynchronizationGuard
)
