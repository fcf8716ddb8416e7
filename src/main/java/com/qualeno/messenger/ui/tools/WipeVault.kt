/*
 * Wipes the vault through the store, then resets the screen state to match: no PIN, no pattern,
 * locked, biometrics off, no files and no error.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.LockFolderItem
import com.qualeno.messenger.data.LockFolderStore

internal class WipeVault(
    private val store: LockFolderStore,
    private val hasPinState: MutableState<Boolean>,
    private val hasPatternState: MutableState<Boolean>,
    private val unlockedState: MutableState<Boolean>,
    private val biometricOnState: MutableState<Boolean>,
    private val filesState: MutableState<List<LockFolderItem>>,
    private val errorState: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        store.wipe()
        // These resets run only after wipe returns, so if it throws, the screen state stays as it
        // was.
        hasPinState.value = false
        hasPatternState.value = false
        unlockedState.value = false
        biometricOnState.value = false
        filesState.value = emptyList()
        errorState.value = ""
    }
}
