/*
 * Builds a click handler that sets the pending confirmation to cart.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

private fun listingConfirmCartAction(confirmAction: MutableState<String?>): () -> Unit =
    {
        confirmAction.value = "cart"
    }
