/*
 * Checks everything at parse time, so every HttpUrl has an http or https scheme and a host.
 */
package http

import java.net.URI
import java.net.URISyntaxException

/** An http or https URL. For example, get("http://a.test/x") parses, and get("ftp://a.test") throws. */
class HttpUrl private constructor(@JvmField val uri: URI) {

  companion object {
    @JvmStatic
    fun get(url: String): HttpUrl {
      val uri = try {
        URI(url)
      } catch (e: URISyntaxException) {
        throw IllegalArgumentException("Invalid URL: $url", e)
      }
      val scheme = uri.scheme?.lowercase()
      if ((scheme != "http" && scheme != "https") || uri.host == null) {
        throw IllegalArgumentException("Expected an http or https URL: $url")
      }
      return HttpUrl(uri)
    }
  }

  override fun toString(): String = uri.toString()
}
