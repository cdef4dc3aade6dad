/*
 * The constructor fixes what is known up front, and the five callback and surface slots start null
 * and are filled later. CaptureTest checks that surface and secondarySurface wrap the two readers'
 * own surfaces.
 */
package app.share

import android.util.Size
import camera.SurfaceOutputConfig
import cameraimpl.CaptureCallback
import processing.Edge

/** What the capture node takes in: the readers' size and formats, their surfaces, and the edges to it. */
class CaptureInputSpec(
        @JvmField val size: Size,
        @JvmField val inputFormat: Int,
        @JvmField val outputFormats: List<Int>,
        @JvmField val useNoMetadataReader: Boolean,
        @JvmField val requestEdge: Edge,
        @JvmField val errorEdge: Edge
) {

  @JvmField
  var captureCallback: CaptureCallback? = null

  @JvmField
  var secondaryCaptureCallback: CaptureCallback? = null

  @JvmField
  var surface: SurfaceOutputConfig? = null

  @JvmField
  var secondarySurface: SurfaceOutputConfig? = null

  @JvmField
  var extraSurface: SurfaceOutputConfig? = null
}
