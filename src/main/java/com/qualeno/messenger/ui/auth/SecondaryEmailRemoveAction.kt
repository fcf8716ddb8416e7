/*
 * Callback that starts removing the secondary email: it sets loading, clears any earlier error,
 * then launches removeSecondaryEmailAndReset in the supplied scope. Every state holder it was
 * built with is handed through to that function, so the launched work can write to the same state
 * the UI reads.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SecondaryEmailRemoveAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val auth: AuthRepository,
    private val onDone: () -> Unit,
    private val confirmRemove: MutableState<Boolean>,
    private val info: MutableState<String?>,
    private val currentSecondary: MutableState<String?>,
    private val secondaryVerified: MutableState<Boolean>,
    private val secondaryStatus: MutableState<String?>,
    private val email: MutableState<String>,
    private val step: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // These two writes happen right away, before the coroutine runs, so the busy state and
        // cleared error show at once.
        loading.value = true
        error.value = null
        // launch returns at once; invoke never waits for the removal to finish.
        scope.launch {
            removeSecondaryEmailAndReset(
                auth = auth,
                onDone = onDone,
                confirmRemove = confirmRemove,
                info = info,
                currentSecondary = currentSecondary,
                secondaryVerified = secondaryVerified,
                secondaryStatus = secondaryStatus,
                email = email,
                step = step,
                error = error,
                loading = loading,
            )
        }
    }
}
