/*
 * Draws the bold heading above the quote list, showing how many quotes the list holds.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.qualeno.messenger.data.api.RfqQuoteDto

internal class RfqQuotesTitleItem(
    private val quotes: List<RfqQuoteDto>,
) {
    @Composable
    fun Content(scope: LazyItemScope) = with(scope) {
        // With three quotes the text reads "Quotes (3) · lowest first"; this class only labels the
        // list and does not sort it.
        Text(
            "Quotes (${quotes.size}) · lowest first",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
        )
    }
}
