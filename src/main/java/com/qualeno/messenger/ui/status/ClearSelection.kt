/*
 * Empties the selected-contact set that belongs to the current privacy mode and clears any shown
 * error. The mode string decides which of the two sets is reset, and the other set keeps its ids.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

/** Clears all selected contacts for the active selection mode. */
private class ClearSelection(
    private val mode: MutableState<String>,
    private val exceptSelected: MutableState<Set<Long>>,
    private val onlySelected: MutableState<Set<Long>>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Any mode other than "contacts_except", including "contacts_only", "everyone" and
        // "nobody", falls through to clearing onlySelected.
        if (readMode(mode) == "contacts_except") {
            writeExceptSelected(exceptSelected, emptySet())
        } else {
            writeOnlySelected(onlySelected, emptySet())
        }
        // The error is cleared after either branch, so a stale message goes away as soon as the
        // selection is reset.
        writeError(error, null)
    }
}

private fun readMode(mode: MutableState<String>): String = mode.value

private fun writeExceptSelected(exceptSelected: MutableState<Set<Long>>, value: Set<Long>) { exceptSelected.value = value }

private fun writeOnlySelected(onlySelected: MutableState<Set<Long>>, value: Set<Long>) { onlySelected.value = value }

private fun writeError(error: MutableState<String?>, value: String?) { error.value = value }
