package keyset

typealias OutputPrefixType = com.google.crypto.tink.proto.OutputPrefixType
