package encoding

/** A step of the capture processing node; the capture constructor only makes it. */
class EncodingOperation
