/*
 * Copies a bundled asset into the app's private files directory and returns that File. An existing
 * file is kept unless overwrite is set. The one-name overload uses the same name for both asset
 * and output.
 */
package jp.melvalia.kh.khflutter.util

import android.content.Context
import java.io.File
import java.io.IOException

private const val BUFFER_SIZE = 4096

@Throws(IOException::class)
fun Context.copyAssetFile(fileName: String, overwrite: Boolean = false): File = copyAssetFile(fileName, fileName, overwrite)

@Throws(IOException::class)
fun Context.copyAssetFile(assetFileName: String, outFileName: String, overwrite: Boolean): File {
    val file = File(filesDir, outFileName)
    // An existing file is returned untouched unless overwrite is true, so an old copy stays until
    // a caller forces a rewrite.
    if (overwrite || !file.exists()) {
        resources.assets.open(assetFileName).use { inputStream ->
            openFileOutput(outFileName, Context.MODE_PRIVATE).use { outputStream ->
                val buf = ByteArray(BUFFER_SIZE)
                try {
                    loop@ while (true) {
                        // read returns -1 at the end of the stream; any other count, which may be
                        // under 4096, is written as is.
                        val bytes = inputStream.read(buf)
                        when (bytes) {
                            -1 -> break@loop
                            else -> {
                                outputStream.write(buf, 0, bytes)
                            }
                        }
                    }
                } catch (e: IOException) {
                    // A part copy is not kept, as it would pass for the whole file later.
                    file.delete()
                    throw e
                }
            }
        }
    }
    return file
}
