/*
 * A fun interface, so a lambda fits, as in CaptureTest; it writes into builder.options.
 */
package unpack

import cameraimpl.ImageCaptureConfig
import cameraimpl.OptionsBuilder

/** Supplied by the caller in a config: fills the capture options from it. */
fun interface CaptureOptionUnpacker {

  fun unpack(config: ImageCaptureConfig, builder: OptionsBuilder)
}
