/*
 * Offsets of 45 and -10 sort with -10 first; equal offsets compare as 0.
 */
package truetime

import app.share.SharePayloadBuilder
import sntp.SntpClient

/** Orders time-sync results by their clock offset, smallest first. */
class OffsetComparator(@JvmField val kind: Int, @JvmField val trueTime: SharePayloadBuilder) : Comparator<LongArray> {

  override fun compare(a: LongArray, b: LongArray): Int = SntpClient.clockOffset(a).compareTo(SntpClient.clockOffset(b))
}
