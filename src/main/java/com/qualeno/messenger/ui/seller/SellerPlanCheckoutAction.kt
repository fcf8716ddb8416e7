/*
 * Acts as a no-argument callback that passes a fixed status message to onSubscribed, then calls
 * onDismiss.
 */
package com.qualeno.messenger.ui.seller

class SellerPlanCheckoutAction(
    private val onSubscribed: (String) -> Unit,
    private val onDismiss: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        onSubscribed("Plan list opened locally \u2014 checkout not claimed live.")
        onDismiss()
    }
}
