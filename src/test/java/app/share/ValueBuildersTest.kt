/*
 * Tests builders that read five slots: output configs, audio specs and audio settings. Each
 * reports every missing or bad slot in one message. Two builders use their own constructors: a
 * font request that prints its certificates in Base64, and a scheduler factory that queries its
 * providers again on each get().
 */
package app.share

import android.util.Range
import audiosettings.AudioSettings
import backends.BackendRegistry
import camera.DynamicRange
import cameraimpl.DeferrableSurface
import dagger.internal.InstanceFactory
import java.util.concurrent.Executor
import javax.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import persistence.EventStore
import scheduler.DefaultScheduler
import synchronization.SynchronizationGuard
import workscheduling.WorkScheduler

class ValueBuildersTest {

  /**
   * Copies the first five arguments into the slots in order, so tests can leave any slot null.
   */
  private fun builder(vararg slots: Any?) = SharePayloadBuilder(0, false).apply {
    first = slots[0]
    second = slots[1]
    third = slots[2]
    fourth = slots[3]
    fifth = slots[4]
  }

  private fun missing(block: () -> Unit) = assertThrows(IllegalStateException::class.java, block).message

  @Test
  fun outputConfigNeedsEverySlot() {
    // Every unset slot is named, in slot order.
    assertEquals("Missing required properties: surface sharedSurfaces mirrorMode surfaceGroupId dynamicRange",
            missing { builder(null, null, null, null, null).buildOutputConfig() })
    assertEquals("Missing required properties: dynamicRange",
            missing { builder(DeferrableSurface(), emptyList<Any>(), 0, 1, null).buildOutputConfig() })
    val surface = DeferrableSurface()
    val config = builder(surface, emptyList<Any>(), 2, 1, DynamicRange()).buildOutputConfig()
    assertSame(surface, config.surface)
    assertEquals(listOf(2, 1), listOf(config.mirrorMode, config.surfaceGroupId))
  }

  @Test
  fun audioSpecNeedsBitrateAndSampleRateOnly() {
    // Only the first slot (bitrate) and the fourth (sample rate) are required.
    assertEquals("Missing required properties: bitrate sampleRate", missing { builder(null, 1, 2, null, 3).buildAudioSpec() })
    val spec = builder(Range(1, 2), null, null, Range(8000, 48000), null).buildAudioSpec()
    assertEquals(Range(8000, 48000), spec.sampleRate)
    // A channel count left unset stays null in the spec.
    assertNull(spec.channelCount)
  }

  @Test
  fun audioSettingsNameEveryBadSetting() {
    // Zero is refused like a negative value, and every bad setting is named.
    assertEquals("Required settings missing or non-positive: audioSource captureSampleRate encodeSampleRate channelCount audioFormat",
            assertThrows(IllegalArgumentException::class.java) { builder(-1, 0, 0, 0, -1).buildAudioSettings() }.message)
    val settings: AudioSettings = builder(1, 44100, 48000, 2, 2).buildAudioSettings()
    assertEquals(listOf(1, 44100, 48000, 2, 2), listOf(settings.audioSource, settings.captureSampleRate,
            settings.encodeSampleRate, settings.channelCount, settings.audioFormat))
  }

  @Test
  fun fontRequestPrintsItsCertificatesInBase64() {
    // The fifth slot holds an id made by joining authority, package and query with dashes.
    val request = SharePayloadBuilder("a", "b", "c", listOf(listOf(byteArrayOf(1, 2, 3)), emptyList<ByteArray>()))
    assertEquals("a-b-c", request.fifth)
    // Each certificate list prints in brackets, with each certificate in Base64 followed by a
    // newline. Bytes 1, 2, 3 give "AQID", and an empty list prints "[ ]".
    assertEquals("FontRequest {mProviderAuthority: a, mProviderPackage: b, mQuery: c, mCertificates: [ \"AQID\n\" ] [ ]}mCertificatesArray: 0",
            request.toString())
  }

  @Test
  fun schedulerFactoryReadsItsProvidersAtEachCall() {
    var calls = 0
    // Counts how often the factory asks for a registry.
    val registries = Provider<BackendRegistry> { calls++; object : BackendRegistry {} }
    val factory = SharePayloadBuilder(Provider { Executor { it.run() } }, registries,
            InstanceFactory.create(object : WorkScheduler {}) as InstanceFactory<*>, Provider { object : EventStore {} },
            Provider { object : SynchronizationGuard {} })
    val first = factory.get() as DefaultScheduler
    val second = factory.get() as DefaultScheduler
    // Each get() asks every provider again, so two builds give two registries and two schedulers.
    // The instance factory returns the same work scheduler both times.
    assertEquals(2, calls)
    assertNotSame(first, second)
    assertNotSame(first.backendRegistry, second.backendRegistry)
    assertSame(first.workScheduler, second.workScheduler)
  }
}
