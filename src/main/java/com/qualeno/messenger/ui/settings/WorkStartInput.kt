/*
 * Keeps only the digits of the typed start hour and at most two of them, so "8:30" becomes "83".
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

class WorkStartInput(
    private val workStart: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        workStart.value = it.filter { c -> c.isDigit() }.take(2)
    }
}
