/*
 * Parses a dotted version once into integer parts and compares two versions part by part; the
 * factory rejects text that is not a version, and NONE is the only instance with no parts.
 */
package jp.melvalia.rubthelamp.data

/**
 * ファームウェアのバージョン (例: 1.2.0)。数字ごとに比較するので 1.10.0 は 1.9.0 より新しい
 */
class FirmwareVersion private constructor(private val text: String) {
    private val numbers = if (text.isEmpty()) emptyList() else text.split('.').map { it.toInt() }

    fun isValid(): Boolean = numbers.isNotEmpty()

    fun isGreaterThan(other: FirmwareVersion): Boolean {
        for (i in 0 until maxOf(numbers.size, other.numbers.size)) {
            // A missing part counts as 0, so 1.2 and 1.2.0 compare equal and give false. For
            // 1.10.0 against 1.9.9, i=1 gives 10-9=1, so the result is true.
            val diff = numbers.getOrElse(i) { 0 } - other.numbers.getOrElse(i) { 0 }
            if (diff != 0) {
                return diff > 0
            }
        }
        return false
    }

    override fun toString(): String = text

    companion object {
        /**
         * Each part has at most 9 digits, so toInt on a matched part stays within Int.
         */
        private val PATTERN = Regex("\\d{1,9}(\\.\\d{1,9})*")

        val NONE = FirmwareVersion("")

        /**
         * バージョンでない文字列は null
         */
        fun from(text: String): FirmwareVersion? = if (PATTERN.matches(text)) FirmwareVersion(text) else null
    }
}
