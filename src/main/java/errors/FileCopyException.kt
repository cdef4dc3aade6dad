package errors

import java.io.File

/** A file that could not be copied; the message reads "source -> destination: reason". */
class FileCopyException(file: File, other: File?, reason: String) : FileSystemException(file, other, reason)
