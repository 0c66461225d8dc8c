/*
 * Checks a server's index.xml for the newest firmware release and downloads that firmware into the
 * app's private files directory. fetchLatestVersionFromServer yields a version and URL, and
 * downloadFirmwareIfNeeded reuses an existing file or falls back to downloadFirmware. Files are
 * named by localFileName, so existsInLocal and both download methods look at the same path for a
 * given URL and version. Failures are logged and returned as null rather than thrown.
 */
package jp.melvalia.rubthelamp.data

import android.content.Context
import android.util.Log

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.StringReader
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory

import org.w3c.dom.Node
import org.xml.sax.InputSource

/**
 * ファームウェアアップデートロジック
 */
object FirmwareServerAPI {
    private const val TAG = "FirmwareServerAPI"
    const val TEST_SERVER = "https://firmware.example/test/"
    const val PRODUCT_SERVER = "https://firmware.example/product/"
    /**
     * Used in milliseconds for the connect and read timeouts, and also as the byte size of the
     * download's input buffer.
     */
    const val TIMEOUT = 10000

    /**
     * ローカルに保存されているファームウェアファイル名
     * バージョン_[サーバーのファイル名]
     */
    fun localFileName(firmwareUrl: String, version: String): String {
        val filename = firmwareUrl.substring(firmwareUrl.lastIndexOf('/')+1, firmwareUrl.length)
        return "${version}_${filename}"
    }

    /**
     * 最新のファームウェアファイルがローカルフォルダに存在するか
     */
    fun existsInLocal(context: Context,  firmwareUrl: String, version: FirmwareVersion): Boolean {
        // getFileStreamPath resolves the name inside the app's private files directory, which is
        // where openFileOutput writes in downloadFirmware.
        return context.getFileStreamPath(localFileName(firmwareUrl, version.toString())).exists()
    }

    /**
     * サーバのindex.xmlを確認して最新バージョンのファームウェア情報の取得を試みる
     * @return versionとdownload URL
     */
    fun fetchLatestVersionFromServer() : Pair<FirmwareVersion, String>? {
        Log.d(TAG, "fetchLatestVersionFromServer")

        try {
            // 現在は測定用のサーバに置いている (システムプロパティ firmware.server で差し替えられる)
            val xmlUrl = System.getProperty("firmware.server", TEST_SERVER) + "index.xml"

            val builder = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            // 外部エンティティは解決しない
            builder.setEntityResolver { _, _ -> InputSource(StringReader("")) }
            val document = builder.parse(xmlUrl)
            // Merges adjacent text nodes so that textContent below reads the URL as one string.
            document.documentElement.normalize()

            val versionList = document.getElementsByTagName("Release")
            val listLength = versionList.length
            if (listLength > 0) {
                // 最初の要素ノードを最新リリースとして扱う
                for (i in 0 until listLength) {
                    val n = versionList.item(i)
                    if (n.nodeType == Node.ELEMENT_NODE) {
                        // The element's first attribute, whatever its name, is taken as the
                        // version string.
                        val version = n.attributes.item(0).nodeValue
                        val url = n.textContent

                        // A version string that FirmwareVersion.from cannot turn into a value
                        // becomes NONE, which the upgrade check treats as invalid.
                        val latestVersion = FirmwareVersion.from(version) ?: FirmwareVersion.NONE
                        Log.d(TAG, "latest version: $version")
                        Log.d(TAG, "url: $url")

                        // Returns at the first element node, so any later Release entries are
                        // ignored.
                        return Pair(latestVersion, url)
                    }
                }
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached after any network or XML parsing exception.
        return null
    }

    /**
     * すでにダウンロードしていたらそのまま渡す
     * @return File(パスはある仕様) or null
     */
    fun downloadFirmwareIfNeeded(context: Context, firmwareUrl: String, version: FirmwareVersion) : File? {
        Log.d(TAG, "downloadFirmwareIfNeeded")
        val file = context.getFileStreamPath(localFileName(firmwareUrl, version.toString()))
        // Only existence is checked, so a file already under this name is returned without looking
        // at its contents.
        if (file.exists()) {
            Log.d(TAG, "already exists")
            return file
        } else {
            return downloadFirmware(context, firmwareUrl, version)
        }
    }

    fun downloadFirmware(context: Context, firmwareUrl: String, version: FirmwareVersion) : File? {
        val file = context.getFileStreamPath(localFileName(firmwareUrl, version.toString()))
        // Removes any earlier file under the same name so the download starts from an empty file.
        if (file.exists()) {
            Log.d(TAG, "already exists ${file.path} delete")
            file.delete()
        }
        var outputStream: FileOutputStream? = null
        var inputStream: BufferedInputStream? = null
        try {
            val conn = URL(firmwareUrl).openConnection()
            conn.readTimeout = TIMEOUT
            conn.connectTimeout = TIMEOUT
            conn.connect()

            inputStream = BufferedInputStream(conn.getInputStream(), TIMEOUT)

            // This is -1 when the server sends no length.
            val length = conn.contentLength
            Log.d(TAG, "length: $length")
            outputStream = context.openFileOutput(file.name, Context.MODE_PRIVATE)
            val buffer = ByteArray(1024)
            var byteCount: Int
            var lastProgress = 0
            var counted = 0
            Log.d(TAG, "Start download")
            while (inputStream.read(buffer).also { byteCount = it } != -1) {
                counted += byteCount
                // Integer percent, e.g. 512 of 2048 bytes gives 25; it is logged only when the
                // value changes.
                val progress = (counted * 100) / length
                if (lastProgress != progress) {
                    Log.d(TAG, "Progress: ${progress}")
                    lastProgress = progress
                }
                outputStream.write(buffer, 0, byteCount)
            }
            // A known length that differs from the bytes received, e.g. 1500 of 2048, counts as a
            // failed download.
            if (length >= 0 && counted != length) throw IOException("Download ended at $counted of $length bytes")
            Log.d(TAG, "Finish download")
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure deletes the partial file so a later downloadFirmwareIfNeeded call will
            // not reuse it.
            file.delete()
            return null
        } finally {
            Log.d(TAG, "Close")
            // Runs on both success and failure, after the catch has already chosen the return
            // value.
            outputStream?.flush()
            outputStream?.close()
            inputStream?.close()
        }
        return file
    }
}
