/*
 * Sets a new PIN once both entries match, then marks a PIN as present, unlocks, and clears both
 * fields.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.LockFolderStore

internal class PinSetup(
    private val columnScope: ColumnScope,
    private val errorState: MutableState<String>,
    private val pinState: MutableState<String>,
    private val pin2State: MutableState<String>,
    private val store: LockFolderStore,
    private val hasPinState: MutableState<Boolean>,
    private val unlockedState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // Cleared first so an earlier message does not remain after a successful setup.
        errorState.value = ""
        if (pinState.value != pin2State.value) {
            errorState.value = "PINs do not match"
            return
        }
        // If setPin throws, no flag or field below changes, and the exception message, or Failed,
        // is shown instead.
        runCatching {
            store.setPin(pinState.value)
            hasPinState.value = true
            unlockedState.value = true
            pinState.value = ""
            pin2State.value = ""
        }.onFailure { e -> errorState.value = e.message ?: "Failed" }
    }
}
