/*
 * Adds every contact from the filtered friend list to the selection set of the current mode and
 * clears the error. The list is captured when the object is built, so it covers only the contacts
 * visible then. Ids that are already selected stay selected, including ones outside the current
 * filter.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.FriendPeerDto

/** Selects all visible contacts for the active selection mode. */
private class SelectAllFriends(
    private val filteredFriends: List<FriendPeerDto>,
    private val mode: MutableState<String>,
    private val exceptSelected: MutableState<Set<Long>>,
    private val onlySelected: MutableState<Set<Long>>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Friends with a null id are skipped, and toSet drops duplicate ids; for example, ids 4,
        // null, 4, 9 give {4, 9}.
        val ids = filteredFriends.mapNotNull { it.id }.toSet()
        if (readMode(mode) == "contacts_except") {
            // Set union keeps earlier picks, so an existing {1, 4} plus {4, 9} becomes {1, 4, 9}.
            writeExceptSelected(exceptSelected, readExceptSelected(exceptSelected) + ids)
        } else {
            // Every mode other than "contacts_except" adds to onlySelected.
            writeOnlySelected(onlySelected, readOnlySelected(onlySelected) + ids)
        }
        writeError(error, null)
    }
}

private fun readMode(mode: MutableState<String>): String = mode.value

private fun writeExceptSelected(exceptSelected: MutableState<Set<Long>>, value: Set<Long>) { exceptSelected.value = value }

private fun readExceptSelected(exceptSelected: MutableState<Set<Long>>): Set<Long> = exceptSelected.value

private fun writeOnlySelected(onlySelected: MutableState<Set<Long>>, value: Set<Long>) { onlySelected.value = value }

private fun readOnlySelected(onlySelected: MutableState<Set<Long>>): Set<Long> = onlySelected.value

private fun writeError(error: MutableState<String?>, value: String?) { error.value = value }
