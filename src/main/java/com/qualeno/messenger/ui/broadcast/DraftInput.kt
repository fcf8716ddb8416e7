/*
 * Text-change handler that writes typed or pasted text into the draft state.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState
import kotlin.text.take

internal class DraftInput(
        private val draft: MutableState<String>,
) : (String) -> Unit {
        // The draft is capped at 4000 characters.
        override fun invoke(it: String) {
                // A 4010-character paste keeps only its first 4000 characters.
                draft.value = it.take(4000)
        }
}
