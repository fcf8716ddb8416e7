/*
 * Click handler that turns on selection mode and empties the selection, so no ids carry over from
 * an earlier selection.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class LockFolderEnterSelectMode(
    private val selectMode: MutableState<Boolean>,
    private val selected: MutableState<Set<String>>,
) : Function0<Unit> {
    override operator fun invoke() {
        selectMode.value = true
        selected.value = emptySet()
    }
}
