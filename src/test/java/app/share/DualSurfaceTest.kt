/*
 * Checks that the two-camera node links an output edge to exactly one output, delivered once that
 * edge's surface is set. The output carries the format and per-camera settings built from both
 * input edges and the config. The node is built with two processing nodes and a processor whose
 * callback appends each output to a list that the tests then read. The tests also check that an
 * edge links only once and that a closed edge refuses to link.
 */
package app.share

import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Looper
import android.util.Size
import android.view.Surface
import cameraimpl.ProcessingNode
import dualprocessing.DualOutConfig
import dualprocessing.DualSurfaceProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import processing.SurfaceEdge
import processing.SurfaceOutputCreator

@RunWith(RobolectricTestRunner::class)
class DualSurfaceTest {

  private val primaryCamera = object : ProcessingNode {}
  private val secondaryCamera = object : ProcessingNode {}
  private val outputs = ArrayList<SurfaceOutputCreator.Output>()
  /**
   * The processor lambda is the only place outputs are recorded, so the list holds exactly what
   * the node delivered.
   */
  private val node = SharePayloadBuilder(primaryCamera, secondaryCamera, DualSurfaceProcessor { outputs.add(it) })
  private val primaryInput = SurfaceEdge(SurfaceEdge.StreamSpec(Size(640, 480)), true)
  private val secondaryInput = SurfaceEdge(SurfaceEdge.StreamSpec(Size(320, 240)), false)
  private val config = DualOutConfig(DualOutConfig.OutConfig(34, Rect(0, 0, 10, 10), 90, true),
          DualOutConfig.OutConfig(1, Rect(1, 1, 5, 5), 180, false))
  private val outputEdge = SurfaceEdge(SurfaceEdge.StreamSpec(Size(640, 480)), false)

  /**
   * A single-entry map's first entry is used to get a Map.Entry that pairs the config with the
   * edge it describes.
   */
  private fun link() = node.linkOutputEdge(primaryCamera, secondaryCamera, primaryInput, secondaryInput,
          mapOf(config to outputEdge).entries.first())

  @Test
  fun linkedEdgeDeliversOneOutputOnceItsSurfaceIsSet() {
    link()
    // Posted work runs only when the main looper idles, so this proves nothing is produced before
    // a surface exists.
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(outputs.isEmpty())
    val surface = Surface(SurfaceTexture(0))
    outputEdge.settableSurface.setSurface(surface)
    shadowOf(Looper.getMainLooper()).idle()

    val output = outputs.single()
    assertSame(surface, output.surface)
    assertEquals(34, output.format)
    val primary = output.primarySettings
    // Primary settings join the primary input's 640x480 size with the first OutConfig's crop,
    // rotation 90 and mirroring; only the primary side names a camera.
    assertEquals(listOf(Size(640, 480), Rect(0, 0, 10, 10), primaryCamera, 90, true),
            listOf(primary.resolution, primary.cropRect, primary.camera, primary.rotationDegrees, primary.mirroring))
    val secondary = output.secondarySettings
    assertEquals(listOf(Size(320, 240), Rect(1, 1, 5, 5), null, 180, false),
            listOf(secondary.resolution, secondary.cropRect, secondary.camera, secondary.rotationDegrees, secondary.mirroring))
    // A second link of the same edge is refused with this exact message.
    assertEquals("Consumer can only be linked once.", assertThrows(IllegalStateException::class.java) { link() }.message)
  }

  @Test
  fun closedEdgeCannotBeLinked() {
    outputEdge.close()
    assertThrows(IllegalStateException::class.java) { link() }
    // The refused link leaves the closed edge unlinked.
    assertFalse(outputEdge.consumerLinked)
  }
}
