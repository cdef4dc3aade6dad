/*
 * Converts between Unix milliseconds and the 64-bit NTP timestamp layout in a packet buffer,
 * big-endian.
 */
package sntp

/**
 * An SNTP client of the given kind; its instance is the lock that time-sync requests hold. NTP
 * timestamps are seconds since 1900 followed by a 32-bit fraction of a second.
 */
class SntpClient(@JvmField val kind: Int) {

  companion object {
    // Seconds from 1900-01-01 to 1970-01-01.
    private const val OFFSET_1900_TO_1970 = 2208988800L

    /** Writes [timeMillis] as the request's transmit timestamp, at offset 40. */
    @JvmStatic
    fun writeTimeStamp(buffer: ByteArray, timeMillis: Long) {
      // For 1500 ms, seconds is 2208988801 and fraction is 500 * 2^32 / 1000 = 2147483648.
      val seconds = timeMillis / 1000L + OFFSET_1900_TO_1970
      val fraction = timeMillis % 1000L * 0x100000000L / 1000L
      for (index in 0..3) {
        // Shifts of 24, 16, 8 and 0 keep one byte each, so the low 32 bits are written big-endian;
        // the buffer needs at least 48 bytes.
        buffer[40 + index] = (seconds shr (24 - 8 * index)).toByte()
        buffer[44 + index] = (fraction shr (24 - 8 * index)).toByte()
      }
    }

    /** Reads the NTP timestamp at [offset] as Unix milliseconds. */
    @JvmStatic
    fun readTimeStamp(offset: Int, buffer: ByteArray): Long {
      val seconds = read32(offset, buffer)
      val fraction = read32(offset + 4, buffer)
      // Reading 2208988801 and 2147483648 back gives 1000 + 500 = 1500 ms; sub-millisecond bits
      // are dropped.
      return (seconds - OFFSET_1900_TO_1970) * 1000L + fraction * 1000L / 0x100000000L
    }

    /** Reads an unsigned big-endian 32-bit value. For example, ff 00 00 01 gives 4278190081. */
    @JvmStatic
    fun read32(offset: Int, buffer: ByteArray): Long {
      var value = 0L
      for (index in 0..3) {
        // The mask stops sign extension, so byte 0xff adds 255, not -1.
        value = value shl 8 or (buffer[offset + index].toLong() and 0xff)
      }
      return value
    }

    /** ((receive - originate) + (transmit - response)) / 2, from slots 0 to 3 of a result. */
    @JvmStatic
    fun clockOffset(ntpResult: LongArray): Long = (ntpResult[1] - ntpResult[0] + (ntpResult[2] - ntpResult[3])) / 2
  }
}
