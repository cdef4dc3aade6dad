package dev.fluttercommunity.plus.share

import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

/** The share manager: [a] is the callback waiting for a share's result, and [b] is set once it is answered. */
class a_2 {

  @JvmField
  var a: MethodChannel.Result? = null

  @JvmField
  val b = AtomicBoolean(false)
}
