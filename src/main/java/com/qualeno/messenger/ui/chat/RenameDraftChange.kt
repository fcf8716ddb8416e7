/*
 * Stores rename input cut to 80 characters, so a 100-character name keeps only its first 80.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class RenameDraftChange(
    private val renameDraftState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setRenameDraft(renameDraftState, it.take(80))
    }
}
