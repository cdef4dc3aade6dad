/*
 * ntpResult starts null; as an AtomicReference, a value set on one thread is seen on others.
 */
package ntpcache

import java.util.concurrent.atomic.AtomicReference
import ntpevents.NoOpEventListener
import sntp.SntpClient

/** Holds the kept time-sync result, empty until a sync succeeds. */
class NtpResultHolder(@JvmField val sntpClient: SntpClient, @JvmField val listener: NoOpEventListener) {

  @JvmField
  val ntpResult = AtomicReference<LongArray?>()
}
