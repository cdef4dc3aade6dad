/*
 * Only executor and config are fixed at construction; every operation slot starts null and is
 * filled afterwards.
 */
package app.share

import android.hardware.camera2.CameraCharacteristics
import bitmap.BitmapOperation
import camera.ConsumerAdapter
import encoding.EncodingOperation
import java.util.concurrent.Executor
import operations.ConversionOperation
import postprocess.PostProcessOperation
import sntp.SntpClient
import yuv.YuvOperation

/** The processing node of the capture pipeline: its operations run on [executor], over the camera's characteristics in [config]. */
class CaptureProcessingNode(@JvmField val executor: Executor, @JvmField val config: CameraCharacteristics) {

  /**
   * Null until the node is given the capture node's output.
   */
  @JvmField
  var outputSpec: CaptureOutputSpec? = null

  /** Whether YUV images are processed even when the input is not YUV. */
  @JvmField
  var processYuv = false

  @JvmField
  var conversionOperation: ConversionOperation? = null

  @JvmField
  var consumerAdapter: ConsumerAdapter? = null

  @JvmField
  var encodingOperation: EncodingOperation? = null

  /**
   * Shares its type with conversionOperation, and only the slot tells the two apart.
   */
  @JvmField
  var secondaryConversionOperation: ConversionOperation? = null

  @JvmField
  var bitmapOperation: BitmapOperation? = null

  @JvmField
  var auxiliaryOperation: SntpClient? = null

  @JvmField
  var postProcessOperation: PostProcessOperation? = null

  @JvmField
  var yuvOperation: YuvOperation? = null
}
