package gr.jalrafen.imageutils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

object BitmapUtils {

    private const val FAILED = false

    private const val SUCCEEDED = true

    private const val JPEG_SUFFIX: String = ".jpg"

    @JvmStatic
    fun compressImage(imagePath: String, maxAllowedImageSize: Int): Boolean {
        // Only paths ending in ".jpg" are handled; any other path fails without the file being
        // read or changed.
        if (!imagePath.endsWith(JPEG_SUFFIX))
            return FAILED
        val compressionRatio = calculateCompressionRatio(imagePath, maxAllowedImageSize)
        return when (compressionRatio) {
            // 100 means the file already fits the limit, so it is left as it is.
            100 -> SUCCEEDED
            else -> {
                try {
                    compressImageAndWriteToFile(imagePath, compressionRatio)
                    return SUCCEEDED
                } catch (fnfe: FileNotFoundException) {
                    return FAILED
                }
            }
        }
    }

    private fun calculateCompressionRatio(imagePath: String, maxImageSize: Int): Int {
        val originalImageLength: Long = File(imagePath).length()
        return when (originalImageLength > maxImageSize) {
            // The ratio becomes the JPEG quality. For example, a 200000 limit and an 800000-byte
            // file give 200000*100/800000 = 25.
            true -> (maxImageSize * 100 / originalImageLength).toInt()
            false -> 100
        }
    }

    @Throws(FileNotFoundException::class)
    private fun compressImageAndWriteToFile(imagePath: String, compressionRatio: Int) {
        // The file must be decoded before the stream is opened, because opening it empties the
        // file that is being overwritten. The re-encoded JPEG has no EXIF, so the orientation is kept aside.
        val orientation = ExifInterface(imagePath).getAttribute(ExifInterface.TAG_ORIENTATION)
        // A file that cannot be decoded fails here, before the stream empties it.
        val bitmap = BitmapFactory.decodeFile(imagePath) ?: throw FileNotFoundException("$imagePath cannot be decoded")
        FileOutputStream(File(imagePath)).use { fos ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressionRatio, fos)
            bitmap.recycle()
            fos.flush()
        }
        if (orientation != null) ExifInterface(imagePath).run { setAttribute(ExifInterface.TAG_ORIENTATION, orientation); saveAttributes() }
    }
}
