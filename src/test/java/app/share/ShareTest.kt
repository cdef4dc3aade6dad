/*
 * Tests text and file sharing through the builder made with a context and a result manager. Each
 * share starts a chooser that wraps an ACTION_SEND or ACTION_SEND_MULTIPLE intent. Files are
 * copied into a share cache folder, their URIs are granted to every package resolving the chooser,
 * and the files' MIME types are reduced to one common type. The manager's callback records the
 * answers given when no activity is set.
 */
package app.share

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import dev.fluttercommunity.plus.share.ShareResultManager
import errors.FileCopyException
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareTest {

  private val app = RuntimeEnvironment.getApplication()
  private val grants = ArrayList<Pair<String, Uri>>()
  /**
   * Grants are recorded here rather than performed, so the test can compare them with the shared
   * URIs.
   */
  private val context = object : ContextWrapper(app) {
    override fun grantUriPermission(toPackage: String, uri: Uri, modeFlags: Int) {
      grants.add(toPackage to uri)
    }
  }
  private val answers = ArrayList<Any?>()
  /**
   * Results sent to the share callback are collected here in order.
   */
  private val manager = ShareResultManager().apply {
    callback = object : MethodChannel.Result {
      override fun success(result: Any?) {
        answers.add(result)
      }
    }
  }
  private val builder = SharePayloadBuilder(context, manager)

  /**
   * Pops the next activity the app started, checks that it is a chooser, and returns the intent it
   * wraps.
   */
  private fun shared(): Intent {
    val chooser = shadowOf(app).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    @Suppress("DEPRECATION")
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
  }

  /**
   * Each file's content is its own name, so a copy can be matched to its source.
   */
  private fun file(name: String) = File(app.filesDir, name).apply { writeText(name) }

  /**
   * Passing the given MIME types makes the shared intent's type the reduced common type.
   */
  private fun typeOf(vararg files: Pair<String, String>): String? {
    builder.shareFiles(files.map { file(it.first).path }, files.map { it.second }, null, null)
    return shared().type
  }

  @Test
  fun textIsSharedWithAndWithoutSubject() {
    builder.shareText("hello", "greeting")
    val chooser = shadowOf(app).nextStartedActivity
    // The chooser is started from a non-activity context, so it needs FLAG_ACTIVITY_NEW_TASK.
    assertTrue(chooser.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    @Suppress("DEPRECATION")
    val intent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals(listOf(Intent.ACTION_SEND, "text/plain", "hello", "greeting"), listOf(intent.action, intent.type,
            intent.getStringExtra(Intent.EXTRA_TEXT), intent.getStringExtra(Intent.EXTRA_SUBJECT)))
    builder.shareText("again", null)
    assertNull(shared().getStringExtra(Intent.EXTRA_SUBJECT))
    // The two shares leave only one "unavailable" answer on the callback.
    assertEquals(listOf("dev.fluttercommunity.plus/share/unavailable"), answers)
  }

  @Test
  fun withAnActivityTheChooserIsStartedForResult() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // With an activity in the second slot, the chooser is started for a result instead, and no
    // answer is sent yet.
    builder.second = activity
    builder.shareText("hello", null)
    assertEquals(22643, shadowOf(activity).nextStartedActivityForResult.requestCode)
    assertTrue(answers.isEmpty())
  }

  @Test
  fun filesShareUnderTheirCommonType() {
    assertEquals("image/*", typeOf("a.png" to "image/png", "b.jpg" to "image/jpeg"))
    assertEquals("*/*", typeOf("a.png" to "image/png", "c.txt" to "text/plain"))
    assertEquals("image/png", typeOf("a.png" to "image/png"))
    // An empty file list still shares the text.
    builder.shareFiles(emptyList(), null, "only text", null)
    assertEquals("only text", shared().getStringExtra(Intent.EXTRA_TEXT))
  }

  @Test
  fun eachPackageResolvingTheChooserIsGrantedEachFile() {
    val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.receiver" } }
    @Suppress("DEPRECATION")
    shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_CHOOSER), info)
    builder.shareFiles(listOf(file("a.png").path, file("b.jpg").path), null, "files", null)
    val intent = shared()
    @Suppress("DEPRECATION")
    val uris = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
    assertEquals(listOf(Intent.ACTION_SEND_MULTIPLE, "*/*", "files"), listOf(intent.action, intent.type, intent.getStringExtra(Intent.EXTRA_TEXT)))
    // Each package that resolves the chooser gets one grant per shared URI.
    assertEquals(uris.map { "com.receiver" to it }, grants)
    // A URI's last path segment names its copy inside the share cache folder.
    assertEquals("a.png", File(builder.getShareCacheFolder(), uris[0].lastPathSegment!!).readText())
  }

  @Test
  fun missingOrSharedFolderSourceFails() {
    assertThrows(FileCopyException::class.java) { builder.shareFiles(listOf(File(app.filesDir, "none").path), null, null, null) }
    val folder = builder.getShareCacheFolder().apply { mkdirs() }
    val inside = File(folder, "in.txt").apply { writeText("x") }
    // A source file already inside the share cache folder is refused.
    val error = assertThrows(IOException::class.java) { builder.shareFiles(listOf(inside.path), null, null, null) }
    assertTrue(error.message!!.startsWith("Shared file can not be located in"))
  }

  @Test
  fun hostOfIsThePartBeforeTheSlash() {
    // Input with no slash, or null, gives "*".
    assertEquals(listOf("image", "*", "*"), listOf(SharePayloadBuilder.hostOf("image/png"), SharePayloadBuilder.hostOf("png"),
            SharePayloadBuilder.hostOf(null)))
  }
}
