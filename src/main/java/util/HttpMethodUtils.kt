/*
 * Case-sensitive, so "get" counts as permitting a body.
 */
package util

object HttpMethodUtils {

  @JvmStatic
  fun permitsRequestBody(method: String): Boolean = method != "GET" && method != "HEAD"
}
