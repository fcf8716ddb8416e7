/*
 * Keeps only the digits of the typed end hour and at most two of them, so "1a9x5" becomes "19".
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

class WorkEndInput(
    private val workEnd: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        workEnd.value = it.filter { c -> c.isDigit() }.take(2)
    }
}
