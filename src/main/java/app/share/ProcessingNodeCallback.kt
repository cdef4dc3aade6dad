package app.share

/** The listener of an edge into the processing node, of the given kind. */
class ProcessingNodeCallback(@JvmField val processingNode: CaptureProcessingNode, @JvmField val kind: Int)
