/*
 * Supplies the row content for the audio picker button, with the label taken from the audio label
 * state.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun AudioButtonLabel(audioLabelState: MutableState<String?>): @Composable RowScope.() -> Unit = {
    Text(if (getAudioLabel(audioLabelState) != null) { "Audio: ${getAudioLabel(audioLabelState)}" } else { "Pick audio file" })
}

private fun getAudioLabel(audioLabelState: MutableState<String?>): String? = audioLabelState.value
