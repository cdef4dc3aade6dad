package log

/** Android's Log. */
typealias Logger = android.util.Log
