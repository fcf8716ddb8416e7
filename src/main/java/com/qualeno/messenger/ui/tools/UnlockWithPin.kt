/*
 * Checks the typed PIN against the store. A match runs doUnlock, and a mismatch shows Wrong PIN
 * while leaving the entered text in place.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.LockFolderItem
import com.qualeno.messenger.data.LockFolderStore

internal class UnlockWithPin(
    private val store: LockFolderStore,
    private val pinState: MutableState<String>,
    private val unlockedState: MutableState<Boolean>,
    private val errorState: MutableState<String>,
    private val filterKindState: MutableState<String>,
    private val filesState: MutableState<List<LockFolderItem>>,
) : Function0<Unit> {
    override fun invoke() {
        // The PIN is read from state at call time, so the latest typed text is the one checked.
        if (store.verifyPin(pinState.value)) {
            doUnlock(unlockedState, pinState, errorState, store, filterKindState, filesState)
        } else {
            errorState.value = "Wrong PIN"
        }
    }
}
