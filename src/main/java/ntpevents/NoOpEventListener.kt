package ntpevents

/** The time-sync event listener, which ignores what it is told. */
object NoOpEventListener
