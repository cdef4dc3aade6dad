/*
 * Tests two roles of the builder. Built with a class, it groups primitive entries under the output
 * prefix of each entry's key. It keeps every entry in a list and tracks one primary entry. Built
 * with (0, false), its five slots feed buildAesCtrHmacParameters, which checks that each slot is
 * set and that the tag size fits the hash.
 */
package app.share

import aead.ParameterConstant
import com.google.crypto.tink.proto.KeyData
import com.google.crypto.tink.proto.KeyStatusType
import com.google.crypto.tink.proto.Keyset
import com.google.crypto.tink.proto.OutputPrefixType
import com.google.protobuf.ByteString
import java.security.GeneralSecurityException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import primitives.PrefixKey
import primitives.PrimitiveEntry

class KeyedPrimitivesTest {

  /**
   * Makes a one-byte symmetric key with the given id, prefix type and status. The status defaults
   * to ENABLED, the only one addPrimitive accepts.
   */
  private fun key(id: Int, type: OutputPrefixType, status: KeyStatusType = KeyStatusType.ENABLED): Keyset.Key =
          Keyset.Key.newBuilder()
                  .setKeyData(KeyData.newBuilder().setTypeUrl("type.test/Key").setValue(ByteString.copyFrom(byteArrayOf(9)))
                          .setKeyMaterialType(KeyData.KeyMaterialType.SYMMETRIC))
                  .setStatus(status).setKeyId(id).setOutputPrefixType(type).build()

  /**
   * Reads the second slot as a map from prefix bytes to entries and looks up one prefix. It lists
   * each entry's full primitive, or its plain primitive when the full one is null.
   */
  @Suppress("UNCHECKED_CAST")
  private fun primitivesOf(builder: SharePayloadBuilder, vararg prefix: Int) =
          (builder.second as Map<PrefixKey, List<PrimitiveEntry>>)[PrefixKey(prefix.map { it.toByte() }.toByteArray())]!!
                  .map { it.fullPrimitive ?: it.primitive }

  @Test
  fun entriesStandUnderTheirKeysPrefix() {
    val builder = SharePayloadBuilder(Any::class.java)
    // A TINK key with id 0x01020304 is filed under 1,1,2,3,4: a leading 1 and then the id in
    // big-endian order. The last argument marks it primary.
    builder.addPrimitive("tink", null, key(0x01020304, OutputPrefixType.TINK), true)
    // LEGACY and CRUNCHY keys with the same id share prefix 0,1,2,3,4, and their entries keep
    // insertion order.
    builder.addPrimitive("legacy", null, key(0x01020304, OutputPrefixType.LEGACY), false)
    builder.addPrimitive(null, "crunchy", key(0x01020304, OutputPrefixType.CRUNCHY), false)
    // A RAW key gets an empty prefix, whatever its id.
    builder.addPrimitive("raw", null, key(7, OutputPrefixType.RAW), false)
    assertEquals(listOf("tink"), primitivesOf(builder, 1, 1, 2, 3, 4))
    assertEquals(listOf("legacy", "crunchy"), primitivesOf(builder, 0, 1, 2, 3, 4))
    assertEquals(listOf("raw"), primitivesOf(builder))
    assertEquals(4, (builder.third as List<*>).size)
    assertEquals("tink", (builder.fourth as PrimitiveEntry).fullPrimitive)
  }

  @Test
  fun badKeysAndCallsFail() {
    val builder = SharePayloadBuilder(Any::class.java)
    assertEquals("only ENABLED key is allowed", assertThrows(GeneralSecurityException::class.java) {
      builder.addPrimitive("p", null, key(1, OutputPrefixType.TINK, KeyStatusType.DISABLED), false)
    }.message)
    // An entry needs at least one of the two primitives.
    assertThrows(GeneralSecurityException::class.java) { builder.addPrimitive(null, null, key(1, OutputPrefixType.TINK), false) }
    builder.addPrimitive("first", null, key(1, OutputPrefixType.TINK), true)
    // After this refusal the list holds two entries, so the second key's entry is stored before
    // the primary check throws. The primary stays "first".
    assertThrows(IllegalStateException::class.java) { builder.addPrimitive("second", null, key(2, OutputPrefixType.TINK), true) }
    assertEquals(2, (builder.third as List<*>).size)
    assertEquals("first", (builder.fourth as PrimitiveEntry).fullPrimitive)
    // A null second slot is what marks the builder as built, so later additions are refused.
    builder.second = null
    assertEquals("addPrimitive cannot be called after build", assertThrows(IllegalStateException::class.java) {
      builder.addPrimitive("p", null, key(3, OutputPrefixType.TINK), false)
    }.message)
  }

  /**
   * Fills the slots in the order the parameter builder reads them: AES key size, HMAC key size,
   * tag size, hash type and variant.
   */
  private fun aesCtrHmac(tagSize: Int?, hashType: ParameterConstant?, variant: ParameterConstant? = ParameterConstant("TINK"),
                         aesKeySize: Int? = 16, hmacKeySize: Int? = 32) = SharePayloadBuilder(0, false).apply {
    first = aesKeySize
    second = hmacKeySize
    third = tagSize
    fourth = hashType
    fifth = variant
  }

  @Test
  fun aesCtrHmacParametersKeepTheirSlotsWithTheTagSizeBoundByTheHash() {
    // Each hash caps the tag at its digest length in bytes, for example 32 for SHA256. The limit
    // itself is accepted and limit + 1 is refused.
    val limits = mapOf(ParameterConstant.SHA1 to 20, ParameterConstant.SHA224 to 28, ParameterConstant.SHA256 to 32,
            ParameterConstant.SHA384 to 48, ParameterConstant.SHA512 to 64)
    for ((hashType, limit) in limits) {
      val variant = ParameterConstant("TINK")
      val parameters = aesCtrHmac(limit, hashType, variant).buildAesCtrHmacParameters()
      assertEquals(listOf(16, 32, limit), listOf(parameters.aesKeySize, parameters.hmacKeySize, parameters.tagSize))
      assertSame(variant, parameters.variant)
      assertSame(hashType, parameters.hashType)
      assertThrows(GeneralSecurityException::class.java) { aesCtrHmac(limit + 1, hashType).buildAesCtrHmacParameters() }
    }
    // A hash constant outside the known set is refused even with a small tag.
    assertThrows(GeneralSecurityException::class.java) { aesCtrHmac(16, ParameterConstant("MD5")).buildAesCtrHmacParameters() }
  }

  @Test
  fun eachUnsetAesCtrHmacSlotFailsWithItsOwnMessage() {
    // Each case leaves one slot null, so each message shows the check for that slot alone.
    val unset = listOf(aesCtrHmac(16, ParameterConstant.SHA256, aesKeySize = null), aesCtrHmac(16, ParameterConstant.SHA256, hmacKeySize = null),
            aesCtrHmac(null, ParameterConstant.SHA256), aesCtrHmac(16, null), aesCtrHmac(16, ParameterConstant.SHA256, variant = null))
    assertEquals(listOf("AES key size is not set", "HMAC key size is not set", "tag size is not set", "hash type is not set", "variant is not set"),
            unset.map { assertThrows(GeneralSecurityException::class.java) { it.buildAesCtrHmacParameters() }.message })
  }
}
