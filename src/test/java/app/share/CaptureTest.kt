/*
 * Runs SharePayloadBuilder under Robolectric and reads its numbered slots: second holds the
 * unpacked options, third the CaptureNode and fifth the CaptureInputSpec. Each case uses a 640x480
 * size, fresh shadow camera characteristics and a config carrying the test unpacker. The tests
 * idle the main looper by hand so that posted work such as reader closing runs before the
 * assertions.
 */
package app.share

import android.os.Looper
import android.util.Size
import cameraimpl.CaptureKeys
import cameraimpl.CaptureOptions
import cameraimpl.ImageCaptureConfig
import cameraimpl.ImageReaderProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import targets.TargetConfig
import unpack.CaptureOptionUnpacker

@RunWith(RobolectricTestRunner::class)
class CaptureTest {

  /**
   * Marks the options with unpacked=true, so a test can see that the unpacker ran.
   */
  private val unpacker = CaptureOptionUnpacker { _, builder -> builder.options["unpacked"] = true }

  /**
   * When keys clash, the test's options win over the unpacker entry, since map + keeps the
   * right-hand value.
   */
  private fun build(options: Map<String, Any?>, useNoMetadataReader: Boolean = false) = SharePayloadBuilder(
          ImageCaptureConfig(mapOf(CaptureOptions.OPTION_UNPACKER to unpacker) + options), Size(640, 480),
          ShadowCameraCharacteristics.newCameraCharacteristics(), useNoMetadataReader)

  /**
   * Returns the output formats the builder chose for the given options.
   */
  private fun formatsOf(vararg options: Pair<String, Any?>) = (build(mapOf(*options)).fifth as CaptureInputSpec).outputFormats

  // A frame drawn on the reader's surface hands the reader to the listener; acquiring from a closed one throws.
  private fun isClosed(reader: ImageReaderProxy): Boolean {
    var error: Throwable? = null
    // With Runnable::run, the listener runs on the thread that delivers the image, here the main
    // looper.
    reader.setOnImageAvailableListener({ error = runCatching { it.acquireNextImage() }.exceptionOrNull() }, Runnable::run)
    val surface = reader.getSurface()
    surface.unlockCanvasAndPost(surface.lockCanvas(null))
    // The reader's callback is posted to the main looper, so the looper must be idled before error
    // is read.
    shadowOf(Looper.getMainLooper()).idle()
    return error is IllegalStateException
  }

  @Test
  fun simultaneousCaptureGetsTwoReadersThatBindSurfacesCloses() {
    val builder = build(mapOf(CaptureKeys.SIMULTANEOUS_FORMATS to 2))
    val input = builder.fifth as CaptureInputSpec
    val node = builder.third as CaptureNode
    assertEquals(mapOf("unpacked" to true), builder.second)
    // Two simultaneous formats give output formats 32 and 256, in that order.
    assertEquals(listOf(32, 256), input.outputFormats)
    val primary = node.primaryHolder!!.reader
    val secondary = node.secondaryHolder!!.reader
    assertSame(primary.getSurface(), input.surface!!.surface)
    assertSame(secondary.getSurface(), input.secondarySurface!!.surface)
    assertFalse(isClosed(primary))

    builder.bindSurfaces()
    // Closing runs as posted work, so the looper is idled before the readers are checked.
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(isClosed(primary))
    assertTrue(isClosed(secondary))
  }

  @Test
  fun formatsFollowTheConfig() {
    // BUFFER_FORMAT wins over OUTPUT_FORMAT; 4101 and 32 pass through, while an OUTPUT_FORMAT of
    // 35 yields 256.
    assertEquals(listOf(35), formatsOf(ImageCaptureConfig.BUFFER_FORMAT to 35, CaptureKeys.OUTPUT_FORMAT to 32))
    assertEquals(listOf(4101), formatsOf(CaptureKeys.OUTPUT_FORMAT to 4101))
    assertEquals(listOf(32), formatsOf(CaptureKeys.OUTPUT_FORMAT to 32))
    assertEquals(listOf(256), formatsOf(CaptureKeys.OUTPUT_FORMAT to 35))
  }

  @Test
  fun noMetadataReaderIsThePlainReader() {
    // INPUT_FORMAT 35 with the no-metadata flag gives one reader of that format, which is both
    // noMetadataReader and the primary holder's reader.
    val builder = build(mapOf(ImageCaptureConfig.INPUT_FORMAT to 35), useNoMetadataReader = true)
    val node = builder.third as CaptureNode
    val reader = node.noMetadataReader as CallbackAdapter
    assertSame(reader.getSurface(), (builder.fifth as CaptureInputSpec).surface!!.surface)
    assertSame(reader, node.primaryHolder!!.reader)
    assertEquals(35, reader.reader!!.imageFormat)
    builder.bindSurfaces()
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(isClosed(reader))
  }

  @Test
  fun configWithoutUnpackerOrOffTheMainThreadFails() {
    val config = ImageCaptureConfig(mapOf(TargetConfig.TARGET_NAME to "Still"))
    val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
    // Without an unpacker, construction throws an error that quotes the TARGET_NAME value.
    val error = assertThrows(IllegalStateException::class.java) { SharePayloadBuilder(config, Size(1, 1), characteristics, false) }
    assertEquals("Implementation is missing option unpacker for Still", error.message)

    var offMain: Throwable? = null
    // Building off the main thread must throw IllegalStateException; join makes offMain visible
    // before the assertion.
    val thread = Thread { offMain = runCatching { build(emptyMap()) }.exceptionOrNull() }
    thread.start()
    thread.join()
    assertTrue(offMain is IllegalStateException)
  }
}
