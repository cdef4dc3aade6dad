package backends

/** Handed to a DefaultScheduler, which only passes it on; a caller supplies it through a provider. */
interface BackendRegistry
