/*
 * Checks under Robolectric how the settings enums map device numbers to values, where unmatched
 * numbers go, and which strings they show through a Context.
 */
package jp.melvalia.rubthelamp.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsDataTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun languagesAndNoiseCancellingReadTheirStrings() {
        // Number 2 maps to GERMAN, and 5 has no entry, so the result is null.
        assertEquals(AudioPromptLanguage.GERMAN, AudioPromptLanguage.from(2))
        assertNull(AudioPromptLanguage.from(5))
        // The six values in declaration order show these strings; the first and last show "".
        assertEquals(listOf("", "日本語", "English", "Deutsch", "Français", ""),
            AudioPromptLanguage.values().map { it.toString(context) })
        // Unlike AudioPromptLanguage, an unmatched number such as 3 or -1 gives UNSET, which shows
        // "".
        assertEquals(NoiseCancelling.UNSET, NoiseCancelling.from(3))
        assertEquals("", NoiseCancelling.from(-1).toString(context))
    }

    @Test
    fun autoPowerOffMapsUnmatchedNumbersToUnsetOrUndefined() {
        // An unmatched mode number gives UNSET. An unmatched time number (15) gives UNDEFINED,
        // which is a different value from NONE, the one 0 gives.
        assertEquals(AutoPowerOffMode.UNSET, AutoPowerOffMode.from(7))
        assertEquals(AutoPowerOffTime.NONE, AutoPowerOffTime.from(0))
        assertEquals(AutoPowerOffTime.MINUTE_30, AutoPowerOffTime.from(30))
        assertEquals(AutoPowerOffTime.UNDEFINED, AutoPowerOffTime.from(15))
    }

    @Test
    fun optionCodecsAndConnectionModes() {
        // NONE has flag 0, so even a full byte 0xFF lists nothing, and NONE adds nothing to the
        // flags.
        assertEquals(emptyList<A2DPOptionCodecs>(), A2DPOptionCodecs.toList(0xFF))
        assertEquals(0, A2DPOptionCodecs.toFlags(listOf(A2DPOptionCodecs.NONE)))
        assertEquals(A2DPOptionCodecs.NONE, A2DPOptionCodecs.from(0))
        assertNull(A2DPOptionCodecs.from(1))
        // all() combines every flag; with NONE as the only flag here, that is 0.
        assertEquals(0, A2DPOptionCodecs.all())

        // A codec list holding only NONE counts as SOUND_QUALITY, and the priorityConnectivity
        // list counts as CONNECTIVITY.
        assertEquals(ConnectionMode.SOUND_QUALITY, ConnectionMode.getCodecMode(listOf(A2DPOptionCodecs.NONE)))
        assertEquals(ConnectionMode.CONNECTIVITY, ConnectionMode.getCodecMode(A2DPOptionCodecs.priorityConnectivity))
        // Over the five LDAC qualities in declaration order, only the second maps to SOUND_QUALITY
        // and the fifth to CONNECTIVITY; the rest give NONE.
        assertEquals(listOf(ConnectionMode.NONE, ConnectionMode.SOUND_QUALITY, ConnectionMode.NONE, ConnectionMode.NONE,
            ConnectionMode.CONNECTIVITY), CodecInfo.LDACPlaybackQuality.values().map { ConnectionMode.getLDACMode(CodecInfo(ldacSpecific = it)) })
    }
}
