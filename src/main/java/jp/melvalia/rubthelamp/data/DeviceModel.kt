/*
 * Singleton holding state of the connected headphone, shared process-wide; the firmware version is
 * a replaceable Variable.
 */
package jp.melvalia.rubthelamp.data

/**
 * 接続中のヘッドホンの情報
 */
object DeviceModel {
    val staticInfo = StaticInfo()

    class StaticInfo {
        /**
         * ヘッドホンのファームウェアバージョン。分かるまでは NONE
         */
        val applicationVersion = Variable(FirmwareVersion.NONE)
    }
}
