package keyset

typealias KeyStatus = com.google.crypto.tink.proto.KeyStatusType
