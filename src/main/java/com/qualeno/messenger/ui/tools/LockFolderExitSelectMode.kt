/*
 * Click handler that leaves selection mode and empties the selection, so entering select mode
 * again starts with nothing chosen.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class LockFolderExitSelectMode(
    private val selectMode: MutableState<Boolean>,
    private val selected: MutableState<Set<String>>,
) : Function0<Unit> {
    override operator fun invoke() {
        selectMode.value = false
        selected.value = emptySet()
    }
}
