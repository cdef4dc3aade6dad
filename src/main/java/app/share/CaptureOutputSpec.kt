package app.share

import processing.Edge

/** What the capture node hands to the processing node, over its two edges. */
class CaptureOutputSpec(
        @JvmField val requestEdge: Edge,
        @JvmField val errorEdge: Edge,
        @JvmField val inputFormat: Int,
        @JvmField val formats: List<Int>
)
