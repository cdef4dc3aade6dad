package camera

import android.graphics.Rect
import android.util.Size
import cameraimpl.ProcessingNode

/** One side of a dual output: the input's resolution and how its image is cropped, turned and mirrored. */
class SurfaceOutputSettings(
        @JvmField val resolution: Size,
        @JvmField val cropRect: Rect,
        @JvmField val camera: ProcessingNode?,
        @JvmField val rotationDegrees: Int,
        @JvmField val mirroring: Boolean
)
