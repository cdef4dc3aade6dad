/*
 * Stores the caller's array itself, so later changes to it show through.
 */
package http

class RequestBody(@JvmField val bytes: ByteArray)
