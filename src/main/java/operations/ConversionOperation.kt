package operations

/** A step of the capture processing node, of the given kind; the capture constructor only makes it. */
class ConversionOperation(@JvmField val kind: Int)
