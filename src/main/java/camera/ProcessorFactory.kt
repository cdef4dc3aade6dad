package camera

import cameraimpl.CaptureCallback

/** The capture callback of a capture node, of the given kind. */
class ProcessorFactory(@JvmField val kind: Int, @JvmField val target: Any?) : CaptureCallback
