/*
 * Converts between Android's BluetoothCodecConfig and an immutable value type whose fields are
 * app-side enums. The secondary constructor reads a platform config through each enum's companion
 * from(). Each from() matches platform constants and falls back to the NONE, INVALID or DEFAULT
 * entry for anything it does not recognise. toBluetoothCodecConfig maps the enums back through its
 * own when blocks. Apart from LDACPlaybackQuality, the enum value fields play no part in either
 * direction, so supporting a new platform constant means editing both the matching from() and the
 * reverse when.
 */
package jp.melvalia.rubthelamp.data

import android.bluetooth.BluetoothCodecConfig

data class CodecInfo(
    val type: CodecType = CodecType.CODEC_TYPE_INVALID,
    val sampleRate: SampleRate = SampleRate.SAMPLE_RATE_NONE,
    val bitsPerSample: BitsPerSample = BitsPerSample.BITS_PER_SAMPLE_NONE,
    val channelMode: ChannelMode = ChannelMode.CHANNEL_MODE_NONE,
    val vbrFlag: VBRFlag? = null,
    val ldacSpecific: LDACPlaybackQuality = LDACPlaybackQuality.LDAC_DEFAULT,
) {
    /**
     * Builds the value from a live platform config. vbrFlag is always null here. ldacSpecific is
     * decoded from codecSpecific1 whatever the codec type, so a non-LDAC config whose
     * codecSpecific1 happens to equal one of the LDAC numbers still gets that quality.
     */
    constructor(codecConfig: BluetoothCodecConfig) : this(
        CodecType.from(codecConfig),
        SampleRate.from(codecConfig),
        BitsPerSample.from(codecConfig),
        ChannelMode.from(codecConfig),
        null,
        LDACPlaybackQuality.from(codecConfig)
    )

    /**
     * Produces a platform config carrying only codec type, sample rate, bit depth and channel
     * mode. ldacSpecific and vbrFlag are not written. Passing the result back through the
     * secondary constructor therefore reads codecSpecific1 as 0 and yields LDAC_DEFAULT.
     */
    fun toBluetoothCodecConfig(): BluetoothCodecConfig {
        // CODEC_TYPE_APTX_LL and CODEC_TYPE_INVALID both fall into the else branch and become
        // SOURCE_CODEC_TYPE_INVALID.
        val codecType = when (type) {
            CodecType.CODEC_TYPE_SBC -> BluetoothCodecConfig.SOURCE_CODEC_TYPE_SBC
            CodecType.CODEC_TYPE_AAC -> BluetoothCodecConfig.SOURCE_CODEC_TYPE_AAC
            CodecType.CODEC_TYPE_APTX -> BluetoothCodecConfig.SOURCE_CODEC_TYPE_APTX
            CodecType.CODEC_TYPE_APTX_HD -> BluetoothCodecConfig.SOURCE_CODEC_TYPE_APTX_HD
            CodecType.CODEC_TYPE_LDAC -> BluetoothCodecConfig.SOURCE_CODEC_TYPE_LDAC
            else -> BluetoothCodecConfig.SOURCE_CODEC_TYPE_INVALID
        }
        // Only six rates have platform equivalents here; for example SAMPLE_RATE_32000 or
        // SAMPLE_RATE_64000 is sent as SAMPLE_RATE_NONE.
        val rate = when (sampleRate) {
            SampleRate.SAMPLE_RATE_44100 -> BluetoothCodecConfig.SAMPLE_RATE_44100
            SampleRate.SAMPLE_RATE_48000 -> BluetoothCodecConfig.SAMPLE_RATE_48000
            SampleRate.SAMPLE_RATE_88200 -> BluetoothCodecConfig.SAMPLE_RATE_88200
            SampleRate.SAMPLE_RATE_96000 -> BluetoothCodecConfig.SAMPLE_RATE_96000
            SampleRate.SAMPLE_RATE_176400 -> BluetoothCodecConfig.SAMPLE_RATE_176400
            SampleRate.SAMPLE_RATE_192000 -> BluetoothCodecConfig.SAMPLE_RATE_192000
            else -> BluetoothCodecConfig.SAMPLE_RATE_NONE
        }
        // There is no else branch because the when covers all four entries, so adding a
        // BitsPerSample entry stops this compiling until it is mapped.
        val bits = when (bitsPerSample) {
            BitsPerSample.BITS_PER_SAMPLE_NONE -> BluetoothCodecConfig.BITS_PER_SAMPLE_NONE
            BitsPerSample.BITS_PER_SAMPLE_16 -> BluetoothCodecConfig.BITS_PER_SAMPLE_16
            BitsPerSample.BITS_PER_SAMPLE_24 -> BluetoothCodecConfig.BITS_PER_SAMPLE_24
            BitsPerSample.BITS_PER_SAMPLE_32 -> BluetoothCodecConfig.BITS_PER_SAMPLE_32
        }
        // CHANNEL_MODE_DUAL_CHANNEL has no branch here and is sent as CHANNEL_MODE_NONE.
        val channel = when (channelMode) {
            ChannelMode.CHANNEL_MODE_MONO -> BluetoothCodecConfig.CHANNEL_MODE_MONO
            ChannelMode.CHANNEL_MODE_STEREO -> BluetoothCodecConfig.CHANNEL_MODE_STEREO
            else -> BluetoothCodecConfig.CHANNEL_MODE_NONE
        }
        // default priority, all codec specific values 0
        return BluetoothCodecConfig(codecType, BluetoothCodecConfig.CODEC_PRIORITY_DEFAULT, rate, bits, channel, 0L, 0L, 0L, 0L)
    }

    /**
     * value is a display label such as "aptX-HD", not a platform constant; platform mapping
     * happens only in from() and toBluetoothCodecConfig.
     */
    enum class CodecType(val value: String) {
        CODEC_TYPE_INVALID("INVALID"),
        CODEC_TYPE_SBC("SBC"),
        CODEC_TYPE_AAC("AAC"),
        CODEC_TYPE_APTX("aptX"),
        CODEC_TYPE_APTX_HD("aptX-HD"),
        CODEC_TYPE_APTX_LL("aptX-LL"),
        CODEC_TYPE_LDAC("LDAC");

        companion object {
            /**
             * No platform constant maps to CODEC_TYPE_APTX_LL here, so it is never returned; any
             * unlisted codec type reads as CODEC_TYPE_INVALID.
             */
            fun from(codecConfig: BluetoothCodecConfig): CodecType {
                return when (codecConfig.codecType) {
                    BluetoothCodecConfig.SOURCE_CODEC_TYPE_SBC -> CODEC_TYPE_SBC
                    BluetoothCodecConfig.SOURCE_CODEC_TYPE_AAC -> CODEC_TYPE_AAC
                    BluetoothCodecConfig.SOURCE_CODEC_TYPE_APTX -> CODEC_TYPE_APTX
                    BluetoothCodecConfig.SOURCE_CODEC_TYPE_APTX_HD -> CODEC_TYPE_APTX_HD
                    BluetoothCodecConfig.SOURCE_CODEC_TYPE_LDAC -> CODEC_TYPE_LDAC
                    else -> CODEC_TYPE_INVALID
                }
            }
        }
    }

    /**
     * value holds the rate in hertz, not the platform's constant, and is not used when converting.
     */
    enum class SampleRate(val value: Int) {
        SAMPLE_RATE_NONE(0x0000000),
        SAMPLE_RATE_8000(8000),
        SAMPLE_RATE_11025(11025),
        SAMPLE_RATE_12000(12000),
        SAMPLE_RATE_16000(16000),
        SAMPLE_RATE_22050(22050),
        SAMPLE_RATE_24000(24000),
        SAMPLE_RATE_32000(32000),
        SAMPLE_RATE_44100(44100),
        SAMPLE_RATE_48000(48000),
        SAMPLE_RATE_64000(64000),
        SAMPLE_RATE_88200(88200),
        SAMPLE_RATE_96000(96000),
        SAMPLE_RATE_176400(176400),
        SAMPLE_RATE_192000(192000);

        companion object {
            fun from(codecConfig: BluetoothCodecConfig): SampleRate {
                // Rates below 44100, and 64000, are never produced. An unrecognised platform value
                // reads as SAMPLE_RATE_NONE, the same result as an explicit none.
                return when (codecConfig.sampleRate) {
                    BluetoothCodecConfig.SAMPLE_RATE_NONE -> SAMPLE_RATE_NONE
                    BluetoothCodecConfig.SAMPLE_RATE_44100 -> SAMPLE_RATE_44100
                    BluetoothCodecConfig.SAMPLE_RATE_48000 -> SAMPLE_RATE_48000
                    BluetoothCodecConfig.SAMPLE_RATE_88200 -> SAMPLE_RATE_88200
                    BluetoothCodecConfig.SAMPLE_RATE_96000 -> SAMPLE_RATE_96000
                    BluetoothCodecConfig.SAMPLE_RATE_176400 -> SAMPLE_RATE_176400
                    BluetoothCodecConfig.SAMPLE_RATE_192000 -> SAMPLE_RATE_192000
                    else -> SAMPLE_RATE_NONE
                }
            }
        }
    }

    enum class BitsPerSample(val value: Int) {
        BITS_PER_SAMPLE_NONE(0x0000000),
        BITS_PER_SAMPLE_16(16),
        BITS_PER_SAMPLE_24(24),
        BITS_PER_SAMPLE_32(32);

        companion object {
            fun from(codecConfig: BluetoothCodecConfig): BitsPerSample {
                return when (codecConfig.bitsPerSample) {
                    BluetoothCodecConfig.BITS_PER_SAMPLE_NONE -> BITS_PER_SAMPLE_NONE
                    BluetoothCodecConfig.BITS_PER_SAMPLE_16 -> BITS_PER_SAMPLE_16
                    BluetoothCodecConfig.BITS_PER_SAMPLE_24 -> BITS_PER_SAMPLE_24
                    BluetoothCodecConfig.BITS_PER_SAMPLE_32 -> BITS_PER_SAMPLE_32
                    else -> BITS_PER_SAMPLE_NONE
                }
            }
        }
    }

    enum class ChannelMode(val value: Int) {
        CHANNEL_MODE_NONE(0x00000000),
        CHANNEL_MODE_MONO(1),
        CHANNEL_MODE_DUAL_CHANNEL(2),
        CHANNEL_MODE_STEREO(3);

        companion object {
            fun from(codecConfig: BluetoothCodecConfig): ChannelMode {
                // Dual channel is not recognised here and, like any unknown value, reads as
                // CHANNEL_MODE_NONE.
                return when (codecConfig.channelMode) {
                    BluetoothCodecConfig.CHANNEL_MODE_NONE -> CHANNEL_MODE_NONE
                    BluetoothCodecConfig.CHANNEL_MODE_MONO -> CHANNEL_MODE_MONO
                    BluetoothCodecConfig.CHANNEL_MODE_STEREO -> CHANNEL_MODE_STEREO
                    else -> CHANNEL_MODE_NONE
                }
            }
        }
    }

    /**
     * Nothing in this class produces a VBRFlag, since the secondary constructor always passes
     * null.
     */
    enum class VBRFlag(val value: Int) {
        VBR_FLAG_CBR(0),
        VBR_FLAG_VBR(1),
    }

    /**
     * value is the raw codecSpecific1 number, e.g. 0x3E9 = 1001 for LDAC_BALANCED.
     */
    enum class LDACPlaybackQuality(val value: Long) {
        LDAC_DEFAULT(0x0000000000000000),
        LDAC_OPTIMIZED_AUDIO(0x00000000000003E8),
        LDAC_BALANCED(0x00000000000003E9),
        LDAC_OPTIMIZED_CONNECTION(0x00000000000003EA),
        LDAC_BEST_EFFORT(0x00000000000003EB);

        companion object {
            fun from(codecConfig: BluetoothCodecConfig): LDACPlaybackQuality {
                // Compares codecSpecific1 for exact equality against each entry's value. Any other
                // number reads as LDAC_DEFAULT, the same result as 0.
                return when (codecConfig.codecSpecific1) {
                    LDAC_DEFAULT.value -> LDAC_DEFAULT
                    LDAC_OPTIMIZED_AUDIO.value -> LDAC_OPTIMIZED_AUDIO
                    LDAC_BALANCED.value -> LDAC_BALANCED
                    LDAC_OPTIMIZED_CONNECTION.value -> LDAC_OPTIMIZED_CONNECTION
                    LDAC_BEST_EFFORT.value -> LDAC_BEST_EFFORT
                    else -> LDAC_DEFAULT
                }
            }
        }
    }
}
