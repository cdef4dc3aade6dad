package postprocess

/** A step of the capture processing node, of the given kind; the capture constructor only makes it. */
class PostProcessOperation(@JvmField val kind: Int)
