/*
 * Keeps the last chosen component in a process-wide static that each broadcast overwrites; a
 * broadcast without the extra leaves the previous value.
 */
package dev.fluttercommunity.plus.share

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

/** Notified by the share chooser of the component that the user picks, whose name it keeps in [result]. */
class SharePlusPendingIntent : BroadcastReceiver() {

  companion object {
    @JvmField
    var result: String? = null
  }

  override fun onReceive(context: Context, intent: Intent) {
    @Suppress("DEPRECATION")
    val chosen = intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)
    if (chosen != null) {
      // Stored in ComponentName's flattened package/class form.
      result = chosen.flattenToString()
    }
  }
}
