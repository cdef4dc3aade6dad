/*
 * Every slot starts null and is filled after construction. When the no-metadata option is on,
 * noMetadataReader is the same reader that primaryHolder holds.
 */
package app.share

import camera.SurfaceRequestHolder
import cameraimpl.ImageReaderProxy

/** The capture node of the capture pipeline, whose slots the capture constructor fills. */
class CaptureNode {

  @JvmField
  var currentRequest: Any? = null

  @JvmField
  var noMetadataReader: ImageReaderProxy? = null

  @JvmField
  var inputSpec: CaptureInputSpec? = null

  @JvmField
  var primaryHolder: SurfaceRequestHolder? = null

  @JvmField
  var secondaryHolder: SurfaceRequestHolder? = null

  @JvmField
  var outputSpec: CaptureOutputSpec? = null
}
