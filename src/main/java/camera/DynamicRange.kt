package camera

/** The dynamic range of an output; OutputConfig only carries it. */
class DynamicRange
