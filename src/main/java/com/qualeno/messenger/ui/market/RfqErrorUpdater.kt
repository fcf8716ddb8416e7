/*
 * Callback that writes each message it receives straight into the shared error state.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class RfqErrorUpdater(
    private val error: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) { error.value = it }
}
