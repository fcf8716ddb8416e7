/*
 * Builds a text-change callback that stores input in the caption state, cut to 200 characters.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private fun CaptionChangeHandler(captionState: MutableState<String>) = { s: String -> setCaption(captionState, s.take(200)) }

private fun setCaption(captionState: MutableState<String>, value: String) { captionState.value = value }
