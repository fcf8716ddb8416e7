/*
 * Copies free-form hours text into shared state unchanged, with no length limit or filtering.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class HoursTextChanged(
    private val hoursText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        hoursText.value = it
    }
}
