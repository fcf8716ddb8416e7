/*
 * Callback that stores every edited text into the shared city state unchanged.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class CityChanged(private val city: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        city.value = text
    }
}
