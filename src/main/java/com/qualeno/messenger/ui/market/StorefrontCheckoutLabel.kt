/*
 * Builds the text shown on the cart checkout button from two states: the item count and whether a
 * Stripe top-up is needed.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

internal class StorefrontCheckoutLabel(
    private val cartCount: MutableState<Int>,
    private val cartNeedsStripeTopup: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(
        rowScope: RowScope
    ) {
        // The checks run in order, so an empty cart wins over a pending top-up. Count 0 with a
        // top-up needed still reads "Checkout cart (empty)", count 3 with a top-up needed reads
        // the top-up text, and count 3 without one reads "Checkout cart (3)". Negative counts also
        // read as empty. maxLines is unlimited, so longer text wraps instead of being cut off.
        Text(
            text = (
                    if (cartCount.value <= 0) "Checkout cart (empty)"
                    else if (cartNeedsStripeTopup.value)
                        "Pay after Stripe top-up · then checkout"
                    else "Checkout cart (${cartCount.value})"
                    ),
            modifier = (Modifier),
            color = (Color.Unspecified),
            fontSize = (TextUnit.Unspecified),
            fontStyle = (null),
            fontWeight = (null),
            fontFamily = (null),
            letterSpacing = (TextUnit.Unspecified),
            textDecoration = (null),
            textAlign = (null),
            lineHeight = (TextUnit.Unspecified),
            overflow = (TextOverflow.Clip),
            softWrap = (true),
            maxLines = (Int.MAX_VALUE),
            minLines = (1),
            onTextLayout = (null),
            style = (LocalTextStyle.current),
        )
    }
}
