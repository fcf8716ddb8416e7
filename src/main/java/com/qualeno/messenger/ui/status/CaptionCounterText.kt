/*
 * Shows the caption length against the 700 limit, so a 12-character caption reads "12/700".
 * Reading the state during composition updates the text when the caption changes.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class CaptionCounterText(
    private val caption: MutableState<String>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text("${this.caption.readCaption().length}/700")
    }

}

private fun MutableState<String>.readCaption(): String = this.value
