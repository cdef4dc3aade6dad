package keyset

typealias KeysetHandleV = com.google.crypto.tink.proto.Keyset.Key
