/*
 * Builds the detail screen for a request-for-quote (RFQ): a header that summarises the request,
 * one card per seller quote with role-dependent buttons, buyer and seller action areas, a checkout
 * confirmation and a block-duration picker. Every composable here is stateless. Each one shows the
 * values it is given and reports user intent through callbacks, so network calls and screen state
 * stay with the caller. A shared `busy` flag disables the action buttons while a request is in
 * flight, and in the checkout and block-duration surfaces it also blocks dismissal. Checkout goes
 * through one entry point, which picks a bottom sheet or a dialog from a constant; both wrap the
 * same content.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.qualeno.messenger.data.api.RfqDto
import com.qualeno.messenger.data.api.RfqQuoteDto
import com.qualeno.messenger.ui.safety.RfqEscrowTimeline

/** Checkout uses a modal bottom sheet; set to false for the dialog fallback. */
private const val USE_MODAL_BOTTOM_SHEET = true

/**
 * Pairs of (value, label). RfqBlockDurationDialog shows the label on a button and passes the
 * value, such as "24h", to onPick. The list order is the order the buttons appear on screen.
 */
val RfqBlockDurations = listOf(
    "3h" to "3 hours",
    "24h" to "24 hours",
    "7d" to "7 days",
    "30d" to "30 days",
    "6m" to "6 months",
    "1y" to "1 year",
    "lifetime" to "Lifetime",
)

/**
 * Replaces every underscore with a space and uppercases only the first character, so "in_escrow"
 * becomes "In escrow". A null status gives "Pending". The quote status chip in RfqQuoteCompareRow
 * uses this.
 */
internal fun formatQuoteStatus(status: String?): String =
    status?.replace('_', ' ')?.replaceFirstChar { it.uppercase() } ?: "Pending"

/**
 * Returns null when neither bound is usable, and the header then leaves the budget line out. The
 * range form needs max > 0 but accepts any min: min 0 with max 500 gives "Budget: AED 0 – 500".
 * Min 200 with a null or zero max falls through to "Budget from AED 200".
 */
private fun formatBudgetLine(rfq: RfqDto): String? {
    val cur = rfq.currency ?: "AED"
    val min = rfq.budgetMin
    val max = rfq.budgetMax
    return when {
        min != null && max != null && max > 0 -> "Budget: $cur $min – $max"
        max != null && max > 0 -> "Budget up to $cur $max"
        min != null && min > 0 -> "Budget from $cur $min"
        else -> null
    }
}

/**
 * Stacks the request summary top to bottom. Each optional field is dropped when it is null or
 * blank, so a sparse RFQ shows only the scope line and the escrow timeline.
 */
@Composable
fun RfqDetailHeader(
    rfq: RfqDto,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Joins type, city and status with " · " and skips nulls. For example, type "product", no
        // city and status "in_escrow" give "Product · in escrow". When all three are null the
        // joined string is empty and "RFQ" is shown instead.
        val scope = listOfNotNull(
            rfq.type?.replaceFirstChar { it.uppercase() },
            rfq.city,
            rfq.status?.replace('_', ' '),
        ).joinToString(" · ").ifBlank { "RFQ" }
        Text(scope, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Either source is enough to count a quote as accepted: a server-set acceptedQuote, or any
        // listed quote whose status equals "accepted" in any letter case.
        val hasAccepted = rfq.acceptedQuote != null ||
            (rfq.quotes ?: emptyList()).any { it.status.equals("accepted", ignoreCase = true) }
        // Escrow counts as paid when the RFQ status is paid, in_escrow or completed, or when any
        // quote has status "paid". equals on a null status returns false, so an RFQ with no status
        // relies only on its quotes.
        val escrowPaid = rfq.status.equals("paid", ignoreCase = true) ||
            rfq.status.equals("in_escrow", ignoreCase = true) ||
            rfq.status.equals("completed", ignoreCase = true) ||
            (rfq.quotes ?: emptyList()).any { it.status.equals("paid", ignoreCase = true) }
        RfqEscrowTimeline(
            rfqStatus = rfq.status,
            hasAcceptedQuote = hasAccepted,
            escrowPaid = escrowPaid,
            modifier = Modifier.padding(vertical = 4.dp),
        )
        rfq.category?.name?.takeIf { it.isNotBlank() }?.let {
            Text("Category: $it", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        rfq.description?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = MaterialTheme.typography.bodyMedium)
        }
        // Joins quantity and unit with a space: quantity 3 and unit "kg" give "Qty: 3 kg", and a
        // unit alone still shows. The trim and blank check hide the line when there is no quantity
        // and the unit is empty.
        val qtyLine = listOfNotNull(rfq.quantity?.toString(), rfq.unit).joinToString(" ").trim()
        if (qtyLine.isNotBlank()) {
            Text("Qty: $qtyLine", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Each spec line appears only when its field has text. Condition and service mode get
        // their first letter uppercased, so "new" becomes "Condition: New".
        listOfNotNull(
            rfq.brand?.takeIf { it.isNotBlank() }?.let { "Brand: $it" },
            rfq.model?.takeIf { it.isNotBlank() }?.let { "Model: $it" },
            rfq.condition?.takeIf { it.isNotBlank() }?.let { "Condition: ${it.replaceFirstChar { c -> c.uppercase() }}" },
            rfq.serviceMode?.takeIf { it.isNotBlank() }?.let { "Mode: ${it.replaceFirstChar { c -> c.uppercase() }}" },
        ).forEach { Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        rfq.specs?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = MaterialTheme.typography.bodySmall)
        }
        formatBudgetLine(rfq)?.let {
            Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        rfq.deliveryNotes?.takeIf { it.isNotBlank() }?.let {
            Text("Delivery: $it", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Blank URLs are filtered out before the emptiness check, so a list of empty strings shows
        // no image strip. Only the first five remaining URLs are drawn, as 64dp cropped
        // thumbnails, and the rest are left out.
        val images = rfq.images.orEmpty().filter { it.isNotBlank() }
        if (images.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                images.take(5).forEach { url ->
                    AsyncImage(
                        model = url,
                        contentDescription = null,
                        modifier = Modifier
                            .size(64.dp)
                            .clip(RoundedCornerShape(8.dp)),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
        }
    }
}

/**
 * Draws one quote card. Each optional button appears only when its show flag is true and its
 * callback is non-null. Accept is the exception: its callback is required, so it depends on
 * showAccept alone. Every button is disabled while busy.
 */
@Composable
fun RfqQuoteCompareRow(
    quote: RfqQuoteDto,
    currency: String,
    showAccept: Boolean,
    onAccept: () -> Unit,
    busy: Boolean,
    modifier: Modifier = Modifier,
    showWithdraw: Boolean = false,
    onWithdraw: (() -> Unit)? = null,
    showDecline: Boolean = false,
    onDecline: (() -> Unit)? = null,
    showMessage: Boolean = false,
    onMessage: (() -> Unit)? = null,
    showBlock: Boolean = false,
    onBlock: (() -> Unit)? = null,
) {
    // The quote's own currency takes priority over the RFQ-level currency passed in.
    val rowCurrency = quote.currency ?: currency
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
    ) {
        Column(Modifier.padding(12.dp)) {
            // A missing amount prints as a dash, for example "AED —".
            Text(
                "$rowCurrency ${quote.amount ?: "—"}",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                quote.business?.displayName ?: "Seller",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge,
            )
            quote.etaDays?.let {
                Text(
                    "ETA: $it day(s)",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            quote.note?.takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(2.dp))
                Text(it, style = MaterialTheme.typography.bodySmall)
            }
            // The chip is disabled so it acts as a read-only badge, and its onClick does nothing.
            // The disabled colours are overridden so the badge keeps the primary container tint
            // instead of looking greyed out.
            quote.status?.let { status ->
                Spacer(Modifier.height(6.dp))
                AssistChip(
                    onClick = {},
                    label = { Text(formatQuoteStatus(status)) },
                    enabled = false,
                    colors = AssistChipDefaults.assistChipColors(
                        disabledContainerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.65f),
                        disabledLabelColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    ),
                )
            }
            // The row is entered when either flag is set, but Decline also needs a non-null
            // onDecline. With showDecline true, onDecline null and showAccept false, only a spacer
            // and an empty row are drawn.
            if (showAccept || showDecline) {
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    if (showDecline && onDecline != null) {
                        OutlinedButton(
                            onClick = onDecline,
                            modifier = Modifier.weight(1f),
                            enabled = !busy,
                        ) { Text("Decline") }
                    }
                    // Accept and Decline each take weight 1f, so they split the row evenly, and a
                    // single button fills it.
                    if (showAccept) {
                        Button(
                            onClick = onAccept,
                            modifier = Modifier.weight(1f),
                            enabled = !busy,
                        ) {
                            // While busy, a spinner replaces the label. The button is disabled at
                            // the same time, so the spinner is only a visual cue.
                            if (busy) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(18.dp),
                                    color = MaterialTheme.colorScheme.onPrimary,
                                    strokeWidth = 2.dp,
                                )
                            } else {
                                Text("Accept")
                            }
                        }
                    }
                }
            }
            if (showWithdraw && onWithdraw != null) {
                Spacer(Modifier.height(8.dp))
                OutlinedButton(
                    onClick = onWithdraw,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                ) { Text("Withdraw my quote") }
            }
            // Message and Block seller share a second row under the same rule as above: each needs
            // both its flag and its callback.
            if ((showMessage && onMessage != null) || (showBlock && onBlock != null)) {
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    if (showMessage && onMessage != null) {
                        OutlinedButton(
                            onClick = onMessage,
                            modifier = Modifier.weight(1f),
                            enabled = !busy,
                        ) { Text("Message") }
                    }
                    if (showBlock && onBlock != null) {
                        OutlinedButton(
                            onClick = onBlock,
                            modifier = Modifier.weight(1f),
                            enabled = !busy,
                        ) { Text("Block seller") }
                    }
                }
            }
        }
    }
}

/**
 * Stacks buyer actions at full width in a fixed order: invite code, pay, edit, re-open, cancel.
 * Pay and cancel take required callbacks and check only their flags. Edit and re-open also need
 * non-null callbacks.
 */
@Composable
fun RfqBuyerActionsRow(
    canCancel: Boolean,
    canPayAccepted: Boolean,
    busy: Boolean,
    onCancelRfq: () -> Unit,
    onPayAccepted: () -> Unit,
    modifier: Modifier = Modifier,
    canEdit: Boolean = false,
    onEdit: (() -> Unit)? = null,
    canReopen: Boolean = false,
    onReopen: (() -> Unit)? = null,
    inviteCode: String? = null,
) {
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The invite code is display-only text and appears only when it is non-blank.
        inviteCode?.takeIf { it.isNotBlank() }?.let {
            Text(
                "Invite code: $it",
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.primary,
            )
        }
        if (canPayAccepted) {
            Button(
                onClick = onPayAccepted,
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
            ) { Text("Pay / Checkout") }
        }
        if (canEdit && onEdit != null) {
            OutlinedButton(
                onClick = onEdit,
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
            ) { Text("Edit RFQ") }
        }
        if (canReopen && onReopen != null) {
            Button(
                onClick = onReopen,
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
            ) { Text("Re-open to market") }
        }
        if (canCancel) {
            OutlinedButton(
                onClick = onCancelRfq,
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
            ) { Text("Cancel RFQ") }
        }
    }
}

/**
 * The three fields are controlled: the caller holds their text and updates it through the change
 * callbacks. The form keeps no state of its own, so it shows only what the caller passes back.
 */
@Composable
fun RfqSellerQuoteForm(
    currency: String,
    quoteAmount: String,
    onQuoteAmountChange: (String) -> Unit,
    quoteEtaDays: String,
    onQuoteEtaDaysChange: (String) -> Unit,
    quoteNote: String,
    onQuoteNoteChange: (String) -> Unit,
    busy: Boolean,
    onSubmitQuote: () -> Unit,
    modifier: Modifier = Modifier,
    quoteSubmitLabel: String = "Submit quote",
) {
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Submit your quote", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        // The Decimal keyboard type only suggests a numeric keypad and does not limit the
        // characters typed. Validation happens in the canSubmit check below.
        OutlinedTextField(
            value = quoteAmount,
            onValueChange = onQuoteAmountChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Amount ($currency)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        OutlinedTextField(
            value = quoteEtaDays,
            onValueChange = onQuoteEtaDaysChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("ETA (days)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        OutlinedTextField(
            value = quoteNote,
            onValueChange = onQuoteNoteChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Note") },
        )
        // Submit is enabled only when not busy and the trimmed amount parses as a Double. " 12.5 "
        // passes; "12,5" and "" fail. ETA and note are not checked here, so an empty or
        // non-numeric ETA does not block submission.
        val canSubmit = !busy && quoteAmount.trim().toDoubleOrNull() != null
        Button(
            onClick = onSubmitQuote,
            modifier = Modifier.fillMaxWidth(),
            enabled = canSubmit,
        ) {
            if (busy) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    strokeWidth = 2.dp,
                )
            } else {
                Text(quoteSubmitLabel)
            }
        }
    }
}

/**
 * Callers pass the same parameters whichever implementation the constant selects.
 */
@Composable
fun RfqCheckoutSheet(
    quote: RfqQuoteDto,
    honesty: String?,
    busy: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    if (USE_MODAL_BOTTOM_SHEET) {
        RfqCheckoutBottomSheet(
            quote = quote,
            honesty = honesty,
            busy = busy,
            onConfirm = onConfirm,
            onDismiss = onDismiss,
        )
    } else {
        RfqCheckoutSheetFallback(
            quote = quote,
            honesty = honesty,
            busy = busy,
            onConfirm = onConfirm,
            onDismiss = onDismiss,
        )
    }
}

@Composable
private fun RfqCheckoutBottomSheet(
    quote: RfqQuoteDto,
    honesty: String?,
    busy: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // confirmValueChange is captured once when the sheet state is created. Reading busy through
    // this updated state lets it see the current value rather than the value from the first
    // composition.
    val currentBusy = rememberUpdatedState(busy)
    // skipPartiallyExpanded opens the sheet straight to full height. The veto only refuses a move
    // to Hidden while busy, so a swipe-down cannot hide the sheet mid-payment; other state changes
    // are still allowed.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { it != SheetValue.Hidden || !currentBusy.value },
    )
    // Drops dismiss requests while busy. Without this guard, onDismissRequest would still call
    // onDismiss after the sheet state had refused to hide. The remember keys on busy and
    // onDismiss, so the lambda is rebuilt whenever either one changes.
    val dismissGuard = remember(busy, onDismiss) { { if (!busy) onDismiss() } }
    ModalBottomSheet(
        onDismissRequest = dismissGuard,
        sheetState = sheetState,
    ) {
        // The content gets onDismiss directly rather than the guard, because its Cancel button is
        // already disabled while busy.
        RfqCheckoutSheetContent(
            quote = quote,
            honesty = honesty,
            busy = busy,
            onConfirm = onConfirm,
            onDismiss = onDismiss,
            modifier = Modifier.padding(bottom = 24.dp),
        )
    }
}

@Composable
private fun RfqCheckoutSheetFallback(
    quote: RfqQuoteDto,
    honesty: String?,
    busy: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The same guard for the dialog form: back presses and taps outside are ignored while busy.
    val dismissGuard = remember(busy, onDismiss) { { if (!busy) onDismiss() } }
    Dialog(onDismissRequest = dismissGuard) {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp,
        ) {
            RfqCheckoutSheetContent(
                quote = quote,
                honesty = honesty,
                busy = busy,
                onConfirm = onConfirm,
                onDismiss = onDismiss,
            )
        }
    }
}

/**
 * Shared body for both checkout forms. It shows the seller name, the amount and a disclaimer above
 * Cancel and Pay buttons.
 */
@Composable
private fun RfqCheckoutSheetContent(
    quote: RfqQuoteDto,
    honesty: String?,
    busy: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            "Pay for accepted quote?",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = quote.business?.displayName ?: "Seller",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyLarge,
        )
        // The "AED" fallback is applied here on its own, because this view receives only the quote
        // and not the RFQ currency.
        val cur = quote.currency ?: "AED"
        Text(
            "$cur ${quote.amount ?: "—"}",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall,
        )
        // A non-null honesty text from the caller replaces the built-in disclaimer.
        Text(
            honesty ?: "Checkout uses Harborline wallet escrow — not Meta Pay.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
        ) {
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier.weight(1f),
                enabled = !busy,
            ) { Text("Cancel") }
            // Both buttons are disabled while busy, and the confirm button shows a spinner in
            // place of its label.
            Button(
                onClick = onConfirm,
                modifier = Modifier.weight(1f),
                enabled = !busy,
            ) {
                if (busy) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text("Pay / Checkout")
                }
            }
        }
    }
}

/**
 * Shows an explanation and two buttons that only forward to the caller's callbacks. Both buttons
 * are disabled while busy.
 */
@Composable
fun RfqOpenPrivacyActions(
    busy: Boolean,
    onHideRfq: () -> Unit,
    onBlockBuyer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            "Hide this request from your Open feed, or block this buyer so their next RFQs are not sent to you. They are not notified. Harborline Market only — not Meta Commerce.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        OutlinedButton(
            onClick = onHideRfq,
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy,
        ) { Text("Hide this RFQ") }
        OutlinedButton(
            onClick = onBlockBuyer,
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy,
        ) { Text("Block buyer on Market") }
    }
}

/**
 * Shows one button per RfqBlockDurations entry. Tapping a button passes that entry's value, such
 * as "7d", to onPick. There is no confirm button, so picking a duration is the confirmation.
 * Outside taps and back presses go through the busy guard, and Cancel is disabled while busy.
 */
@Composable
fun RfqBlockDurationDialog(
    title: String,
    busy: Boolean,
    onDismiss: () -> Unit,
    onPick: (String) -> Unit,
) {
    val dismissGuard = remember(busy, onDismiss) { { if (!busy) onDismiss() } }
    AlertDialog(
        onDismissRequest = dismissGuard,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    "They are not notified. RFQ block is Harborline Market privacy — not a Meta / WhatsApp ban.",
                    style = MaterialTheme.typography.bodySmall,
                )
                RfqBlockDurations.forEach { (value, label) ->
                    val onClick = remember(onPick, value) { { onPick(value) } }
                    TextButton(
                        onClick = onClick,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busy,
                    ) { Text(label) }
                }
            }
        },
        confirmButton = {},
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                enabled = !busy,
            ) { Text("Cancel") }
        },
    )
}
