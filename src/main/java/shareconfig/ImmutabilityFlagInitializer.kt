/*
 * Each invoke() rereads SDK_INT; on API 22 and below it adds no flag bits.
 */
package shareconfig

import android.app.PendingIntent
import android.os.Build

/** PendingIntent.FLAG_IMMUTABLE from API 23 on, where it exists; 0 before. */
class ImmutabilityFlagInitializer(@JvmField val kind: Int) : () -> Int {

  override fun invoke(): Int = if (Build.VERSION.SDK_INT >= 23) PendingIntent.FLAG_IMMUTABLE else 0
}
