/*
 * Renders the seller's quote form as a lazy list item, passing amount, ETA, note, busy state,
 * submit action and button label straight to RfqSellerQuoteForm. The caller owns all field values,
 * and each one changes only through its change callback.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.RfqDto

internal class RfqSellerQuoteItem(
    private val detail: RfqDto,
    private val quoteAmount: String,
    private val onQuoteAmountChange: (String) -> Unit,
    private val quoteEtaDays: String,
    private val onQuoteEtaDaysChange: (String) -> Unit,
    private val quoteNote: String,
    private val onQuoteNoteChange: (String) -> Unit,
    private val busy: Boolean,
    private val onSubmitQuote: () -> Unit,
    private val quoteSubmitLabel: String,
) {
    @Composable
    fun Content(scope: LazyItemScope) = with(scope) {
        // When the RFQ has no currency, the form shows AED, so a null currency still yields a
        // label.
        RfqSellerQuoteForm(
            currency = detail.currency ?: "AED",
            quoteAmount = quoteAmount,
            onQuoteAmountChange = onQuoteAmountChange,
            quoteEtaDays = quoteEtaDays,
            onQuoteEtaDaysChange = onQuoteEtaDaysChange,
            quoteNote = quoteNote,
            onQuoteNoteChange = onQuoteNoteChange,
            busy = busy,
            onSubmitQuote = onSubmitQuote,
            quoteSubmitLabel = quoteSubmitLabel,
        )
    }
}
