/*
 * Toggles one contact id in the selection set tied to the current mode. That is the except set
 * when mode is exactly "contacts_except", and the only set otherwise. Each toggle assigns a newly
 * built set instead of mutating the old one, which lets Compose observers see the change.
 * Afterwards the error message is cleared.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

/**
 * The id is fixed per instance, so each contact needs its own callback object.
 */
internal class StatusPrivacySheetToggleContact(
    private val id: Long,
    private val mode: MutableState<String>,
    private val exceptSelected: MutableState<Set<Long>>,
    private val onlySelected: MutableState<Set<Long>>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Example: mode "contacts_except", except set {3, 7}, id 7 gives {3}. Any other mode,
        // including "contacts", edits onlySelected instead.
        if (readMode(mode) == "contacts_except") {
            val state = exceptSelected
            writeExceptSelected(
                state,
                if (readExceptSelected(
                        state,
                    ).contains(
                            id,
                        )
                ) {
                    // contains picks the branch, so the set always shrinks or grows by exactly one
                    // element.
                    readExceptSelected(exceptSelected) - id
                } else {
                    readExceptSelected(exceptSelected) + id
                },
            )
        } else {
            val state = onlySelected
            writeOnlySelected(
                state,
                if (readOnlySelected(
                        state,
                    ).contains(
                            id,
                        )
                ) {
                    // This mirrors the except branch: with only set {5} and id 5, the result is
                    // the empty set.
                    readOnlySelected(onlySelected) - id
                } else {
                    readOnlySelected(onlySelected) + id
                },
            )
        }
        // This runs after either branch, so any selection edit drops the previous error message.
        writeError(error, null)
    }
}

private fun readMode(mode: MutableState<String>): String = mode.value

private fun readExceptSelected(exceptSelected: MutableState<Set<Long>>): Set<Long> = exceptSelected.value

private fun readOnlySelected(onlySelected: MutableState<Set<Long>>): Set<Long> = onlySelected.value

private fun writeError(error: MutableState<String?>, value: String?) { error.value = value }

private fun writeExceptSelected(exceptSelected: MutableState<Set<Long>>, value: Set<Long>) { exceptSelected.value = value }

private fun writeOnlySelected(onlySelected: MutableState<Set<Long>>, value: Set<Long>) { onlySelected.value = value }
