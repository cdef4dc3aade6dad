/*
 * Holds data only: each side fixes its own format, crop, rotation and mirroring, with no checks on
 * the values.
 */
package dualprocessing

import android.graphics.Rect

/** The output of a dual-surface node, made from the primary and the secondary camera's streams. */
class DualOutConfig(@JvmField val primary: OutConfig, @JvmField val secondary: OutConfig) {

  class OutConfig(
          @JvmField val format: Int,
          @JvmField val cropRect: Rect,
          @JvmField val rotationDegrees: Int,
          @JvmField val mirroring: Boolean
  )
}
