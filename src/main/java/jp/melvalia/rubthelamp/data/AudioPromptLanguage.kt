/*
 * Maps numeric audio prompt language codes to constants and to localized display names.
 */
package jp.melvalia.rubthelamp.data

import android.content.Context
import com.final_inc.connect.R

enum class AudioPromptLanguage(val rawValue: Int) {
    UNSET(-1),
    JAPANESE(0),
    ENGLISH(1),
    GERMAN(2),
    FRENCH(3),
    FRENCH_CA(4)
    ;

    companion object {
        /**
         * A number with no matching constant gives null, not UNSET.
         */
        fun from(number: Int) = AudioPromptLanguage.values().find { number == it.rawValue }
    }

    /**
     * UNSET and FRENCH_CA have no branch of their own, so they both get the empty string resource.
     */
    fun toString(context: Context): String = when (this) {
        JAPANESE -> context.getString(R.string.language_jp)
        ENGLISH -> context.getString(R.string.language_en)
        GERMAN -> context.getString(R.string.language_de)
        FRENCH -> context.getString(R.string.language_fr)
        else -> context.getString(R.string.empty)
    }
}
