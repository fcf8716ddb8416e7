/*
 * Checks a drawn pattern, given as a list of cell numbers, against the store, then either runs the
 * shared doUnlock step or shows Wrong pattern.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.LockFolderItem
import com.qualeno.messenger.data.LockFolderStore

internal class UnlockWithPattern(
    private val store: LockFolderStore,
    private val unlockedState: MutableState<Boolean>,
    private val pinState: MutableState<String>,
    private val errorState: MutableState<String>,
    private val filterKindState: MutableState<String>,
    private val filesState: MutableState<List<LockFolderItem>>,
) : Function1<List<Int>, Unit> {
    override fun invoke(cells: List<Int>) {
        if (store.verifyPattern(cells)) {
            // Shares doUnlock with UnlockWithPin, which passes the same six values.
            doUnlock(unlockedState, pinState, errorState, store, filterKindState, filesState)
        } else {
            errorState.value = "Wrong pattern"
        }
    }
}
