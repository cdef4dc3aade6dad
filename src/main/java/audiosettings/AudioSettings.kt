package audiosettings

/** Audio capture and encoding settings; -1 marks an unset audio source or format. */
class AudioSettings(
        @JvmField val audioSource: Int,
        @JvmField val captureSampleRate: Int,
        @JvmField val encodeSampleRate: Int,
        @JvmField val channelCount: Int,
        @JvmField val audioFormat: Int
)
