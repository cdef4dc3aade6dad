package app.share

import serialization.ProtoKeySerialization

/** The listener of an edge into the capture node, of the given kind. */
class CaptureNodeCallback(@JvmField val captureNode: ProtoKeySerialization, @JvmField val kind: Int)
