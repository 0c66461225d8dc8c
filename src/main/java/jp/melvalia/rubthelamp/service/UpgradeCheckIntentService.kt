/*
 * Runs the firmware upgrade check as queued background work. startActionCheckUpgrade enqueues an
 * intent with a fixed job id and action, and onHandleWork dispatches that action. The check
 * fetches the server's latest version and compares it with the application version in
 * DeviceModel.staticInfo. It downloads the firmware only when the server version is valid and
 * greater.
 */
package jp.melvalia.rubthelamp.service

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.JobIntentService

import java.io.File

import jp.melvalia.rubthelamp.data.DeviceModel
import jp.melvalia.rubthelamp.data.FirmwareServerAPI
import jp.melvalia.rubthelamp.data.FirmwareVersion

/**
 * ファームウェアのアップグレード確認を行うサービス
 */
class UpgradeCheckIntentService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        // Intents with any other action do nothing.
        when (intent.action) {
            ACTION_CHECK_UPGRADE -> {
                handleActionCheckUpgrade()
            }
        }
    }

    override fun onStopCurrentWork(): Boolean {
        Log.d(TAG, "onStopCurrentWork")
        return super.onStopCurrentWork()
    }

    private fun handleActionCheckUpgrade() {
        // If the server lookup returns null, the check ends here without comparing versions.
        val (latestVersion, firmwareUrl) = FirmwareServerAPI.fetchLatestVersionFromServer() ?: return
        shouldUpgrade(latestVersion, firmwareUrl)
    }

    /**
     * @param latestVersion サーバ参照してきた最新バージョン
     * @param firmwareUrl サーバ参照してきたファームウェアのURL
     */
    private fun shouldUpgrade(latestVersion: FirmwareVersion, firmwareUrl: String) : File? {
        return if (latestVersion.isValid()) {
            val currentVersion = DeviceModel.staticInfo.applicationVersion.value
            // Equal or older server versions skip the download.
            if (latestVersion.isGreaterThan(currentVersion)) {
                FirmwareServerAPI.downloadFirmwareIfNeeded(this, firmwareUrl, latestVersion)
            } else {
                Log.d(TAG, "Unnecessary to upgrade")
                null
            }
        } else {
            Log.d(TAG, "Version invalid")
            null
        }
    }

    companion object {
        private const val TAG = "UpgradeCheck"
        /**
         * JobIntentService expects one job id per service class, so every enqueue uses this value.
         */
        private const val JOB_ID = 1001
        private const val ACTION_CHECK_UPGRADE = "jp.melvalia.rubthelamp.service.action.CHECK_UPGRADE"

        @JvmStatic
        fun startActionCheckUpgrade(context: Context) {
            val intent = Intent(context, UpgradeCheckIntentService::class.java)
            intent.action = ACTION_CHECK_UPGRADE
            enqueueWork(context, UpgradeCheckIntentService::class.java, JOB_ID, intent)
        }
    }
}
