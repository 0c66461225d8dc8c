package jp.melvalia.rubthelamp.service

import android.app.Application
import android.app.job.JobScheduler
import android.content.Intent
import jp.melvalia.rubthelamp.data.DeviceModel
import jp.melvalia.rubthelamp.data.FirmwareVersion
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * The start: one firmware upgrade check under Robolectric, outside the default test run.
 * The headphone is not here, so its firmware version comes from -Ddevice.version (1.0.0 by default).
 *   mvn -q test -Dtest=UpgradeCheckRun -Dfirmware.server=http://localhost:8080/
 */
@RunWith(RobolectricTestRunner::class)
class UpgradeCheckRun {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        val context = RuntimeEnvironment.getApplication()
        DeviceModel.staticInfo.applicationVersion.value = FirmwareVersion.from(System.getProperty("device.version", "1.0.0"))!!
        checkUpgrade(context)
        context.filesDir.listFiles()!!.forEach { println("${it.name}: ${it.length()} bytes") }
    }
}

/**
 * The host's part: enqueues the check, sees job 1001 pending, and hands the check intent to the
 * service as the JobScheduler would (Robolectric's JobScheduler records the job but never runs it).
 */
fun checkUpgrade(context: Application) {
    UpgradeCheckIntentService.startActionCheckUpgrade(context)
    val job = context.getSystemService(JobScheduler::class.java)!!.getPendingJob(1001)
    assertEquals(UpgradeCheckIntentService::class.java.name, job?.service?.className)

    val service = Robolectric.buildService(UpgradeCheckIntentService::class.java).create().get()
    val intent = Intent(context, UpgradeCheckIntentService::class.java)
        .setAction("jp.melvalia.rubthelamp.service.action.CHECK_UPGRADE")
    UpgradeCheckIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        .apply { isAccessible = true }
        .invoke(service, intent)
}
