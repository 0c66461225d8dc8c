/*
 * Classifies a setup as sound-quality or connectivity mode, either from whether an option-codec
 * list is empty or from a CodecInfo's LDAC quality.
 */
package jp.melvalia.rubthelamp.data

enum class ConnectionMode(val mode: Int) {
    NONE(-1),
    SOUND_QUALITY(0),
    CONNECTIVITY(1);

    companion object {
        fun getCodecMode(optionCodecs: List<A2DPOptionCodecs>): ConnectionMode {
            return if (optionCodecs.isNotEmpty()) {
                SOUND_QUALITY
            } else {
                CONNECTIVITY
            }
        }

        /**
         * Only BEST_EFFORT and OPTIMIZED_AUDIO map to a mode; BALANCED, OPTIMIZED_CONNECTION and
         * DEFAULT all give NONE.
         */
        fun getLDACMode(codecInfo: CodecInfo): ConnectionMode {
            return when(codecInfo.ldacSpecific){
                CodecInfo.LDACPlaybackQuality.LDAC_BEST_EFFORT ->  CONNECTIVITY
                CodecInfo.LDACPlaybackQuality.LDAC_OPTIMIZED_AUDIO -> SOUND_QUALITY
                else -> { NONE }
            }
        }
    }
}
