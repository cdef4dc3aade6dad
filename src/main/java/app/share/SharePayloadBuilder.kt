/*
 * Holds several unrelated objects in one class: the constructor that is called sets kind and fills
 * the untyped slots first to fifth, and each instance method casts those slots to the types its
 * own constructor stored there. Calling a method on an instance built by a different constructor
 * fails at the cast or at a null slot. For network time, constructor(kind) creates the SntpClient
 * and result holder, fetchNtpTime calls requestTime many times and stores a median sample, and
 * now() reads it back. For sharing, the Context constructor prepares lazy values, shareFiles or
 * shareText builds a chooser intent, and startActivity launches it through an Activity or the
 * plain Context.
 */
package app.share

import aead.AesCtrHmacParameters
import aead.ParameterConstant

import audiosettings.AudioSettings
import audiospec.AudioSpec

import backends.BackendRegistry
import bitmap.BitmapOperation

import camera.ConsumerAdapter
import camera.DynamicRange
import camera.ProcessorFactory
import camera.SurfaceCallback
import camera.SurfaceEdgeOutput
import camera.SurfaceOutputConfig
import camera.SurfaceOutputSettings
import camera.SurfaceRequestHolder

import cameraimpl.CaptureCallback
import cameraimpl.CaptureKeys
import cameraimpl.CaptureOptions
import cameraimpl.DeferrableSurface
import cameraimpl.HttpClientConfig
import cameraimpl.ImageCaptureConfig
import cameraimpl.ImageReaderProxy
import cameraimpl.OptionsBuilder
import cameraimpl.OutputConfig
import cameraimpl.ProcessingNode

import com.google.common.util.concurrent.Futures
import com.google.crypto.tink.internal.MonitoringAnnotations
import com.google.crypto.tink.internal.ProtoKeySerialization
import com.google.crypto.tink.proto.KeyStatusType
import com.google.crypto.tink.proto.Keyset
import com.google.crypto.tink.proto.OutputPrefixType

import content.FileUriProvider

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.media.ImageReader
import android.net.Uri
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import android.util.Range
import android.util.Size

import dagger.internal.Factory
import dagger.internal.InstanceFactory

import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import dev.fluttercommunity.plus.share.ShareResultManager

import dualprocessing.DualOutConfig
import dualprocessing.DualSurfaceProcessor

import encoding.EncodingOperation

import errors.FileCopyException
import errors.OperationFailedException

import http.HeaderRegistry
import http.HttpRequest
import http.HttpUrl
import http.RequestBody

import ntpcache.NtpResultHolder
import ntpevents.NoOpEventListener

import operations.ConversionOperation

import persistence.EventStore

import postprocess.PostProcessOperation

import preconditions.Preconditions

import primitives.ParsedKey
import primitives.PrefixKey
import primitives.PrimitiveEntry

import processing.Edge
import processing.SurfaceEdge
import processing.SurfaceOutputCreator

import scheduler.DefaultScheduler

import serialization.KeyParserRegistry

import shareconfig.ImmutabilityFlagInitializer
import shareconfig.ProviderAuthorityInitializer

import sntp.SntpClient

import synchronization.SynchronizationGuard

import targets.ExecutorConfig
import targets.TargetConfig

import truetime.OffsetComparator
import truetime.TrueTimeExceptionHandler

import unpack.CaptureOptionUnpacker

import util.CaptureCallbacks
import util.HttpMethodUtils
import util.MainExecutors
import util.ThreadChecks

import workscheduling.WorkScheduler

import yuv.YuvOperation

import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet6Address
import java.net.InetAddress
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.util.Arrays
import java.util.Collections
import java.util.Date
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import javax.inject.Provider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Holds the state of several unrelated builders and helpers; [kind] selects which one
 * an instance is, and the meaning of the slots [first] to [fifth] depends on it.
 */
class SharePayloadBuilder : Factory<Any> {

  companion object {

    @JvmField
    var sharedFlags: Int = 0

    /**
     * Request code passed to startActivityForResult when an Activity is attached, so the chooser's
     * result comes back under this code.
     */
    private const val shareRequestCode = 22643

    /**
     * Resolves only the first configured host and keeps its IPv4 addresses. It takes five samples
     * per address and keeps the one with the shortest round trip per address. It then sorts up to
     * five per-address results with OffsetComparator, picks the middle one, stores it in the
     * NtpResultHolder in slot fourth and returns it. Any exception from the final retry leaves the
     * whole call.
     */
    @JvmStatic
    @Throws(IOException::class)
    suspend fun fetchNtpTime(
            trueTime: SharePayloadBuilder,
            params: HttpClientConfig
    ): Serializable {
      // A null hosts list throws here, and an empty list makes first() throw.
      val ntpHost = params.hosts!!.first()
      val addresses = InetAddress.getAllByName(ntpHost).toList()
      // If the host resolves only to IPv6 addresses, results is empty and indexing sorted below
      // throws.
      val ipv4Addresses = addresses.filter { it !is Inet6Address }
      val results = ipv4Addresses.map { address ->
        val samples = (1..5).map {
          // Up to 49 failed attempts are tolerated; the 50th one may throw.
          var attempt = 0
          while (attempt < 49) {
            try {
              return@map trueTime.requestTime(params, address)
            } catch (e: Exception) {
              attempt++
            }
          }
          // This final attempt runs outside the try, so its exception propagates out of map and
          // ends fetchNtpTime without trying the other samples or addresses.
          trueTime.requestTime(params, address)
        }
        // Keep the sample with the shortest round trip delay.
        samples.filterNotNull().minByOrNull { it[3] - it[0] - (it[2] - it[1]) }
                ?: throw IllegalStateException("Could not find any results from requestingTime")
      }
      // Only the first five addresses' results are ranked, and OffsetComparator orders them for
      // the median pick.
      val sorted = results.take(5).sortedWith(OffsetComparator(0, trueTime))
      // Picks the middle element: index 1 of 3 results, or index 2 of 4 (the upper middle when the
      // count is even).
      val ntpResult = sorted[sorted.size / 2]
      (trueTime.fourth as NtpResultHolder).ntpResult.set(ntpResult)
      return ntpResult
    }

    /**
     * Returns the text before the first slash, or "*" for null or slash-free input. For example,
     * "image/png" gives "image" and "text" gives "*". shareFiles uses it to compare MIME type
     * categories.
     */
    @JvmStatic
    fun hostOf(s: String?): String {
      return if (s == null || !s.contains("/")) "*" else s.substring(0, s.indexOf("/"))
    }
  }

  /**
   * Set once per constructor: 0 capture pipeline, 9 dual-surface linker, 10 share launcher, 12
   * primitive set, 15 request builder, 16 scheduler factory, 17 font request, and other values
   * from constructor(kind) give the time client. Only toString reads it.
   */
  @JvmField
  val kind: Int

  @JvmField
  var first: Any? = null

  @JvmField
  var second: Any? = null

  @JvmField
  var third: Any? = null

  @JvmField
  var fourth: Any? = null

  @JvmField
  var fifth: Any? = null

  /**
   * Sets only kind and leaves all five slots null. The build methods therefore report, or fail on,
   * whichever slots the caller has not assigned yet.
   */
  constructor(kind: Int, flag: Boolean) {
    this.kind = kind
  }

  /**
   * Validates the key, parses it through the global registry, and derives its output prefix. It
   * then appends a PrimitiveEntry to the list stored under that prefix in the map in second, and
   * to the flat list in third. A primary entry also goes into fourth. The method refuses to run
   * once second is null.
   */
  @Throws(GeneralSecurityException::class)
  fun addPrimitive(fullPrimitive: Any?, primitive: Any?, key: Keyset.Key, isPrimary: Boolean) {
    if (second == null) {
      throw IllegalStateException("addPrimitive cannot be called after build")
    }
    if (fullPrimitive == null && primitive == null) {
      throw GeneralSecurityException("at least one of the `fullPrimitive` or `primitive` must be set")
    }
    if (key.getStatus() != KeyStatusType.ENABLED) {
      throw GeneralSecurityException("only ENABLED key is allowed")
    }
    val keyId: Int? = key.getKeyId()
    // RAW keys carry no id requirement, so the parsed key is not tied to the key id.
    val idRequirement = if (key.getOutputPrefixType() == OutputPrefixType.RAW) null else keyId
    val parsedKey = KeyParserRegistry.globalInstance.parseKey(
            ProtoKeySerialization.create(
                    key.getKeyData().getTypeUrl(),
                    key.getKeyData().getValue(),
                    key.getKeyData().getKeyMaterialType(),
                    key.getOutputPrefixType(),
                    idRequirement))
    // The prefix is 5 bytes: one marker byte followed by the key id, big-endian by ByteBuffer
    // default. For example, a TINK key with id 0x01020304 gives 01 01 02 03 04, and a LEGACY key
    // with the same id gives 00 01 02 03 04.
    val outputPrefix: ByteArray = when (key.getOutputPrefixType()) {
      OutputPrefixType.LEGACY, OutputPrefixType.CRUNCHY ->
        ByteBuffer.allocate(5).put(0.toByte()).putInt(key.getKeyId()).array()
      OutputPrefixType.TINK ->
        ByteBuffer.allocate(5).put(1.toByte()).putInt(key.getKeyId()).array()
      OutputPrefixType.RAW -> ParsedKey.EMPTY_PREFIX
      else -> throw GeneralSecurityException("unknown output prefix type")
    }
    val status = key.getStatus()
    val outputPrefixType = key.getOutputPrefixType()
    val entryKeyId = key.getKeyId()
    val typeUrl = key.getKeyData().getTypeUrl()
    val entry = PrimitiveEntry(fullPrimitive, primitive, outputPrefix, status, outputPrefixType, entryKeyId, typeUrl, parsedKey)
    @Suppress("UNCHECKED_CAST")
    val primitives = second as ConcurrentHashMap<PrefixKey, List<PrimitiveEntry>>
    @Suppress("UNCHECKED_CAST")
    val entries = third as ArrayList<PrimitiveEntry>
    val list = ArrayList<PrimitiveEntry>()
    list.add(entry)
    val identifier = entry.identifier
    // The identifier bytes are copied into the key, so later writes to the entry's array cannot
    // change a key already in the map.
    val prefixKey = PrefixKey(if (identifier != null) Arrays.copyOf(identifier, identifier.size) else null)
    // The first put stores a singleton list. If a list already sat under the key, it is replaced
    // by a new list with the old entries followed by this one. Stored lists are unmodifiable and
    // always replaced whole, never edited in place.
    val existing = primitives.put(prefixKey, Collections.unmodifiableList(list))
    if (existing != null) {
      val merged = ArrayList<PrimitiveEntry>()
      merged.addAll(existing)
      merged.add(entry)
      primitives.put(prefixKey, Collections.unmodifiableList(merged))
    }
    // The flat list keeps every entry in call order, including entries that share a prefix.
    entries.add(entry)
    // A second primary throws only after the entry has already been added to the map and the flat
    // list.
    if (isPrimary) {
      if (fourth != null) {
        throw IllegalStateException("you cannot set two primary primitives")
      }
      fourth = entry
    }
  }

  /**
   * Collects the name of every null slot before failing, so one message lists them all. For
   * example, a null surface and mirrorMode give "Missing required properties: surface mirrorMode".
   */
  fun buildOutputConfig(): OutputConfig {
    var missing = if (first as DeferrableSurface? == null) " surface" else ""
    if (second as List<*>? == null) {
      missing = missing + " sharedSurfaces"
    }
    if (third as Int? == null) {
      missing = missing + " mirrorMode"
    }
    if (fourth as Int? == null) {
      missing = missing + " surfaceGroupId"
    }
    if (fifth as DynamicRange? == null) {
      missing = missing + " dynamicRange"
    }
    if (missing.isNotEmpty()) {
      throw IllegalStateException("Missing required properties:" + missing)
    }
    @Suppress("UNCHECKED_CAST")
    return OutputConfig(first as DeferrableSurface, second as List<DeferrableSurface>, third as Int, fourth as Int, fifth as DynamicRange)
  }

  /**
   * Only bitrate (first) and sampleRate (fourth) are required. The three Int slots may stay null
   * and are passed through as null.
   */
  @Suppress("UNCHECKED_CAST")
  fun buildAudioSpec(): AudioSpec {
    var missing = if (first as Range<*>? == null) " bitrate" else ""
    if (fourth as Range<*>? == null) {
      missing = missing + " sampleRate"
    }
    if (missing.isNotEmpty()) {
      throw IllegalStateException("Missing required properties:" + missing)
    }
    return AudioSpec(first as Range<Int>, second as Int?, third as Int?, fourth as Range<Int>, fifth as Int?)
  }

  /**
   * Checks the five slots in order and throws at the first unset one. It then caps the tag size by
   * hash: 20, 28, 32, 48 or 64 bytes for SHA1, SHA224, SHA256, SHA384 and SHA512. For example,
   * SHA256 with tag 33 throws while 32 passes. Note that the variant (fifth) goes to the
   * constructor before the hash type (fourth).
   */
  @Throws(GeneralSecurityException::class)
  fun buildAesCtrHmacParameters(): AesCtrHmacParameters {
    if (first as Int? == null) {
      throw GeneralSecurityException("AES key size is not set")
    }
    if (second as Int? == null) {
      throw GeneralSecurityException("HMAC key size is not set")
    }
    val tagSize = third as Int? ?: throw GeneralSecurityException("tag size is not set")
    if (fourth as ParameterConstant? == null) {
      throw GeneralSecurityException("hash type is not set")
    }
    if (fifth as ParameterConstant? == null) {
      throw GeneralSecurityException("variant is not set")
    }
    val hashType = fourth as ParameterConstant
    if (hashType === ParameterConstant.SHA1) {
      if (tagSize > 20) {
        throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", tagSize))
      }
    } else if (hashType === ParameterConstant.SHA224) {
      if (tagSize > 28) {
        throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", tagSize))
      }
    } else if (hashType === ParameterConstant.SHA256) {
      if (tagSize > 32) {
        throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", tagSize))
      }
    } else if (hashType === ParameterConstant.SHA384) {
      if (tagSize > 48) {
        throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", tagSize))
      }
    } else {
      // Any hash constant other than the five listed is rejected before the SHA512 bound is
      // checked.
      if (hashType !== ParameterConstant.SHA512) {
        throw GeneralSecurityException("unknown hash type; must be SHA1, SHA224, SHA256, SHA384 or SHA512")
      }
      if (tagSize > 64) {
        throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", tagSize))
      }
    }
    return AesCtrHmacParameters(first as Int, second as Int, third as Int, fifth as ParameterConstant, fourth as ParameterConstant)
  }

  /**
   * The slots are cast as non-null, so a null slot throws at the cast before any validation.
   * Source and format use -1 as the unset marker, while the rates and channel count must be
   * positive. For example, channelCount 0 with audioFormat -1 gives "...: channelCount
   * audioFormat". The settings object is built first and discarded on failure.
   */
  fun buildAudioSettings(): AudioSettings {
    var missing = ""
    val audioSource = first as Int
    val captureSampleRate = second as Int
    val encodeSampleRate = third as Int
    val channelCount = fourth as Int
    val audioFormat = fifth as Int
    val settings = AudioSettings(audioSource, captureSampleRate, encodeSampleRate, channelCount, audioFormat)
    if (audioSource == -1) {
      missing = " audioSource"
    }
    if (captureSampleRate <= 0) {
      missing = missing + " captureSampleRate"
    }
    if (encodeSampleRate <= 0) {
      missing = missing + " encodeSampleRate"
    }
    if (channelCount <= 0) {
      missing = missing + " channelCount"
    }
    if (audioFormat == -1) {
      missing = missing + " audioFormat"
    }
    if (missing.isNotEmpty()) {
      throw IllegalArgumentException("Required settings missing or non-positive:" + missing)
    }
    return settings
  }

  /**
   * Requires a url; method, headers, body and tags come from the slots set by the constructor,
   * method() and header().
   */
  fun buildRequest(): HttpRequest {
    val url = first as HttpUrl? ?: throw IllegalStateException("url == null")
    val method = second as String
    val headers = (third as HttpClientConfig).build()
    val body = fourth as RequestBody?
    @Suppress("UNCHECKED_CAST")
    val tags = fifth as LinkedHashMap<Class<*>, Any>
    // Tags are copied into an unmodifiable map, so later changes to the builder's tag map do not
    // reach the built request. No tags gives an empty map.
    val immutableTags: Map<Class<*>, Any> =
            if (tags.isEmpty()) emptyMap() else Collections.unmodifiableMap(LinkedHashMap(tags))
    return HttpRequest(url, method, headers, body, immutableTags)
  }

  /**
   * Asks every provider on each call, so each get() builds a new DefaultScheduler from whatever
   * the providers return at that moment.
   */
  override fun get(): Any {
    val executor = (first as Provider<*>).get() as Executor
    val backendRegistry = (second as Provider<*>).get() as BackendRegistry
    val workScheduler = (third as InstanceFactory<*>).get() as WorkScheduler
    val eventStore = (fourth as Provider<*>).get() as EventStore
    val guard = (fifth as Provider<*>).get() as SynchronizationGuard
    return DefaultScheduler(executor, backendRegistry, workScheduler, eventStore, guard)
  }

  /**
   * Must run on the main thread. It closes each capture surface and, once that surface's
   * termination future completes, runs a QualitySourceSynchronizer on the main executor with the
   * matching holder. The extra surface gets no holder, and the secondary surface is handled only
   * when there is more than one output format. nonCancellationPropagating keeps a cancelled
   * listener future from cancelling the termination future itself.
   */
  fun bindSurfaces() {
    ThreadChecks.checkMainThread()
    val captureNode = third as CaptureNode
    val input = captureNode.inputSpec as CaptureInputSpec
    val primaryHolder = captureNode.primaryHolder as SurfaceRequestHolder
    val secondaryHolder = captureNode.secondaryHolder

    // The kind-0 constructor always sets surface, so this only fails on an instance built another
    // way.
    val surface = input.surface!!
    surface.close()
    Futures.nonCancellationPropagating(surface.terminationFuture)
            .addListener(QualitySourceSynchronizer(primaryHolder, 0), MainExecutors.mainThreadExecutor())
    val extraSurface = input.extraSurface
    if (extraSurface != null) {
      extraSurface.close()
      Futures.nonCancellationPropagating(extraSurface.terminationFuture)
              .addListener(QualitySourceSynchronizer(null, 1), MainExecutors.mainThreadExecutor())
    }
    if (input.outputFormats.size > 1) {
      val secondarySurface = input.secondarySurface
      if (secondarySurface != null) {
        secondarySurface.close()
        Futures.nonCancellationPropagating(secondarySurface.terminationFuture)
                .addListener(QualitySourceSynchronizer(secondaryHolder, 2), MainExecutors.mainThreadExecutor())
      }
    }
  }

  /**
   * Builds output settings for one dual-processing output. Each settings object uses its input's
   * resolution and the entry's crop, rotation and mirroring. It then links the output edge once:
   * when the edge's surface future completes, SurfaceOutputCreator turns it into an output, and
   * CallbackAdapter receives the result, all on the main executor.
   */
  fun linkOutputEdge(
          primaryCamera: ProcessingNode?,
          secondaryCamera: ProcessingNode?,
          primaryInput: SurfaceEdge,
          secondaryInput: SurfaceEdge,
          entry: Map.Entry<*, *>
  ) {
    val outputEdge = entry.value as SurfaceEdge
    Log.d("DualSurfaceProcessorNode", "     -> outputEdge = $outputEdge")
    val primaryResolution = primaryInput.streamSpec.resolution
    // The output format is taken only from the primary config and used for both settings.
    val primaryConfig = (entry.key as DualOutConfig).primary
    // The camera is passed only when that input carries a camera transform; otherwise the settings
    // get null.
    val primaryCameraOrNull = if (primaryInput.hasCameraTransform) primaryCamera else null
    val primarySettings = SurfaceOutputSettings(primaryResolution, primaryConfig.cropRect, primaryCameraOrNull,
            primaryConfig.rotationDegrees, primaryConfig.mirroring)
    val secondaryResolution = secondaryInput.streamSpec.resolution
    val secondaryConfig = (entry.key as DualOutConfig).secondary
    val secondaryCameraOrNull = if (secondaryInput.hasCameraTransform) secondaryCamera else null
    val secondarySettings = SurfaceOutputSettings(secondaryResolution, secondaryConfig.cropRect, secondaryCameraOrNull,
            secondaryConfig.rotationDegrees, secondaryConfig.mirroring)
    ThreadChecks.checkMainThread()
    outputEdge.checkNotClosed()
    // The flag is checked and then set, so a second link attempt for the same edge fails this
    // state check.
    Preconditions.checkState("Consumer can only be linked once.", !outputEdge.consumerLinked)
    outputEdge.consumerLinked = true
    val settableSurface = outputEdge.settableSurface
    Futures.addCallback(
            Futures.transformAsync(
                    settableSurface.surfaceFuture(),
                    SurfaceOutputCreator(outputEdge, settableSurface, primaryConfig.format, primarySettings, secondarySettings),
                    MainExecutors.mainThreadExecutor()),
            CallbackAdapter(this, outputEdge, 17, false),
            MainExecutors.mainThreadExecutor())
  }

  /**
   * Prefers the Activity in second and falls back to the Context in first. The share constructor
   * leaves second null, so the plain Context is used until an Activity is assigned.
   */
  fun getContext(): Context {
    val activity = second as Activity?
    return if (activity != null) activity else first as Context
  }

  /**
   * A fixed subfolder of the cache directory, which shareFiles empties at the start of each call.
   */
  fun getShareCacheFolder(): File {
    return File(getContext().cacheDir, "share_plus")
  }

  fun hasTrueTime(): Boolean {
    return (fourth as NtpResultHolder).ntpResult.get() != null
  }

  /**
   * Validates name and value, then removes every existing value for the name, so the header ends
   * up with exactly one value.
   */
  fun header(name: String, value: String) {
    val headers = third as HttpClientConfig
    HeaderRegistry.checkName(name)
    HeaderRegistry.checkValue(value, name)
    headers.removeAll(name)
    headers.add(name, value)
  }

  /**
   * Empty methods are rejected. POST, PUT, PATCH, PROPPATCH and REPORT need a body, and any body
   * must be permitted by HttpMethodUtils. For example, ("GET", null) is accepted and ("POST",
   * null) throws. Method and body are stored together in second and fourth.
   */
  fun method(method: String, body: RequestBody?) {
    if (method.length <= 0) {
      throw IllegalArgumentException("method.isEmpty() == true")
    }
    if (body == null) {
      if (method == "POST" || method == "PUT" || method == "PATCH" || method == "PROPPATCH"
              || method == "REPORT") {
        throw IllegalArgumentException("method $method must have a request body.")
      }
    } else if (!HttpMethodUtils.permitsRequestBody(method)) {
      throw IllegalArgumentException("method $method must not have a request body.")
    }
    second = method
    fourth = body
  }

  /**
   * Adds the time elapsed on the monotonic clock since the stored response to the corrected server
   * time at that response. For example, ntpTime 1_000_000, responseTicks 50_000 and
   * elapsedRealtime 62_000 give 1_012_000 ms. Changes to the device wall clock after the fetch
   * therefore do not affect the result.
   */
  fun now(): Date {
    if (!hasTrueTime()) {
      throw IllegalStateException("TrueTime was not initialized successfully yet")
    }
    val ntpResult = (fourth as NtpResultHolder).ntpResult.get()!!
    val clockOffset = SntpClient.clockOffset(ntpResult)
    val ntpTime = ntpResult[3] + clockOffset
    val responseTicks = ntpResult[7]
    val elapsedRealtime = SystemClock.elapsedRealtime()
    return Date(elapsedRealtime - responseTicks + ntpTime)
  }

  /**
   * The broadcast PendingIntent is passed as the chooser's IntentSender, so SharePlusPendingIntent
   * is notified of the chosen target. The flags from slot fifth are combined with
   * FLAG_UPDATE_CURRENT, so an existing pending intent with request code 0 gets its extras
   * replaced.
   */
  fun shareText(text: String, subject: String?) {
    val shareIntent = Intent()
    shareIntent.action = "android.intent.action.SEND"
    shareIntent.type = "text/plain"
    shareIntent.putExtra("android.intent.extra.TEXT", text)
    if (subject != null) {
      shareIntent.putExtra("android.intent.extra.SUBJECT", subject)
    }
    val context = first as Context
    val chooserIntent = Intent.createChooser(shareIntent, null,
            PendingIntent.getBroadcast(context, 0, Intent(context, SharePlusPendingIntent::class.java),
                    ((fifth as Lazy<*>).value as Int) or PendingIntent.FLAG_UPDATE_CURRENT).intentSender)
    startActivity(chooserIntent)
  }

  /**
   * Empties the share cache folder and copies each source file into it. Each copy is exposed as a
   * content URI using the authority from slot fourth. It then sends either a single or a
   * multiple-stream chooser, or shares text alone when there are no files.
   */
  @Throws(IOException::class)
  fun shareFiles(paths: List<String>, mimeTypes: List<String>?, text: String?, subject: String?) {
    val cacheFolder = getShareCacheFolder()
    val oldFiles = cacheFolder.listFiles()
    // Only direct children are deleted. A non-empty subdirectory survives, and then the folder
    // itself is not removed either.
    if (cacheFolder.exists() && oldFiles != null && oldFiles.size != 0) {
      for (oldFile in oldFiles) {
        oldFile.delete()
      }
      cacheFolder.delete()
    }
    val fileUris = ArrayList<Uri>(paths.size)
    for (path in paths) {
      val file = File(path)
      var isInShareFolder = false
      // If a canonical path cannot be resolved, the file is treated as lying outside the share
      // folder.
      try {
        val filePath = file.canonicalPath
        val shareFolderPath = getShareCacheFolder().canonicalPath
        isInShareFolder = filePath.startsWith(shareFolderPath)
      } catch (e: IOException) {
      }
      // A source inside the share folder would be its own copy target, so it is rejected.
      if (isInShareFolder) {
        throw IOException("Shared file can not be located in '" + getShareCacheFolder().canonicalPath + "'")
      }
      val folder = getShareCacheFolder()
      if (!folder.exists()) {
        folder.mkdirs()
      }
      // Only the file name is kept. Two sources with the same name end up in one copy: the later
      // one deletes and replaces the earlier, and both URIs point to it.
      val newFile = File(folder, file.name)
      if (!file.exists()) {
        throw FileCopyException(file, null, "The source file doesn't exist.")
      }
      if (newFile.exists() && !newFile.delete()) {
        throw FileCopyException(file, newFile, "Tried to overwrite the destination, but failed to delete it.")
      }
      // A directory source only gets an empty directory created at the target; its contents are
      // not copied.
      if (!file.isDirectory) {
        newFile.parentFile?.mkdirs()
        FileInputStream(file).use { input ->
          FileOutputStream(newFile).use { output ->
            val buffer = ByteArray(8192)
            // Copies in 8 KiB chunks until read returns -1 at end of stream.
            var read = input.read(buffer)
            while (read >= 0) {
              output.write(buffer, 0, read)
              read = input.read(buffer)
            }
          }
        }
      } else if (!newFile.mkdirs()) {
        throw OperationFailedException(file, newFile, "Failed to create target directory.")
      }
      fileUris.add(FileUriProvider.getUriForFile(getContext(), (fourth as Lazy<*>).value as String, newFile))
    }
    val shareIntent = Intent()
    // Falls back to text only when no files were given and the text is not blank. With no files
    // and blank or null text, the code goes on to build SEND_MULTIPLE with an empty list.
    if (fileUris.isEmpty() && text != null && !text.isBlank()) {
      shareText(text, subject)
      return
    }
    var mimeType = "*/*"
    if (fileUris.size == 1) {
      val singleMimeType = if (!(mimeTypes == null || mimeTypes.isEmpty())) mimeTypes.first() else mimeType
      shareIntent.action = "android.intent.action.SEND"
      shareIntent.type = singleMimeType
      shareIntent.putExtra("android.intent.extra.STREAM", fileUris.first())
    } else {
      shareIntent.action = "android.intent.action.SEND_MULTIPLE"
      // Falls back to "*/*" when the types do not share a category.
      run reduce@{
        if (mimeTypes != null && !mimeTypes.isEmpty()) {
          if (mimeTypes.size == 1) {
            mimeType = mimeTypes.first()
          } else {
            var commonType = mimeTypes.first()
            for (index in 1..mimeTypes.lastIndex) {
              if (commonType != mimeTypes[index]) {
                if (hostOf(commonType) != hostOf(mimeTypes[index])) {
                  return@reduce
                }
                commonType = hostOf(mimeTypes[index]) + "/*"
              }
            }
            mimeType = commonType
          }
        }
      }
      shareIntent.type = mimeType
      shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", fileUris)
    }
    // Text and subject are attached to file shares as well, not only to text shares.
    if (text != null) {
      shareIntent.putExtra("android.intent.extra.TEXT", text)
    }
    if (subject != null) {
      shareIntent.putExtra("android.intent.extra.SUBJECT", subject)
    }
    // The receiver may read the shared content URIs.
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    val context = first as Context
    val chooserIntent = Intent.createChooser(shareIntent, null,
            PendingIntent.getBroadcast(context, 0, Intent(context, SharePlusPendingIntent::class.java),
                    ((fifth as Lazy<*>).value as Int) or PendingIntent.FLAG_UPDATE_CURRENT).intentSender)
    // Every package that resolves the chooser intent gets read and write access to each file URI.
    val resolveInfos = getContext().packageManager.queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY)
    for (info in resolveInfos) {
      val packageName = info.activityInfo.packageName
      for (uri in fileUris) {
        getContext().grantUriPermission(packageName, uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
      }
    }
    startActivity(chooserIntent)
  }

  /**
   * Calls are serialized on the shared SntpClient. Each call sends one 48-byte request to port 123
   * and reads the reply into the same buffer. It fills eight result slots and rejects replies with
   * a large root delay or dispersion, a bad mode or stratum, an unsynchronized leap indicator, a
   * long round trip, or a stale originate time.
   */
  @Throws(IOException::class)
  fun requestTime(params: HttpClientConfig, address: InetAddress): LongArray {
    val sntpClient = third as SntpClient
    return synchronized(sntpClient) {
      val socket = DatagramSocket()
      val ntpResult: LongArray
      try {
        // receive blocks for at most 30 s and then throws a SocketTimeoutException, which
        // fetchNtpTime counts as a failed attempt.
        socket.soTimeout = 30000
        val buffer = ByteArray(48)
        val request = DatagramPacket(buffer, 48, address, 123)
        buffer[0] = 27
        val requestTime = System.currentTimeMillis()
        val requestTicks = SystemClock.elapsedRealtime()
        SntpClient.writeTimeStamp(buffer, requestTime)
        socket.send(request)
        // Slots: 0 originate, 1 receive, 2 transmit, 3 response time, 4 root delay,
        // 5 root dispersion, 6 stratum, 7 response ticks.
        ntpResult = LongArray(8)
        // The reply overwrites the request bytes in the shared buffer.
        socket.receive(DatagramPacket(buffer, 48))
        val responseTicks = SystemClock.elapsedRealtime()
        ntpResult[7] = responseTicks
        // Offsets 24, 32 and 40 are the NTP header positions of the originate, receive and
        // transmit timestamps.
        val originateTime = SntpClient.readTimeStamp(24, buffer)
        val receiveTime = SntpClient.readTimeStamp(32, buffer)
        val transmitTime = SntpClient.readTimeStamp(40, buffer)
        // The response time is derived from monotonic ticks, so a wall clock change during the
        // exchange does not skew it. For example, requestTime 1_000_000 with ticks 5_000 then
        // 5_120 gives 1_000_120.
        val responseTime = responseTicks - requestTicks + requestTime
        ntpResult[0] = originateTime
        ntpResult[1] = receiveTime
        ntpResult[2] = transmitTime
        ntpResult[3] = responseTime
        val rootDelay = SntpClient.read32(4, buffer)
        ntpResult[4] = rootDelay
        // Root delay is 16.16 fixed-point seconds, so dividing by 65.536 gives ms. For example,
        // 6553 gives about 99.99 ms and passes, while 6554 gives about 100.006 ms and throws.
        val rootDelayMs = rootDelay / 65.536
        val maxRootValue = 100.0
        if (rootDelayMs > maxRootValue) {
          throw OperationFailedException("Invalid response from NTP server. %s violation. %f [actual] > %f [expected]",
                  "root_delay", rootDelayMs.toFloat(), 100.0f)
        }
        val rootDispersion = SntpClient.read32(8, buffer)
        ntpResult[5] = rootDispersion
        val rootDispersionMs = rootDispersion / 65.536
        if (rootDispersionMs > maxRootValue) {
          throw OperationFailedException("Invalid response from NTP server. %s violation. %f [actual] > %f [expected]",
                  "root_dispersion", rootDispersionMs.toFloat(), 100.0f)
        }
        val leapAndMode = buffer[0]
        // The mode is in the low three bits of the first byte and must be 4 or 5.
        val mode = leapAndMode.toInt() and 7
        if (mode != 4 && mode != 5) {
          throw OperationFailedException("untrusted mode value for TrueTime: " + mode)
        }
        // Masking with 0xff reads the byte unsigned. Values outside 1 to 15 are rejected after
        // being stored.
        val stratum = buffer[1].toInt() and 0xff
        ntpResult[6] = stratum.toLong()
        if (stratum < 1 || stratum > 15) {
          throw OperationFailedException("untrusted stratum value for TrueTime: " + stratum)
        }
        // The top two bits of the first byte are the leap indicator; the value 3 is rejected.
        if ((leapAndMode.toInt() shr 6 and 3) == 3) {
          throw OperationFailedException("unsynchronized server responded for TrueTime", 0)
        }
        // Uses the same round-trip formula as fetchNtpTime. For example, t0=1000, t1=1040,
        // t2=1045, t3=1800 gives 795 ms, which is at least 750 and throws.
        val delay = Math.abs(responseTime - originateTime - (transmitTime - receiveTime)).toDouble()
        if (delay >= 750) {
          throw OperationFailedException("%s too large for comfort %f [actual] >= %f [expected]",
                  "server_response_delay", delay.toFloat(), 750f)
        }
        // The originate timestamp echoed by the server must be within 10 s of the current wall
        // clock.
        val timeElapsedSinceRequest = Math.abs(originateTime - System.currentTimeMillis())
        if (timeElapsedSinceRequest >= 10000L) {
          throw OperationFailedException("Request was sent more than 10 seconds back " + timeElapsedSinceRequest)
        }
      } catch (e: Throwable) {
        socket.close()
        throw e
      }
      socket.close()
      ntpResult
    }
  }

  /**
   * With an Activity, the chooser is started for a result. Without one, the intent needs
   * FLAG_ACTIVITY_NEW_TASK to start from a plain Context, and no result will arrive, so the
   * pending callback is answered at once with the unavailable marker. compareAndSet lets only the
   * first caller answer and clear the callback.
   */
  fun startActivity(intent: Intent) {
    val activity = second as Activity?
    if (activity != null) {
      activity.startActivityForResult(intent, shareRequestCode)
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      val manager = third as ShareResultManager
      if (manager.answered.compareAndSet(false, true)) {
        val callback = manager.callback
        if (callback != null) {
          callback.success("dev.fluttercommunity.plus/share/unavailable")
          manager.callback = null
        }
      }
      (first as Context).startActivity(intent)
    }
  }

  /**
   * Only kind 17 is formatted. Each certificate set prints in brackets as Base64 strings, and
   * Base64.DEFAULT adds a line break after each. Other kinds use the default Object text.
   */
  override fun toString(): String {
    when (kind) {
      17 -> {
        val builder = StringBuilder()
        builder.append("FontRequest {mProviderAuthority: " + (first as String) + ", mProviderPackage: "
                + (second as String) + ", mQuery: " + (third as String) + ", mCertificates:")
        var index = 0
        while (true) {
          val certificates = fourth as List<*>
          if (index >= certificates.size) {
            return builder.append("}mCertificatesArray: 0").toString()
          }
          builder.append(" [")
          val certificateSet = certificates[index] as List<*>
          for (certificateIndex in certificateSet.indices) {
            builder.append(" \"")
            builder.append(Base64.encodeToString(certificateSet[certificateIndex] as ByteArray, Base64.DEFAULT))
            builder.append("\"")
          }
          builder.append(" ]")
          index++
        }
      }
      else -> return super.toString()
    }
  }

  @Throws(EOFException::class)
  fun url(url: String) {
    var httpUrl = url
    if (httpUrl.startsWith("ws:", ignoreCase = true)) {
      httpUrl = "http:" + httpUrl.substring(3)
    } else if (httpUrl.startsWith("wss:", ignoreCase = true)) {
      httpUrl = "https:" + httpUrl.substring(4)
    }
    first = HttpUrl.get(httpUrl)
  }

  /**
   * Sets kind 15 but, unlike constructor(15), leaves every slot null.
   */
  constructor(flag: Boolean) {
    kind = 15
  }

  /**
   * Starts with no Activity, so getContext uses the given Context. The provider authority and the
   * pending intent flags are lazy and only computed on the first share.
   */
  constructor(context: Context, manager: ShareResultManager) {
    kind = 10
    first = context
    second = null
    third = manager
    fourth = lazy(ProviderAuthorityInitializer(0, this))
    fifth = lazy(ImmutabilityFlagInitializer(0))
  }

  /**
   * Kind 15 starts a request builder with GET, empty headers and no tags. Any other kind builds
   * the time client with one default host, an SntpClient, a result holder and an IO coroutine
   * scope. Its SupervisorJob keeps one failed child from cancelling the scope.
   */
  constructor(kind: Int) {
    this.kind = kind
    when (kind) {
      15 -> {
        fifth = LinkedHashMap<Class<*>, Any>()
        second = "GET"
        third = HttpClientConfig()
      }
      else -> {
        val hosts = arrayListOf("time.google.com")
        val params = HttpClientConfig(0)
        params.hosts = hosts
        first = params
        second = NoOpEventListener
        val sntpClient = SntpClient(6)
        third = sntpClient
        fourth = NtpResultHolder(sntpClient, NoOpEventListener)
        fifth = CoroutineScope(SupervisorJob() + Dispatchers.IO + TrueTimeExceptionHandler(this))
      }
    }
  }

  /**
   * Stores the five providers for get(), which resolves them on every call.
   */
  constructor(
          executorProvider: Provider<*>,
          backendRegistryProvider: Provider<*>,
          workSchedulerProvider: InstanceFactory<*>,
          eventStoreProvider: Provider<*>,
          guardProvider: Provider<*>
  ) {
    kind = 16
    first = executorProvider
    second = backendRegistryProvider
    third = workSchedulerProvider
    fourth = eventStoreProvider
    fifth = guardProvider
  }

  /**
   * fifth joins the three strings with hyphens; for example, "a", "b", "c" give "a-b-c".
   */
  constructor(providerAuthority: String, providerPackage: String, query: String, certificates: List<*>) {
    kind = 17
    first = providerAuthority
    second = providerPackage
    third = query
    fourth = certificates
    fifth = "$providerAuthority-$providerPackage-$query"
  }

  /**
   * Keeps the processor in first and the two cameras in second and third.
   */
  constructor(primaryCamera: ProcessingNode, secondaryCamera: ProcessingNode, surfaceProcessor: DualSurfaceProcessor) {
    kind = 9
    second = primaryCamera
    third = secondaryCamera
    first = surfaceProcessor
  }

  /**
   * Must run on the main thread. It unpacks the config's options into second, then creates a
   * capture node and a processing node. It chooses the output formats and opens one or two image
   * readers with 4 buffers each, registering their surfaces and holders on the capture node.
   * Finally it wires the request and error edges to callbacks and installs the processing
   * operations.
   */
  constructor(config: ImageCaptureConfig, size: Size, characteristics: CameraCharacteristics, useNoMetadataReader: Boolean) {
    kind = 0
    ThreadChecks.checkMainThread()
    first = config
    val unpacker = config.retrieveOption(CaptureOptions.OPTION_UNPACKER, null) as CaptureOptionUnpacker?
    if (unpacker == null) {
      val defaultName = config.toString()
      throw IllegalStateException("Implementation is missing option unpacker for "
              + (config.retrieveOption(TargetConfig.TARGET_NAME, defaultName) as String))
    }
    val optionsBuilder = OptionsBuilder()
    unpacker.unpack(config, optionsBuilder)
    second = optionsBuilder.build()
    val captureNode = CaptureNode()
    captureNode.currentRequest = null
    captureNode.noMetadataReader = null
    third = captureNode
    val defaultExecutor = MainExecutors.defaultExecutor()
    val executor = config.retrieveOption(ExecutorConfig.EXECUTOR, defaultExecutor) as Executor
    Objects.requireNonNull(executor)
    val processingNode = CaptureProcessingNode(executor, characteristics)
    fourth = processingNode
    val formats = ArrayList<Int>()
    // Simultaneous capture always uses the two formats RAW_SENSOR and JPEG, and each gets its own reader.
    if ((config.retrieveOption(CaptureKeys.SIMULTANEOUS_FORMATS, 0) as Int) != 0) {
      formats.add(ImageFormat.RAW_SENSOR)
      formats.add(ImageFormat.JPEG)
    } else {
      val bufferFormat = config.retrieveOption(ImageCaptureConfig.BUFFER_FORMAT, null) as Int?
      val format: Int
      // An explicit buffer format wins. Otherwise only output formats JPEG_R and RAW_SENSOR are kept,
      // and anything else falls back to JPEG.
      if (bufferFormat != null) {
        format = bufferFormat
      } else {
        val outputFormat = config.retrieveOption(CaptureKeys.OUTPUT_FORMAT, null) as Int?
        format = if (outputFormat != null && outputFormat == ImageFormat.JPEG_R) ImageFormat.JPEG_R
        else if (outputFormat != null && outputFormat == ImageFormat.RAW_SENSOR) ImageFormat.RAW_SENSOR else ImageFormat.JPEG
      }
      formats.add(format)
    }
    val inputFormat = config.getInputFormat()
    if (config.retrieveOption(ImageCaptureConfig.IMAGE_READER_PROVIDER, null) != null) {
      throw ClassCastException()
    }
    val requestEdge = Edge()
    val errorEdge = Edge()
    val input = CaptureInputSpec(size, inputFormat, formats, useNoMetadataReader, requestEdge, errorEdge)
    fifth = input
    Preconditions.checkState("CaptureNode does not support recreation yet.",
            captureNode.inputSpec == null && captureNode.primaryHolder == null)
    captureNode.inputSpec = input
    // The base callback feeds the capture node; each reader's own callback is combined with it
    // below.
    var callback: CaptureCallback = ProcessorFactory(1, captureNode)
    val hasSecondary = formats.size > 1
    val reader: ImageReaderProxy
    val imageCallback: CaptureNodeCallback
    val secondaryReader: SurfaceEdgeOutput?
    val secondaryCallback: CaptureCallback?
    if (!useNoMetadataReader) {
      val primaryReader: SurfaceEdgeOutput
      // With two formats, the primary reader is JPEG and the secondary is RAW_SENSOR, each paired
      // with a copy of the base callback.
      if (hasSecondary) {
        primaryReader = SurfaceEdgeOutput(size.width, size.height, ImageFormat.JPEG, 4)
        reader = primaryReader
        val primaryCallback = CaptureCallbacks.combine(callback, primaryReader.captureCallback)
        secondaryReader = SurfaceEdgeOutput(size.width, size.height, ImageFormat.RAW_SENSOR, 4)
        secondaryCallback = CaptureCallbacks.combine(callback, secondaryReader.captureCallback)
        callback = primaryCallback
      } else {
        // With one format, the reader uses the config's input format rather than the format chosen
        // above.
        primaryReader = SurfaceEdgeOutput(size.width, size.height, inputFormat, 4)
        reader = primaryReader
        callback = CaptureCallbacks.combine(callback, primaryReader.captureCallback)
        secondaryReader = null
        secondaryCallback = null
      }
      imageCallback = CaptureNodeCallback(captureNode, 0)
    } else {
      // The no-metadata path uses a plain ImageReader with no secondary reader and records it on
      // the capture node.
      val readerWrapper = ImageReader.newInstance(size.width, size.height, inputFormat, 4)
      reader = CallbackAdapter(readerWrapper)
      captureNode.noMetadataReader = reader
      imageCallback = CaptureNodeCallback(captureNode, 1)
      secondaryCallback = null
      secondaryReader = null
    }
    input.captureCallback = callback
    if (hasSecondary && secondaryCallback != null) {
      input.secondaryCaptureCallback = secondaryCallback
    }
    val surface = reader.getSurface()
    Objects.requireNonNull(surface)
    Preconditions.checkState("The surface is already set.", input.surface == null)
    input.surface = SurfaceOutputConfig(surface, size, inputFormat)
    captureNode.primaryHolder = SurfaceRequestHolder(reader)
    // Image-available events for both readers are delivered on the main thread.
    reader.setOnImageAvailableListener(SurfaceCallback(2, captureNode), MainExecutors.mainThreadExecutor())
    if (hasSecondary && secondaryReader != null) {
      val secondarySurface = secondaryReader.getSurface()
      Preconditions.checkState("The secondary surface is already set.", input.secondarySurface == null)
      input.secondarySurface = SurfaceOutputConfig(secondarySurface, size, inputFormat)
      captureNode.secondaryHolder = SurfaceRequestHolder(secondaryReader)
      secondaryReader.setOnImageAvailableListener(SurfaceCallback(2, captureNode), MainExecutors.mainThreadExecutor())
    }
    // Input requests go to callback 0 or 1 depending on the reader path, and errors to callback 2.
    // The output spec is shared by both nodes, so its edges reach the processing node.
    requestEdge.listener = imageCallback
    errorEdge.listener = CaptureNodeCallback(captureNode, 2)
    val outputRequestEdge = Edge()
    val outputErrorEdge = Edge()
    val outputSpec = CaptureOutputSpec(outputRequestEdge, outputErrorEdge, inputFormat, formats)
    captureNode.outputSpec = outputSpec
    processingNode.outputSpec = outputSpec
    outputRequestEdge.listener = ProcessingNodeCallback(processingNode, 0)
    outputErrorEdge.listener = ProcessingNodeCallback(processingNode, 1)
    processingNode.conversionOperation = ConversionOperation(3)
    val nodeConfig = processingNode.config
    processingNode.consumerAdapter = ConsumerAdapter(nodeConfig, 8)
    processingNode.encodingOperation = EncodingOperation()
    processingNode.secondaryConversionOperation = ConversionOperation(2)
    processingNode.bitmapOperation = BitmapOperation()
    processingNode.auxiliaryOperation = SntpClient(3)
    processingNode.postProcessOperation = PostProcessOperation(2)
    // The YUV operation is added only for YUV_420_888 input or when the processing node asks for
    // YUV processing.
    if (inputFormat == ImageFormat.YUV_420_888 || processingNode.processYuv) {
      processingNode.yuvOperation = YuvOperation(2)
    }
  }

  /**
   * Starts a primitive set with an empty prefix map in second and an empty entry list in third;
   * fourth, the primary slot, starts null.
   */
  constructor(primitiveClass: Class<*>) {
    kind = 12
    second = ConcurrentHashMap<PrefixKey, List<PrimitiveEntry>>()
    third = ArrayList<PrimitiveEntry>()
    first = primitiveClass
    fifth = MonitoringAnnotations.EMPTY
  }
}
