/*
 * Both start empty: callback is null and answered is false. answered is an AtomicBoolean, so it
 * can be set across threads.
 */
package dev.fluttercommunity.plus.share

import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

/** The share manager: [callback] waits for a share's result, and [answered] is set once it is answered. */
class ShareResultManager {

  @JvmField
  var callback: MethodChannel.Result? = null

  @JvmField
  val answered = AtomicBoolean(false)
}
