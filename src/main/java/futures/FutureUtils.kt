package futures

/** Guava's Futures: nonCancellationPropagating, transformAsync and addCallback. */
typealias FutureUtils = com.google.common.util.concurrent.Futures
