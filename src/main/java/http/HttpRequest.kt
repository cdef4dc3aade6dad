/*
 * Stores its parts as given; HttpMethodUtils tells which methods permit a body.
 */
package http

class HttpRequest(
        @JvmField val url: HttpUrl,
        @JvmField val method: String,
        @JvmField val headers: List<Pair<String, String>>,
        @JvmField val body: RequestBody?,
        @JvmField val tags: Map<Class<*>, Any>
)
