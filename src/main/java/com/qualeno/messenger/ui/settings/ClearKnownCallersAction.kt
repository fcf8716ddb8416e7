/*
 * Callback that empties the known-callers store, then sets the shown count to zero and closes the
 * clear confirmation.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.KnownCallersStore

internal class ClearKnownCallersAction(
    private val knownStore: KnownCallersStore,
    private val knownCount: MutableIntState,
    private val confirmClearKnown: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        knownStore.clearAll()
        // Zero is written directly, so the count updates without reading the store again.
        knownCount.intValue = 0
        confirmClearKnown.value = false
    }
}
