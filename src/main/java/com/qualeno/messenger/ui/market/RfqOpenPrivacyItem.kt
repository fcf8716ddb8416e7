/*
 * Feeds the busy flag and the hide and block-buyer callbacks into RfqOpenPrivacyActions for one
 * lazy list item.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class RfqOpenPrivacyItem(
    private val busy: Boolean,
    private val onHideRfq: () -> Unit,
    private val onBlockBuyer: () -> Unit,
) {
    @Composable
    fun Content(scope: LazyItemScope) = with(scope) {
        // The arguments are passed through unchanged.
        RfqOpenPrivacyActions(
            busy = busy,
            onHideRfq = onHideRfq,
            onBlockBuyer = onBlockBuyer,
        )
    }
}
