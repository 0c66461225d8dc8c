/*
 * Decodes raw auto power-off minutes: 0 gives NONE, a listed count such as 30 gives its constant,
 * and an unlisted one such as 15 gives UNDEFINED.
 */
package jp.melvalia.rubthelamp.data

enum class AutoPowerOffTime(val rawValue: Int) {
    UNDEFINED(-1),
    NONE(0),
    MINUTE_5(5),
    MINUTE_10(10),
    MINUTE_30(30),
    MINUTE_60(60);

    companion object {
        fun from(rawValue: Int): AutoPowerOffTime {
            return when (rawValue) {
                0 -> NONE
                else -> values().find { it.rawValue == rawValue } ?: UNDEFINED
            }
        }
    }
}
