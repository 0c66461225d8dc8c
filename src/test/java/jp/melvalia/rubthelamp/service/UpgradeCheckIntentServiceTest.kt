/*
 * Runs the firmware upgrade flow against a local HTTP server. The server gives a release index and
 * a firmware body, and a system property points the client at it. The tests check which release
 * gets downloaded, how local files are reused or replaced, and that failures leave no file. Each
 * test sets the device version and the published releases before it calls checkUpgrade or
 * FirmwareServerAPI.
 */
package jp.melvalia.rubthelamp.service

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import jp.melvalia.rubthelamp.data.DeviceModel
import jp.melvalia.rubthelamp.data.FirmwareServerAPI
import jp.melvalia.rubthelamp.data.FirmwareVersion
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UpgradeCheckIntentServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * 3000 bytes with a repeating pattern, so a truncated or reordered download fails
     * assertArrayEquals.
     */
    private val firmware = ByteArray(3000) { it.toByte() }
    /**
     * Port 0 lets the system choose a free loopback port; base reads it back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val base = "http://localhost:${server.address.port}/"
    private val firmwareUrl = base + "fw.bin"
    private var index = ""
    /**
     * When set, the handler writes half the body but declares the full length, so the client sees
     * a response that ends early.
     */
    private var cutOff = false

    @Before
    fun startServer() {
        server.createContext("/") { exchange ->
            val body = if (exchange.requestURI.path == "/index.xml") index.toByteArray() else firmware
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body, 0, if (cutOff) body.size / 2 else body.size) }
        }
        server.start()
        // Points the firmware server at this local server; stopServer clears it so it does not
        // leak into later tests.
        System.setProperty("firmware.server", base)
    }

    @After
    fun stopServer() {
        server.stop(0)
        System.clearProperty("firmware.server")
    }

    private fun publish(vararg versions: String) {
        // For example, publish("1.10.0", "1.9.5") serves <Firmware> with two <Release> entries,
        // each naming the fw.bin URL; publish() serves an empty <Firmware></Firmware>.
        index = versions.joinToString("", "<Firmware>", "</Firmware>") { "<Release version=\"$it\">$firmwareUrl</Release>" }
    }

    private fun deviceVersion(version: String) {
        // Fails at once on text that is not a version, because from returns null.
        DeviceModel.staticInfo.applicationVersion.value = FirmwareVersion.from(version)!!
    }

    /**
     * JobIntentService keeps its enqueuer, with the first Application's JobScheduler, for the whole
     * JVM, while Robolectric gives each test a new Application: so only this test runs the check.
     */
    @Test
    fun downloadsTheNewestReleaseOnlyWhenItIsNewerThanTheDevice() {
        deviceVersion("1.10.0")
        // An equal version, an older one by numeric comparison (1.9.9 < 1.10.0) and a non-version
        // tag each leave filesDir empty.
        for (release in listOf("1.10.0", "1.9.9", "beta")) {
            publish(release)
            checkUpgrade(context)
        }
        assertEquals(emptyList<String>(), context.filesDir.list()!!.toList())

        // 1.10.0 wins over 1.9.5 because parts are compared as numbers, so the newest release is
        // downloaded for device 1.9.0.
        publish("1.10.0", "1.9.5")
        deviceVersion("1.9.0")
        checkUpgrade(context)
        // The local file name is the version, an underscore and the last segment of the URL.
        assertEquals(listOf("1.10.0_fw.bin"), context.filesDir.list()!!.toList())
        assertArrayEquals(firmware, File(context.filesDir, "1.10.0_fw.bin").readBytes())
    }

    @Test
    fun noReleaseOrNoServerGivesNothing() {
        publish()
        // An empty index gives no latest version. After the server stops, both the index fetch and
        // the download give null instead of throwing.
        assertNull(FirmwareServerAPI.fetchLatestVersionFromServer())
        server.stop(0)
        assertNull(FirmwareServerAPI.fetchLatestVersionFromServer())
        assertNull(FirmwareServerAPI.downloadFirmware(context, firmwareUrl, FirmwareVersion.from("1.2.0")!!))
    }

    @Test
    fun downloadIfNeededReusesTheLocalFileAndDownloadReplacesIt() {
        val version = FirmwareVersion.from("1.2.0")!!
        assertFalse(FirmwareServerAPI.existsInLocal(context, firmwareUrl, version))
        File(context.filesDir, "1.2.0_fw.bin").writeText("old")
        // existsInLocal looks only for the version_fw.bin name in filesDir, so a file of any
        // content counts.
        assertTrue(FirmwareServerAPI.existsInLocal(context, firmwareUrl, version))

        // downloadFirmwareIfNeeded returns the existing file unchanged, while downloadFirmware
        // fetches again and overwrites it.
        assertEquals("old", FirmwareServerAPI.downloadFirmwareIfNeeded(context, firmwareUrl, version)!!.readText())
        assertArrayEquals(firmware, FirmwareServerAPI.downloadFirmware(context, firmwareUrl, version)!!.readBytes())
    }

    @Test
    fun aDownloadCutOffPartwayLeavesNoFile() {
        val version = FirmwareVersion.from("1.2.0")!!
        cutOff = true
        // A body cut off partway yields null, and no partial version_fw.bin is left behind.
        assertNull(FirmwareServerAPI.downloadFirmwareIfNeeded(context, firmwareUrl, version))
        assertFalse(FirmwareServerAPI.existsInLocal(context, firmwareUrl, version))
    }
}
