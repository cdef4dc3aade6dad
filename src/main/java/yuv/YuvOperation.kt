package yuv

/** A step of the capture processing node, of the given kind; the capture constructor only makes it. */
class YuvOperation(@JvmField val kind: Int)
