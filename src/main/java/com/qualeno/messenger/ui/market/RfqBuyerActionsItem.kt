/*
 * Holds the buyer's flags and callbacks for one list item and renders them as RfqBuyerActionsRow.
 * The pay callback is wrapped in PayAcceptedAction, so the row gets a no-argument handler that
 * does nothing while no quote is accepted. The invite code passed to the row is derived from the
 * detail and from where the screen was opened.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.RfqDto
import com.qualeno.messenger.data.api.RfqQuoteDto

internal class RfqBuyerActionsItem(
    private val canCancel: Boolean,
    private val canPayAccepted: Boolean,
    private val busy: Boolean,
    private val onCancelRfq: () -> Unit,
    private val canEdit: Boolean,
    private val onEdit: () -> Unit,
    private val canReopen: Boolean,
    private val onReopen: () -> Unit,
    private val detail: RfqDto,
    private val fromOpen: Boolean,
    private val accepted: RfqQuoteDto?,
    private val onPayAccepted: (RfqQuoteDto) -> Unit,
) {
    @Composable
    fun Content(scope: LazyItemScope) = with(scope) {
        // The invite code is hidden when isMine is explicitly false or fromOpen is true; a null
        // isMine with fromOpen false still passes detail.inviteCode.
        RfqBuyerActionsRow(
            canCancel = canCancel,
            canPayAccepted = canPayAccepted,
            busy = busy,
            onCancelRfq = onCancelRfq,
            onPayAccepted = PayAcceptedAction(
                accepted = accepted,
                onPayAccepted = onPayAccepted,
            ),
            canEdit = canEdit,
            onEdit = onEdit,
            canReopen = canReopen,
            onReopen = onReopen,
            inviteCode = if (detail.isMine == false || fromOpen) null else detail.inviteCode,
        )
    }
}
