package imagereader

import android.media.ImageReader

object ImageReaderFactory {

  @JvmStatic
  fun create(width: Int, height: Int, format: Int, maxImages: Int): ImageReader =
          ImageReader.newInstance(width, height, format, maxImages)
}
