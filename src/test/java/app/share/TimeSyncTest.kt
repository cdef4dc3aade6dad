/*
 * Tests NTP time: the builder made with 1 keeps its client config in the first slot and a
 * coroutine scope in the fifth. Before a sync it has no true time and now() throws. After a sync
 * against a local server, now() tracks the system clock. A fake server answering one crafted reply
 * per case checks which replies requestTime accepts and which it refuses.
 */
package app.share

import cameraimpl.HttpClientConfig
import errors.OperationFailedException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Needs the local NTP server on 127.0.0.1:123 that .ci/run starts.
@RunWith(RobolectricTestRunner::class)
class TimeSyncTest {

  @Test
  fun syncWithTheLocalServerGivesItsTime() {
    val builder = SharePayloadBuilder(1)
    val params = builder.first as HttpClientConfig
    params.hosts = listOf("127.0.0.1")
    assertFalse(builder.hasTrueTime())
    // Reading the time before any sync throws.
    assertThrows(IllegalStateException::class.java) { builder.now() }

    // The fetch runs in the builder's own scope, and the test blocks until it ends.
    runBlocking { (builder.fifth as CoroutineScope).async { SharePayloadBuilder.fetchNtpTime(builder, params) }.await() }
    assertTrue(builder.hasTrueTime())
    // The synced clock must be within 3000 ms of the system clock.
    assertEquals(System.currentTimeMillis().toDouble(), builder.now().time.toDouble(), 3000.0)
  }

  // Each reply echoes the request's time and breaks at most one rule: byte 0 holds leap, version 4 and mode.
  @Test
  fun replyBreakingARuleIsRefused() {
    val builder = SharePayloadBuilder(1)
    // 0x24 is leap 0, version 4 and mode 4; 0x23 is mode 3; 0xe4 sets leap to 3. A root delay of
    // 0x10000 is one second in the 16.16 format.
    val cases = listOf(
            Triple(0x24, 2, 0) to null,
            Triple(0x23, 2, 0) to "untrusted mode value for TrueTime: 3",
            Triple(0x24, 0, 0) to "untrusted stratum value for TrueTime: 0",
            Triple(0xe4, 2, 0) to "unsynchronized server responded for TrueTime",
            Triple(0x24, 2, 0x10000) to "root_delay")
    DatagramSocket(InetSocketAddress("127.0.0.2", 123)).use { server ->
      for ((reply, message) in cases) {
        val (leapVersionMode, stratum, rootDelay) = reply
        val thread = Thread {
          val packet = DatagramPacket(ByteArray(48), 48)
          server.receive(packet)
          val buffer = packet.data
          buffer[0] = leapVersionMode.toByte()
          buffer[1] = stratum.toByte()
          for (index in 0..3) {
            // The root delay is written big-endian into bytes 4 to 7, so 0x10000 gives 0, 1, 0, 0.
            buffer[4 + index] = (rootDelay shr (24 - 8 * index)).toByte()
          }
          // The request's transmit timestamp at offset 40 is copied into the originate and receive
          // fields at 24 and 32.
          System.arraycopy(buffer, 40, buffer, 24, 8)
          System.arraycopy(buffer, 40, buffer, 32, 8)
          server.send(packet)
        }
        thread.start()
        // The server thread answers exactly one packet, so each case sends one request and joins
        // the thread before checking.
        val result = runCatching { builder.requestTime(HttpClientConfig(0), InetAddress.getByName("127.0.0.2")) }
        thread.join()
        if (message == null) {
          // The accepted reply gives 2, the stratum sent, at index 6 of the result.
          assertEquals(2L, result.getOrThrow()[6])
        } else {
          val error = result.exceptionOrNull()
          assertTrue("$error", error is OperationFailedException && error.message!!.contains(message))
        }
      }
    }
  }
}
