/*
 * Checks the request builder made with 15: it maps ws URLs to http, keeps one header per
 * case-insensitive name, copies its tag map into the request, and defaults to GET. It also refuses
 * bad input: a missing URL, an unknown scheme, a method without its required body or with a
 * forbidden one, and bad header names or values.
 */
package app.share

import http.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class HttpRequestBuilderTest {

  /**
   * The fifth slot holds the builder's live tag map, keyed by class.
   */
  @Suppress("UNCHECKED_CAST")
  private fun tagsOf(builder: SharePayloadBuilder) = builder.fifth as LinkedHashMap<Class<*>, Any>

  @Test
  fun wsUrlBuildsAnHttpRequestWithItsHeadersAndACopyOfItsTags() {
    val builder = SharePayloadBuilder(15)
    builder.url("ws://example.test/chat")
    builder.header("Accept", "text/plain")
    builder.header("accept", "*/*")
    tagsOf(builder)[String::class.java] = "tag"
    val body = RequestBody(byteArrayOf(1))
    builder.method("POST", body)
    val request = builder.buildRequest()
    // Clearing the builder's tags after the build leaves the request's tags intact, so the request
    // holds its own copy.
    tagsOf(builder).clear()
    assertEquals("http://example.test/chat", request.url.toString())
    assertEquals("POST", request.method)
    assertSame(body, request.body)
    // Setting "accept" after "Accept" replaces the earlier header and keeps the later spelling.
    assertEquals(listOf("accept" to "*/*"), request.headers)
    assertEquals(mapOf(String::class.java to "tag"), request.tags)
    assertEquals("GET", SharePayloadBuilder(15).apply { url("wss://example.test") }.buildRequest().method)
  }

  @Test
  fun badUrlMethodOrHeaderIsRefused() {
    val builder = SharePayloadBuilder(15)
    assertEquals("url == null", assertThrows(IllegalStateException::class.java) { builder.buildRequest() }.message)
    assertThrows(IllegalArgumentException::class.java) { builder.url("ftp://example.test") }
    assertThrows(IllegalArgumentException::class.java) { builder.method("POST", null) }
    // POST needs a body and GET must not have one, even an empty one.
    assertThrows(IllegalArgumentException::class.java) { builder.method("GET", RequestBody(ByteArray(0))) }
    assertThrows(IllegalArgumentException::class.java) { builder.header("X-Id", "a\nb") }
    assertThrows(IllegalArgumentException::class.java) { builder.header("X Id", "a") }
    assertThrows(IllegalArgumentException::class.java) { builder.header("", "a") }
  }
}
