/*
 * Decoration box for the status text field: centers the inner field content across the full width
 * and, while the draft is empty, draws a dimmed placeholder styled by the current font index.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit

private class EmptyHintBox(
    private val onBg: Color,
    private val fontSize: TextUnit,
    private val draft: MutableState<String>,
    private val fontStyle: MutableIntState,
) : @Composable (@Composable () -> Unit) -> Unit {
    @Composable override fun invoke(inner: @Composable () -> Unit) {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The draft state is read during composition, so the first typed character removes the
            // hint. A draft of spaces only is not empty and shows no hint.
            if (draftText(draft).isEmpty()) {
                // Weight and family come from the same font-style index as the field, so cycling
                // styles restyles the hint as well.
                Text(
                    text = "Type a status",
                    color = onBg.copy(alpha = 0.55f),
                    fontSize = fontSize,
                    fontWeight = StatusWaPalette.fontWeight(fontStyleValue(fontStyle)),
                    fontFamily = StatusWaPalette.fontFamily(fontStyleValue(fontStyle)),
                    textAlign = TextAlign.Center,
                )
            }
            // Emitted after the hint, so inside the Box the field content draws on top of it.
            inner()
        }
    }
}

private fun draftText(draft: MutableState<String>): String = draft.value

private fun fontStyleValue(fontStyle: MutableIntState): Int = fontStyle.intValue
