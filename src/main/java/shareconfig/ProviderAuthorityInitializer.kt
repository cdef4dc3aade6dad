/*
 * Calls builder.getContext() on every invoke(), so nothing is cached and the builder must have a
 * context then.
 */
package shareconfig

import app.share.SharePayloadBuilder

/** The file provider authority of the builder's app. For example, package "com.example" gives "com.example.fileprovider". */
class ProviderAuthorityInitializer(@JvmField val kind: Int, @JvmField val builder: SharePayloadBuilder) : () -> String {

  override fun invoke(): String = builder.getContext().packageName + ".fileprovider"
}
