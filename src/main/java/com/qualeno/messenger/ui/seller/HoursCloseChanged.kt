/*
 * Stores edited closing-time text cut to its first five characters, so "18:30pm" becomes "18:30".
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class HoursCloseChanged(
    private val hoursClose: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        hoursClose.value = it.take(5)
    }
}
