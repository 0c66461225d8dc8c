/*
 * Maps stored integer values to a noise cancelling enum, falling back to UNSET for unknown values.
 */
package jp.melvalia.rubthelamp.data

import android.content.Context

import com.final_inc.connect.R

/**
 * ノイズキャンセルの動作有無とモード
 */
enum class NoiseCancelling(val rawValue: Int) {
    UNSET(-1);

    companion object {
        /**
         * With UNSET(-1) as the only constant, every input returns UNSET.
         */
        fun from(rawValue: Int) : NoiseCancelling {
            NoiseCancelling.values().firstOrNull {
                it.rawValue == rawValue
            }?.let {
                return it
            }
            return UNSET
        }
    }

    fun toString(context: Context) : String {
        return context.getString(R.string.empty)
    }
}
