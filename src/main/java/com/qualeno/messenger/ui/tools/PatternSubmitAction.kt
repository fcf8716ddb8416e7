/*
 * Handles drawn patterns during setup as a two-step confirm, holding the first draw in
 * patternDraft.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.LockFolderStore

internal class PatternSubmitAction(
    private val patternDraft: MutableState<List<Int>?>,
    private val error: MutableState<String>,
    private val store: LockFolderStore,
    private val hasPattern: MutableState<Boolean>,
    private val showPatternSetup: MutableState<Boolean>,
) : (List<Int>) -> Unit {
    // The first drawn pattern is kept as a draft; the second one must match it before it is saved.
    override fun invoke(cells: List<Int>) {
        val draft = patternDraft.value
        
            if (draft == null) {
                patternDraft.value = cells
                error.value = ""
            } else {
                // List equality compares cells in order, so [1,2,3] matches [1,2,3] but not
                // [3,2,1].
                if (draft == cells) {
                    // If setPattern throws, the state updates after it are skipped and the draft
                    // stays set.
                    val e = runCatching {
                        store.setPattern(cells)
                        hasPattern.value = true
                        showPatternSetup.value = false
                        patternDraft.value = null
                        error.value = ""
                    }.exceptionOrNull()
                    // A missing exception message falls back to "Pattern failed".
                    if (e != null) error.value = e.message ?: "Pattern failed"
                } else {
                    // A mismatch clears the draft, so the next draw counts as a first draw again.
                    patternDraft.value = null
                    error.value = "Patterns do not match — try again"
                }
            }
        
    }
}
