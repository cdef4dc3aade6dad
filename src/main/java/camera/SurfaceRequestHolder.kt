package camera

import cameraimpl.ImageReaderProxy

/** Holds a reader and closes it once, however often close() is called. */
class SurfaceRequestHolder(@JvmField val reader: ImageReaderProxy) {

  private var closed = false

  fun close() {
    if (!closed) {
      closed = true
      reader.close()
    }
  }
}
