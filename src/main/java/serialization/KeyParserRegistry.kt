/*
 * A singleton whose only instance is globalInstance. parseKey delegates to Tink's
 * MutableSerializationRegistry and passes InsecureSecretKeyAccess.get() as the token that lets
 * secret key material be parsed.
 */
package serialization

import com.google.crypto.tink.InsecureSecretKeyAccess
import com.google.crypto.tink.Key
import com.google.crypto.tink.internal.MutableSerializationRegistry
import com.google.crypto.tink.internal.ProtoKeySerialization

/** Parses key serializations with Tink's global registry, falling back to a legacy key for unknown types. */
class KeyParserRegistry private constructor() {

  companion object {
    @JvmField
    val globalInstance = KeyParserRegistry()
  }

  /**
   * Any exception from the registry propagates to the caller.
   */
  fun parseKey(serialization: ProtoKeySerialization): Key =
          MutableSerializationRegistry.globalInstance().parseKeyWithLegacyFallback(serialization, InsecureSecretKeyAccess.get())
}
