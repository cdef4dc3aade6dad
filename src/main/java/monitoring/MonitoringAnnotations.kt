package monitoring

typealias MonitoringAnnotations = com.google.crypto.tink.internal.MonitoringAnnotations
