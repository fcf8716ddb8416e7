/*
 * Renders the supporting text under the invite input from two shared holders. Busy takes
 * precedence and shows the joining text; otherwise raw text that is empty or only whitespace gets
 * the empty-field hint.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class InputSupportingText(
    private val busy: MutableState<Boolean>,
    private val raw: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // Reading both holders inside this composable makes Compose recompose the text when busy
        // or raw changes.
        Text(
            text = if (isBusy(this@InputSupportingText.busy)) "Joining…" else if (rawText(this@InputSupportingText.raw).isBlank()) "Empty — paste a link or bare token" else "Link or bare token",
        )
    }
}

private fun isBusy(busy: MutableState<Boolean>): Boolean = busy.value
private fun rawText(raw: MutableState<String>): String = raw.value
