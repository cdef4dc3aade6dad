package cameraimpl

/** A camera, handed in by the caller and passed on to the outputs that it feeds. */
interface ProcessingNode
