/*
 * Adds one contact id to, or removes it from, the selection set of the current mode, then clears
 * the error. Each instance is bound to a single id at construction. The Boolean it receives is the
 * wanted new state, not a flip, so a second call with the same value leaves the set as the first
 * call did.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

/** Toggles one contact id for the active selection mode. */
private class StatusPrivacyContactToggle(
    private val id: Long,
    private val mode: MutableState<String>,
    private val exceptSelected: MutableState<Set<Long>>,
    private val onlySelected: MutableState<Set<Long>>,
    private val error: MutableState<String?>,
) : (Boolean) -> Unit {
    override fun invoke(wantSelected: Boolean) {
        // Only "contacts_except" edits exceptSelected; every other mode string edits onlySelected,
        // so the two lists change independently.
        if (readMode(mode) == "contacts_except") {
            writeExceptSelected(
                exceptSelected,
                if (wantSelected) readExceptSelected(exceptSelected) + id else readExceptSelected(exceptSelected) - id,
            )
        } else {
            writeOnlySelected(
                onlySelected,
                if (wantSelected) readOnlySelected(onlySelected) + id else readOnlySelected(onlySelected) - id,
            )
        }
        // The error is cleared even when the set did not change.
        writeError(error, null)
    }
}

private fun readMode(mode: MutableState<String>): String = mode.value

private fun writeExceptSelected(exceptSelected: MutableState<Set<Long>>, value: Set<Long>) { exceptSelected.value = value }

private fun readExceptSelected(exceptSelected: MutableState<Set<Long>>): Set<Long> = exceptSelected.value

private fun writeOnlySelected(onlySelected: MutableState<Set<Long>>, value: Set<Long>) { onlySelected.value = value }

private fun readOnlySelected(onlySelected: MutableState<Set<Long>>): Set<Long> = onlySelected.value

private fun writeError(error: MutableState<String?>, value: String?) { error.value = value }
