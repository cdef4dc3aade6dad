package serialization

import com.google.crypto.tink.proto.KeyData.KeyMaterialType
import com.google.crypto.tink.proto.OutputPrefixType
import com.google.protobuf.ByteString

/**
 * The capture node of the capture pipeline, whose slots the capture constructor fills; its [create]
 * makes a key's serialization for the keyed primitives.
 */
class ProtoKeySerialization {

  companion object {
    @JvmStatic
    fun create(
            typeUrl: String,
            value: ByteString,
            keyMaterialType: KeyMaterialType,
            outputPrefixType: OutputPrefixType,
            idRequirement: Int?
    ): com.google.crypto.tink.internal.ProtoKeySerialization =
            com.google.crypto.tink.internal.ProtoKeySerialization.create(typeUrl, value, keyMaterialType, outputPrefixType, idRequirement)
  }

  @JvmField
  var currentRequest: Any? = null

  @JvmField
  var noMetadataReader: Any? = null

  @JvmField
  var inputSpec: Any? = null

  @JvmField
  var primaryHolder: Any? = null

  @JvmField
  var secondaryHolder: Any? = null

  @JvmField
  var outputSpec: Any? = null
}
