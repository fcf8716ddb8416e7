/*
 * Wraps one RFQ so a lazy list item can draw its header by calling RfqDetailHeader with it.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.RfqDto

internal class RfqDetailHeaderItem(
    private val detail: RfqDto,
) {
    @Composable
    fun Content(scope: LazyItemScope) = with(scope) {
        RfqDetailHeader(detail)
    }
}
