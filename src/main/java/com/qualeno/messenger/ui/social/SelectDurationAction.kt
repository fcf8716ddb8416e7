/*
 * Stores its fixed duration key in the shared selectedDuration state, which buySeat reads when
 * purchasing.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

class SelectDurationAction(
    private val dur: String,
    private val selectedDuration: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedDuration.value = dur
    }
}
