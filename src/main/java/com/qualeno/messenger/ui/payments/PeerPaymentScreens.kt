package com.qualeno.messenger.ui.payments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.MessageDto

import kotlinx.coroutines.launch

/** Dialog to request or send a QualeNo peer-wallet payment. */
@Composable
fun PeerPaymentComposeDialog(
    conversationUuid: String,
    chat: ChatRepository,
    peerName: String? = null,
    initialTab: Int = 0,
    onDismiss: () -> Unit,
    onSent: (MessageDto) -> Unit,
) {
    // Tab 0 is Request and tab 1 is Send now. Out-of-range values are clamped, so 5 opens Send and
    // -1 opens Request.
    var tab by remember { mutableIntStateOf(initialTab.coerceIn(0, 1)) }
    var amount by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var balance by remember { mutableStateOf<Double?>(null) }
    var currency by remember { mutableStateOf("AED") }
    var loadFailed by remember { mutableStateOf(false) }
    var walletLoading by remember { mutableStateOf(true) }
    var pendingIn by remember { mutableStateOf(0) }
    var pendingOut by remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()

    // Reloads the balance and the pending request counts in the dialog's scope.
    fun refreshWallet() {
        scope.launch {
            walletLoading = true
            loadFailed = false
            // A wallet failure sets loadFailed. A null wallet clears the balance and falls back to
            // AED without counting as a failure.
            runCatching {
                val wallet = chat.wallet()
                balance = wallet?.availableBalance
                currency = wallet?.currency ?: "AED"
                loadFailed = false
            }.onFailure { loadFailed = true }
            // A history failure is ignored, so the pending counts keep their previous values and
            // no error is shown.
            runCatching {
                val hist = chat.paymentHistory("requests", 5)
                pendingIn = hist.pendingIncoming ?: 0
                pendingOut = hist.pendingOutgoing ?: 0
            }
            walletLoading = false
        }
    }

    LaunchedEffect(Unit) { refreshWallet() }

    // Unparsable text such as "abc" or "1,5" becomes 0.0. Because it is not blank, it then counts
    // as invalid below.
    val amountValue = amount.toDoubleOrNull() ?: 0.0
    val amountBlank = amount.isBlank()
    // The minimum is 1.00, so "0.5", "0" and "abc" are all invalid, while "" is only blank.
    val amountInvalid = amount.isNotBlank() && amountValue < 1.0
    // This only applies on the Send tab and only once a balance is known. An unknown balance never
    // blocks sending. With a balance of 10.0 and an amount of "12", confirm is disabled.
    val insufficient = tab == 1 && balance != null && amountValue > balance!!
    val balanceEmpty = tab == 1 && balance != null && balance!! <= 0
    val partner = peerName?.takeIf { it.isNotBlank() } ?: "them"

    // Branch order matters. A refresh while a balance is already known keeps showing that balance
    // instead of the loading text.
    val statusLine = when {
        walletLoading && balance == null -> "Busy · loading QualeNo wallet…"
        loadFailed && balance == null -> "Soft-fail error · couldn’t load wallet balance"
        balance != null -> "%.2f %s available".format(balance, currency)
        else -> "Wallet balance unavailable · soft-fail — Retry or Dismiss"
    }

    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = {
            Text(
                if (!peerName.isNullOrBlank()) "Money · $peerName" else "QualeNo wallet",
            )
        },
        text = {
            Column {
                Text(
                    "QualeNo wallet only — not WhatsApp Pay, Meta Pay, UPI, or bank rails. " +
                        "Soft-fail empty/busy/error + Retry/Dismiss OK until licensed Pay ships. (Partial-2 — not Done)",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    statusLine,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = if (loadFailed && balance == null)
                        MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                )
                // Dismiss only clears loadFailed. With no balance, the status line then falls
                // through to its last branch.
                if (loadFailed && balance == null) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Soft-fail error loading balance — Retry or Dismiss. Still QualeNo wallet only (≠ WhatsApp Pay · Partial-2).",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        TextButton(
                            onClick = { refreshWallet() },
                            enabled = !busy && !walletLoading,
                        ) { Text("Retry") }
                        // Hides the load-error notice without closing the dialog.
                        TextButton(
                            onClick = { loadFailed = false },
                            enabled = !busy && !walletLoading,
                        ) { Text("Dismiss") }
                    }
                }
                if (balanceEmpty) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Empty wallet soft-fail — top up before sending. Requests still work. Soft-fail ≠ Pay Done (Partial-2).",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                if (pendingIn > 0 || pendingOut > 0) {
                    Spacer(Modifier.height(4.dp))
                    // With 2 incoming and 1 outgoing, this reads "2 to pay · 1 awaiting".
                    val summary = buildString {
                        if (pendingIn > 0) append("$pendingIn to pay")
                        if (pendingIn > 0 && pendingOut > 0) append(" · ")
                        if (pendingOut > 0) append("$pendingOut awaiting")
                    }
                    Text(
                        summary,
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Spacer(Modifier.height(8.dp))
                TabRow(selectedTabIndex = tab) {
                    Tab(
                        selected = tab == 0,
                        onClick = { tab = 0 },
                        text = { Text("Request") },
                        enabled = !busy,
                    )
                    Tab(
                        selected = tab == 1,
                        onClick = { tab = 1 },
                        text = { Text("Send now") },
                        enabled = !busy,
                    )
                }
                Spacer(Modifier.height(8.dp))
                Text(
                    if (tab == 0) {
                        "Ask $partner for a QualeNo wallet payment — not WhatsApp Pay or UPI. Soft-fail empty/busy/error OK. (Partial-2)"
                    } else {
                        "Send from your QualeNo wallet to $partner. Soft-fail empty balance/busy/error — top up first. Not WhatsApp Pay. (Partial-2)"
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = amount,
                    onValueChange = { amount = it; error = null },
                    label = { Text("Amount ($currency)") },
                    supportingText = {
                        Text(
                            when {
                                amountInvalid -> "Minimum 1.00 $currency"
                                amountBlank -> "Amount in $currency"
                                else -> currency
                            },
                        )
                    },
                    singleLine = true,
                    isError = amountInvalid || insufficient || (amount.isBlank() && error != null),
                    enabled = !busy,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    label = { Text("Note") },
                    singleLine = true,
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth(),
                )
                if (insufficient) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "Soft-fail · not enough wallet balance. Top up first, then send (≠ WhatsApp Pay).",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                if (busy) {
                    Spacer(Modifier.height(8.dp))
                    LinearProgressIndicator(Modifier.fillMaxWidth())
                }
                error?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        it,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !busy && !insufficient,
                onClick = {
                    scope.launch {
                        // Blank and invalid amounts are rejected before busy is set, so the form
                        // stays editable. Confirm stays enabled for these cases so the message can
                        // be shown. It is disabled only when busy or when the balance is
                        // insufficient.
                        if (amount.isBlank()) {
                            error = "Enter an amount to continue. QualeNo wallet only (Partial-2)."
                            return@launch
                        }
                        if (amountInvalid) {
                            error = "Amount must be at least 1.00. Soft-fail — not a WhatsApp Pay limit."
                            return@launch
                        }
                        busy = true
                        error = null
                        // The tab tabs are disabled while busy, so the tab read here matches the
                        // one the user confirmed.
                        runCatching {
                            val msg = if (tab == 0) {
                                chat.requestPeerPayment(
                                    conversationUuid = conversationUuid,
                                    amount = amountValue,
                                    note = note.ifBlank { null },
                                )
                            } else {
                                chat.sendPeerPayment(
                                    conversationUuid = conversationUuid,
                                    amount = amountValue,
                                    note = note.ifBlank { null },
                                )
                            }
                            // onSent and onDismiss run only on success. On failure the dialog
                            // stays open with the mapped error.
                            msg?.let(onSent)
                            onDismiss()
                        }.onFailure { error = friendlyPaymentError(it.message) }
                        // busy is reset after both success and failure.
                        busy = false
                    }
                },
            ) {
                Text(
                    when {
                        busy && tab == 0 -> "Busy · Requesting…"
                        busy && tab == 1 -> "Busy · Sending…"
                        tab == 0 -> "Request money"
                        else -> "Send money"
                    },
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy) { Text("Cancel") }
        },
    )
}

/**
 * This turns a raw failure message into user text. Null or blank input gets the generic message,
 * and unmatched messages pass through trimmed.
 */
private fun friendlyPaymentError(raw: String?): String {
    val msg = raw?.trim().orEmpty()
    if (msg.isBlank()) {
        return "Soft-fail error · couldn’t complete QualeNo wallet action. Retry or Dismiss (not WhatsApp Pay · Partial-2)."
    }
    return when {
        // The balance check comes first. A message such as "insufficient amount" therefore gets
        // the balance text, not the raw pass-through.
        msg.contains("balance", true) || msg.contains("insufficient", true) ->
            "Not enough QualeNo wallet balance. Top up, then try again (not WhatsApp Pay · Partial-2)."
        // Amount and range messages are shown as received.
        msg.contains("between", true) || msg.contains("amount", true) -> msg
        msg.contains("disabled", true) ->
            "Peer wallet payments are temporarily unavailable. Soft-fail busy — try later (still Partial-2 ≠ Pay)."
        // All matches ignore case, so "Network error" and "TIMEOUT" both map here.
        msg.contains("Unable to resolve host", true) ||
            msg.contains("failed to connect", true) ||
            msg.contains("timeout", true) ||
            msg.contains("network", true) ->
            "Network soft-fail error. Check connection — Retry or Dismiss. QualeNo wallet only (not WhatsApp Pay)."
        else -> msg
    }
}

/** Chat bubble content for peer wallet payment messages. */
@Composable
fun PeerPaymentMessageContent(
    message: MessageDto,
    myUserId: Long?,
    mine: Boolean,
    busy: Boolean,
    onPay: (paymentUuid: String) -> Unit,
    onDecline: (paymentUuid: String) -> Unit,
    onCancel: (paymentUuid: String) -> Unit = {},
) {
    val payload = message.payload
    // paymentStatus takes precedence over status, and a missing value means pending. Lowercasing
    // lets "PAID" match the branches below.
    val status = (payload?.paymentStatus ?: payload?.status ?: "pending").lowercase()
    // When both amount and price are null, the bubble shows only the currency.
    val amount = payload?.amount ?: payload?.price
    val currency = payload?.currency ?: "AED"
    val note = payload?.note ?: payload?.paymentNote
    val uuid = payload?.paymentUuid
    // A message counts as a request if either its type or its payload kind says so.
    val isRequest = message.type == "payment_request" || payload?.kind == "request"
    val isPayer = myUserId != null && payload?.payerId == myUserId
    // A request the user sent themselves counts as theirs even without a requesterId. A null
    // myUserId never matches.
    val isRequester = myUserId != null && (
        payload?.requesterId == myUserId || (mine && isRequest)
        )
    // Only the named payer of a pending request sent by someone else can pay or decline, and only
    // when a payment uuid is present.
    val canPay = isRequest && status == "pending" && isPayer && !mine && !uuid.isNullOrBlank()
    // Cancelling is limited to the user's own pending requests with a uuid.
    val canCancel = isRequest && status == "pending" && isRequester && mine && !uuid.isNullOrBlank()
    val title = payload?.title ?: if (isRequest) "Money request" else "Wallet payment"

    Column(Modifier.fillMaxWidth()) {
        Text(
            title,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.primary,
        )
        Text(
            "QualeNo wallet · not WhatsApp Pay / UPI / bank · Partial-2 · soft-fail empty/busy/error OK",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(4.dp))
        // With an amount of 12.5, this shows "12.50 AED".
        Text(
            listOfNotNull(amount?.let { "%.2f".format(it) }, currency).joinToString(" "),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        if (!note.isNullOrBlank()) {
            Text(note, style = MaterialTheme.typography.bodySmall)
        }
        Text(
            when (status) {
                "pending" -> when {
                    busy && canPay -> "Busy · Paying from wallet…"
                    canPay -> "Awaiting your wallet payment"
                    canCancel -> "Awaiting their wallet payment"
                    else -> "Pending"
                }
                "paid" -> "Paid (wallet)"
                "cancelled" -> "Cancelled"
                "declined" -> "Declined"
                else -> status.replaceFirstChar { it.uppercase() }
            },
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The progress bar appears only on a bubble that offers this user an action.
        if (busy && (canPay || canCancel)) {
            Spacer(Modifier.height(6.dp))
            LinearProgressIndicator(Modifier.fillMaxWidth())
        }
        if (canPay) {
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // uuid is non-null here because canPay requires a non-blank uuid. canCancel does
                // the same for the cancel button.
                Button(
                    onClick = { onPay(uuid!!) },
                    enabled = !busy,
                ) { Text(if (busy) "Paying…" else "Pay from GL wallet") }
                OutlinedButton(
                    onClick = { onDecline(uuid!!) },
                    enabled = !busy,
                ) { Text("Decline") }
            }
        }
        if (canCancel) {
            Spacer(Modifier.height(8.dp))
            OutlinedButton(
                onClick = { onCancel(uuid!!) },
                enabled = !busy,
            ) { Text(if (busy) "Cancelling…" else "Cancel request") }
        }
    }
}
