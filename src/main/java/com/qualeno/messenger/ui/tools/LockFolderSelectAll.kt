/*
 * Selects every currently loaded file by replacing the selection with their ids; an empty list
 * gives an empty selection.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.LockFolderItem

internal class LockFolderSelectAll(
    private val files: MutableState<List<LockFolderItem>>,
    private val selected: MutableState<Set<String>>,
) : Function0<Unit> {
    override operator fun invoke() {
        selected.value = files.value.map { it.id }.toSet()
    }
}
