/*
 * Closing is passed straight to the reader on every call.
 */
package camera

import cameraimpl.ImageReaderProxy

/** Holds a reader, which close() closes. */
class SurfaceRequestHolder(@JvmField val reader: ImageReaderProxy) {

  fun close() {
    reader.close()
  }
}
