package audiospec

import android.util.Range

/** An audio specification: bitrate and sample rate ranges are required, the rest may be null. */
class AudioSpec(
        @JvmField val bitrate: Range<Int>,
        @JvmField val sourceFormat: Int?,
        @JvmField val source: Int?,
        @JvmField val sampleRate: Range<Int>,
        @JvmField val channelCount: Int?
)
