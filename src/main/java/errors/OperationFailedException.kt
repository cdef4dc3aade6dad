/*
 * Gives an IOException two ways to build its message.
 */
package errors

import java.io.File
import java.io.IOException

/**
 * A null other prints as "null" in the message.
 */
class OperationFailedException : IOException {

  /** The message reads "file -> other: reason". */
  constructor(file: File, other: File?, reason: String) : super("$file -> $other: $reason")

  /** The message is [format] formatted with [args]. */
  constructor(format: String, vararg args: Any?) : super(String.format(format, *args))
}
