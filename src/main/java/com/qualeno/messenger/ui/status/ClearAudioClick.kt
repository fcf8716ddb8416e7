/*
 * Builds a click callback that drops the chosen audio by setting both the file state and its label
 * state to null.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

import java.io.File

private fun ClearAudioClick(audioFileState: MutableState<File?>, audioLabelState: MutableState<String?>) = { setAudioFile(audioFileState, null); setAudioLabel(audioLabelState, null) }

private fun setAudioFile(audioFileState: MutableState<File?>, value: File?) { audioFileState.value = value }

private fun setAudioLabel(audioLabelState: MutableState<String?>, value: String?) { audioLabelState.value = value }
