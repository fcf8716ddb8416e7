/*
 * Boolean callback whose argument is written to the noise-suppression Compose state and then to
 * prefs.noiseSuppressionDefault, so the screen and the stored default match.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

/** Updates call toggle state and persists preference. */
internal class NoiseSuppressionToggle(
    private val prefs: SettingsPrefs,
    private val noiseState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        setNoise(noiseState, v)
        prefs.noiseSuppressionDefault = v
    }
}

private fun setNoise(s: MutableState<Boolean>, v: Boolean) { s.value = v }
