/*
 * Headers are kept as a list of pairs rather than a map, so add("A", "1") twice keeps both
 * entries.
 */
package cameraimpl

import java.util.Collections

/**
 * Kind 0 holds the hosts that time sync queries; any other kind builds a request's headers, in the
 * order added. For example, add("A", "1"), add("b", "2"), removeAll("a") builds [(b, 2)].
 */
class HttpClientConfig(@JvmField val kind: Int = 1) {

  @JvmField
  var hosts: List<String>? = null

  private val headers = ArrayList<Pair<String, String>>()

  fun add(name: String, value: String) {
    headers.add(Pair(name, value))
  }

  /** Header names compare without case. */
  fun removeAll(name: String) {
    headers.removeAll { it.first.equals(name, ignoreCase = true) }
  }

  /**
   * Copies before wrapping, so a later add or removeAll leaves an already built list unchanged.
   */
  fun build(): List<Pair<String, String>> = Collections.unmodifiableList(ArrayList(headers))
}
