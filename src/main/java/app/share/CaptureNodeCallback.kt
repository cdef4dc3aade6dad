package app.share

/** The listener of an edge into the capture node, of the given kind. */
class CaptureNodeCallback(@JvmField val captureNode: CaptureNode, @JvmField val kind: Int)
