/*
 * Builds the Uri only from the authority and the file's bare name, so the directory is dropped and
 * same-named files give the same Uri.
 */
package content

import android.content.Context
import android.net.Uri
import java.io.File

object FileUriProvider {

  /** The content Uri of a file in the share folder. For example, "a.png" under "p.fileprovider" gives content://p.fileprovider/a.png. */
  @JvmStatic
  fun getUriForFile(context: Context, authority: String, file: File): Uri =
          Uri.Builder().scheme("content").authority(authority).appendPath(file.name).build()
}
