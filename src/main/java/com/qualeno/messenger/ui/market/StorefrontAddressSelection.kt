package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

/**
 * Writes each chosen address id into the shared selectedAddressId state.
 */
internal class StorefrontAddressSelection(
    private val selectedAddressId: MutableState<String?>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        selectedAddressId.value = it
    }
}
