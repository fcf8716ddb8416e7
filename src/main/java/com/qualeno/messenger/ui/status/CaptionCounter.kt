/*
 * Shows the current caption length out of 700.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun CaptionCounter(
    caption: MutableState<String>,
) {
    // Reading caption.value during composition makes the counter recompose on each edit; 700
    // matches the cap applied in CaptionChanged.
    Text(text = "${getCaption(caption).length}/700")
}

private fun getCaption(caption: MutableState<String>): String = caption.value
