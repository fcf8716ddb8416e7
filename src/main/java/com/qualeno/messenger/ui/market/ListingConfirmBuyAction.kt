/*
 * Builds a click handler that sets the pending confirmation to buy.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

private fun listingConfirmBuyAction(confirmAction: MutableState<String?>): () -> Unit =
    {
        confirmAction.value = "buy"
    }
