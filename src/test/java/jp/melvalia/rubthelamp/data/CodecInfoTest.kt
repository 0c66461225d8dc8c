/*
 * Checks under Robolectric how CodecInfo converts to and from the platform BluetoothCodecConfig,
 * how values without a counterpart fall back, and how the shared SourceDeviceInfo.codecInfo is
 * read and replaced.
 */
package jp.melvalia.rubthelamp.data

import android.bluetooth.BluetoothCodecConfig
import jp.melvalia.rubthelamp.data.CodecInfo.BitsPerSample
import jp.melvalia.rubthelamp.data.CodecInfo.ChannelMode
import jp.melvalia.rubthelamp.data.CodecInfo.CodecType
import jp.melvalia.rubthelamp.data.CodecInfo.LDACPlaybackQuality
import jp.melvalia.rubthelamp.data.CodecInfo.SampleRate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CodecInfoTest {
    /**
     * Builds a platform config with priority 0 and the last three codec-specific values 0, so only
     * codecSpecific1 varies; the tests read it as the LDAC playback quality.
     */
    private fun config(type: Int, rate: Int, bits: Int, channel: Int, codecSpecific1: Long) =
        BluetoothCodecConfig(type, 0, rate, bits, channel, codecSpecific1, 0L, 0L, 0L)

    @Test
    fun mapsToAndFromThePlatformConfig() {
        val info = CodecInfo(config(BluetoothCodecConfig.SOURCE_CODEC_TYPE_LDAC, BluetoothCodecConfig.SAMPLE_RATE_96000,
            BluetoothCodecConfig.BITS_PER_SAMPLE_24, BluetoothCodecConfig.CHANNEL_MODE_STEREO, 1001L))
        // codecSpecific1 = 1001 reads as LDAC_BALANCED, and the fifth field stays null.
        assertEquals(CodecInfo(CodecType.CODEC_TYPE_LDAC, SampleRate.SAMPLE_RATE_96000, BitsPerSample.BITS_PER_SAMPLE_24,
            ChannelMode.CHANNEL_MODE_STEREO, null, LDACPlaybackQuality.LDAC_BALANCED), info)

        val back = info.toBluetoothCodecConfig()
        assertEquals(BluetoothCodecConfig.SOURCE_CODEC_TYPE_LDAC, back.codecType)
        assertEquals(BluetoothCodecConfig.SAMPLE_RATE_96000, back.sampleRate)
        assertEquals(BluetoothCodecConfig.BITS_PER_SAMPLE_24, back.bitsPerSample)
        assertEquals(BluetoothCodecConfig.CHANNEL_MODE_STEREO, back.channelMode)
        // The quality is not carried back into the platform config, so reading `back` yields
        // LDAC_DEFAULT while every other field matches.
        assertEquals(info.copy(ldacSpecific = LDACPlaybackQuality.LDAC_DEFAULT), CodecInfo(back))

        // Expects the shared value to still be the default CodecInfo() at this point, because this
        // test is the one that replaces it.
        assertEquals(CodecInfo(), SourceDeviceInfo.codecInfo.value)
        SourceDeviceInfo.codecInfo.value = info
        assertEquals(info, SourceDeviceInfo.codecInfo.value)
    }

    @Test
    fun unmappedValuesFallToNoneAndQualityIsReadFromAnyCodec() {
        val unmapped = CodecInfo(CodecType.CODEC_TYPE_APTX_LL, SampleRate.SAMPLE_RATE_64000, BitsPerSample.BITS_PER_SAMPLE_32,
            ChannelMode.CHANNEL_MODE_DUAL_CHANNEL)
        // APTX_LL, 64000 Hz and dual channel have no platform counterpart and come back as the
        // defaults. Only 32 bits per sample survives the round trip.
        assertEquals(CodecInfo(bitsPerSample = BitsPerSample.BITS_PER_SAMPLE_32), CodecInfo(unmapped.toBluetoothCodecConfig()))

        val sbc = config(BluetoothCodecConfig.SOURCE_CODEC_TYPE_SBC, BluetoothCodecConfig.SAMPLE_RATE_44100,
            BluetoothCodecConfig.BITS_PER_SAMPLE_16, BluetoothCodecConfig.CHANNEL_MODE_MONO, 1003L)
        assertEquals(CodecInfo(CodecType.CODEC_TYPE_SBC, SampleRate.SAMPLE_RATE_44100, BitsPerSample.BITS_PER_SAMPLE_16,
            ChannelMode.CHANNEL_MODE_MONO, null, LDACPlaybackQuality.LDAC_BEST_EFFORT), CodecInfo(sbc))
        // A codecSpecific1 value with no matching quality gives LDAC_DEFAULT.
        assertEquals(LDACPlaybackQuality.LDAC_DEFAULT, LDACPlaybackQuality.from(config(0, 0, 0, 0, 1004L)))
    }
}
