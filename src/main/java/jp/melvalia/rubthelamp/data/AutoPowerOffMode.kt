/*
 * Decodes a raw auto power-off mode; any unmatched value falls back to UNSET.
 */
package jp.melvalia.rubthelamp.data

enum class AutoPowerOffMode(val rawValue: Int) {
    UNSET(-1);

    companion object {
        fun from(rawValue: Int): AutoPowerOffMode {
            return values().find { it.rawValue == rawValue } ?: UNSET
        }
    }
}
