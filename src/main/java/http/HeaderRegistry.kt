/*
 * Both checks throw IllegalArgumentException at the first bad char, giving its code in hex and its
 * index.
 */
package http

/**
 * A header name is one or more visible ASCII characters; a value may also hold spaces and tabs.
 * For example, "X-Id" passes as a name, and "a\nb" fails as a value.
 */
object HeaderRegistry {

  @JvmStatic
  fun checkName(name: String) {
    // Names must be non-empty; an empty value passes checkValue because its loop never runs.
    if (name.isEmpty()) {
      throw IllegalArgumentException("name is empty")
    }
    for (index in name.indices) {
      val c = name[index]
      if (c < '\u0021' || c > '\u007e') {
        throw IllegalArgumentException(String.format("Unexpected char %#04x at %d in header name: %s", c.code, index, name))
      }
    }
  }

  @JvmStatic
  fun checkValue(value: String, name: String) {
    for (index in value.indices) {
      val c = value[index]
      // For "a\nb" under X-Id, index 1 fails with "Unexpected char 0x0a at 1 in X-Id value".
      if (c != '\t' && (c < '\u0020' || c > '\u007e')) {
        throw IllegalArgumentException(String.format("Unexpected char %#04x at %d in %s value", c.code, index, name))
      }
    }
  }
}
