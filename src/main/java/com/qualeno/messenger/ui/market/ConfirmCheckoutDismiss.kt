/*
 * Closes the checkout confirmation by setting the shared flag to false whenever it is invoked.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

class ConfirmCheckoutDismiss(
    private val confirmCheckoutState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmCheckoutState.value = false
    }

}
