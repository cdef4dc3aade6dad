package camera

import android.hardware.camera2.CameraCharacteristics

/** A step of the capture processing node, over its camera's characteristics; the capture constructor only makes it. */
class ConsumerAdapter(@JvmField val config: CameraCharacteristics, @JvmField val kind: Int)
