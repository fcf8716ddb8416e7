/*
 * Callback with the same behaviour: each string passed in replaces the error state.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class RfqErrorUpdater2(
    private val error: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) { error.value = it }
}
