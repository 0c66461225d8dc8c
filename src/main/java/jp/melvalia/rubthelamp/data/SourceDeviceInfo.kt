/*
 * Holds one app-wide Variable wrapping a CodecInfo.
 */
package jp.melvalia.rubthelamp.data

object SourceDeviceInfo {
    val codecInfo = Variable(CodecInfo())
}
