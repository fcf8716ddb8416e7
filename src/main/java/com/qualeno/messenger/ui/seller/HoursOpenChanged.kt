/*
 * Stores edited opening-time text cut to five characters, so "09:00:00" is kept as "09:00".
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class HoursOpenChanged(
    private val hoursOpen: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        hoursOpen.value = it.take(5)
    }
}
