/*
 * Converts codec option bit flags to enum lists and back. toList keeps constants whose bit is set
 * in flags, and toFlags ORs the given constants together. from needs an exact raw match, and all
 * ORs every constant.
 */
package jp.melvalia.rubthelamp.data

enum class A2DPOptionCodecs(val rawValue: Int) {
    NONE(0);

    companion object {
        val priorityConnectivity = emptyList<A2DPOptionCodecs>()

        fun toList(flags: Int): List<A2DPOptionCodecs> = values().filter { (it.rawValue and flags) != 0 }

        fun toFlags(flags: List<A2DPOptionCodecs>): Int = flags.fold(NONE.rawValue) { acc, v -> acc or v.rawValue }

        fun from(rawValue: Int) = values().find { rawValue == it.rawValue }

        fun all(): Int = values().fold(0) { acc, v -> acc or v.rawValue }
    }
}
