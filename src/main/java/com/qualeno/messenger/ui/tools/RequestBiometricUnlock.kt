/*
 * Captures the activity and the vault screen's states so that a no-argument handler can start the
 * biometric unlock through requestBiometric.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import com.qualeno.messenger.data.LockFolderItem
import com.qualeno.messenger.data.LockFolderStore

internal class RequestBiometricUnlock(
    private val activity: FragmentActivity,
    private val errorState: MutableState<String>,
    private val unlockedState: MutableState<Boolean>,
    private val pinState: MutableState<String>,
    private val store: LockFolderStore,
    private val filterKindState: MutableState<String>,
    private val filesState: MutableState<List<LockFolderItem>>,
) : Function0<Unit> {
    /**
     * The state holders themselves are passed, not their current values, so requestBiometric reads
     * and writes them at whatever time it runs.
     */
    override fun invoke() {
        requestBiometric(
            activity, errorState, unlockedState, pinState, store,
            filterKindState, filesState,
        )
    }
}
