/*
 * Callback that stores every edited text into the shared phone state unchanged.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class PhoneChanged(private val phone: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        phone.value = text
    }
}
