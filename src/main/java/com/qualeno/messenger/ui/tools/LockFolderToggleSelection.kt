/*
 * Flips one id's membership in the selection, assigning a new set rather than changing the old
 * one.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class LockFolderToggleSelection(private val selected: MutableState<Set<String>>) : Function1<String, Unit> {
    override operator fun invoke(id: String) {
        selected.value = if (selected.value.contains(id)) selected.value - id else selected.value + id
    }
}
