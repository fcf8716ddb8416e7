package com.qualeno.messenger.ui.payments

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.PeerPaymentDto
import com.qualeno.messenger.data.api.WalletDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The history filters the server takes (`GET payments?filter=`), with their chip labels. */
private val walletHistoryFilters = listOf("all" to "All", "sent" to "Sent", "received" to "Received", "requests" to "Requests")

/**
 * Wallet history: the balance with a Stripe top-up, the peer payments waiting on either side (pay,
 * decline or cancel them), and the filtered history, whose rows open their receipt.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WalletHistoryScreen(
    chat: ChatRepository,
    onBack: () -> Unit,
    onOpenReceipt: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val filter = remember { mutableStateOf("all") }
    val items = remember { mutableStateOf<List<PeerPaymentDto>>(emptyList()) }
    val wallet = remember { mutableStateOf<WalletDto?>(null) }
    val pendingIncoming = remember { mutableStateOf<List<PeerPaymentDto>>(emptyList()) }
    val pendingOutgoing = remember { mutableStateOf<List<PeerPaymentDto>>(emptyList()) }
    val pendingInCount = remember { mutableIntStateOf(0) }
    val pendingOutCount = remember { mutableIntStateOf(0) }
    val emptyHint = remember { mutableStateOf("") }
    val disclaimer = remember { mutableStateOf("") }
    val historyTitle = remember { mutableStateOf("") }
    val actionBusy = remember { mutableStateOf(false) }
    val statusMessage = remember { mutableStateOf<String?>(null) }

    fun reload() = WalletHistoryScreenReload(
        scope, loading, error, chat, filter, items, wallet,
        pendingIncoming, pendingOutgoing, pendingInCount, pendingOutCount, emptyHint, disclaimer, historyTitle,
    )
    LaunchedEffect(Unit) { reload() }

    val onPay = PayPeerPaymentHandler(
        scope, actionBusy, chat, error, loading, filter, items, wallet,
        pendingIncoming, pendingOutgoing, pendingInCount, pendingOutCount, emptyHint, disclaimer, historyTitle,
    )
    val onDecline: (String) -> Unit = { uuid ->
        actionBusy.value = true
        scope.launch(
            block = DeclinePeerPaymentJob(
                chat, uuid, error, actionBusy, scope, loading, filter, items, wallet,
                pendingIncoming, pendingOutgoing, pendingInCount, pendingOutCount, emptyHint, disclaimer, historyTitle,
            ),
        )
    }
    val onCancel: (String) -> Unit = { uuid ->
        actionBusy.value = true
        scope.launch {
            runCatching { chat.cancelPeerPayment(uuid) }.onFailure { error.value = it.message ?: it.toString() }
            actionBusy.value = false
            reload()
        }
    }
    val checkout = WalletHistoryScreenCheckoutAction(
        chat, context, error, wallet, statusMessage, actionBusy, scope, loading, filter, items,
        pendingIncoming, pendingOutgoing, pendingInCount, pendingOutCount, emptyHint, disclaimer, historyTitle,
    )
    val topBarActions = WalletHistoryScreenTopBarActions(
        scope, loading, error, chat, filter, items, wallet,
        pendingIncoming, pendingOutgoing, pendingInCount, pendingOutCount, emptyHint, disclaimer, historyTitle, actionBusy,
    )

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(historyTitle.value.ifBlank { "Wallet" }) },
                navigationIcon = { WalletHistoryScreenBackButton(onBack)() },
                actions = { with(topBarActions) { invoke() } },
            )
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            item {
                Column(Modifier.fillMaxWidth().padding(16.dp)) {
                    if (loading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
                    val w = wallet.value
                    Text("Balance", style = MaterialTheme.typography.labelMedium)
                    Text(
                        w?.availableBalance?.let { "%.2f %s".format(it, w.currency.orEmpty()) } ?: "—",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                    if (disclaimer.value.isNotBlank()) {
                        Text(disclaimer.value, style = MaterialTheme.typography.bodySmall)
                    }
                    Button(
                        onClick = {
                            actionBusy.value = true
                            error.value = null
                            scope.launch { checkout() }
                        },
                        enabled = !actionBusy.value,
                        modifier = Modifier.padding(top = 8.dp),
                    ) { StripeTopUpLabel(actionBusy).invoke(this) }
                    statusMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                    error.value?.let { e ->
                        Text(e, color = MaterialTheme.colorScheme.error)
                        TextButton(onClick = { error.value = null }) { Text("Dismiss") }
                    }
                }
            }
            item {
                Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    walletHistoryFilters.forEach { (key, label) ->
                        FilterChip(
                            selected = filter.value == key,
                            onClick = {
                                filter.value = key
                                reload()
                            },
                            label = { Text(label) },
                        )
                    }
                }
            }
            if (pendingIncoming.value.isNotEmpty()) {
                item { WalletSectionTitle("To pay (${pendingInCount.intValue})") }
                items(pendingIncoming.value) { p ->
                    PendingPaymentRow(p, actionBusy.value, onPay, onDecline, onCancel)
                }
            }
            if (pendingOutgoing.value.isNotEmpty()) {
                item { WalletSectionTitle("Awaiting payment (${pendingOutCount.intValue})") }
                items(pendingOutgoing.value) { p ->
                    PendingPaymentRow(p, actionBusy.value, onPay, onDecline, onCancel)
                }
            }
            item { WalletSectionTitle("History") }
            if (items.value.isEmpty() && !loading.value) {
                item {
                    Text(
                        emptyHint.value.ifBlank { "No payments yet." },
                        modifier = Modifier.padding(16.dp),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            WalletHistoryListContent(items, onOpenReceipt).invoke(this)
        }
    }
}

@Composable
private fun WalletSectionTitle(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 4.dp),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
    )
}

/** A payment waiting on someone: what the server allows (pay, decline, cancel) as buttons. */
@Composable
private fun PendingPaymentRow(
    payment: PeerPaymentDto,
    busy: Boolean,
    onPay: (String) -> Unit,
    onDecline: (String) -> Unit,
    onCancel: (String) -> Unit,
) {
    val uuid = payment.uuid ?: return
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Text(
            listOfNotNull(payment.counterpartName, payment.amountLabel).joinToString(" · "),
            fontWeight = FontWeight.SemiBold,
        )
        payment.note?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (payment.canPay == true) {
                Button(onClick = { onPay(uuid) }, enabled = !busy) { Text("Pay from wallet") }
            }
            if (payment.canDecline == true) {
                OutlinedButton(onClick = { onDecline(uuid) }, enabled = !busy) { Text("Decline") }
            }
            if (payment.canCancel == true) {
                OutlinedButton(onClick = { onCancel(uuid) }, enabled = !busy) { Text("Cancel request") }
            }
        }
    }
}

/** One history row: who, when and the signed amount with its status; a tap opens the receipt. */
@Composable
internal fun WalletHistoryRow(
    payment: PeerPaymentDto,
    onOpenReceipt: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onOpenReceipt).padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Column(Modifier.weight(1f)) {
            Text(payment.counterpartName ?: payment.directionLabel ?: "Payment", fontWeight = FontWeight.SemiBold)
            Text(
                listOfNotNull(payment.directionLabel, payment.whenLabel ?: payment.createdAtLabel).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Column {
            Text(payment.signedAmountLabel ?: payment.amountLabel ?: payment.amount?.let { "%.2f".format(it) }.orEmpty())
            Text(payment.statusLabel ?: payment.status.orEmpty(), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Loads the history for the current filter: the payments, the wallet, the pending lists and their texts. */
internal fun WalletHistoryScreenReload(
    scope: CoroutineScope,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    chat: ChatRepository,
    filterState: MutableState<String>,
    itemsState: MutableState<List<PeerPaymentDto>>,
    walletState: MutableState<WalletDto?>,
    pendingIncomingState: MutableState<List<PeerPaymentDto>>,
    pendingOutgoingState: MutableState<List<PeerPaymentDto>>,
    pendingInCountState: MutableState<Int>,
    pendingOutCountState: MutableState<Int>,
    emptyHintState: MutableState<String>,
    disclaimerState: MutableState<String>,
    historyTitleState: MutableState<String>,
) {
    loadingState.value = true
    scope.launch {
        runCatching { chat.paymentHistory(filterState.value) }
            .onSuccess { r ->
                itemsState.value = r.payments
                r.wallet?.let { walletState.value = it }
                pendingIncomingState.value = r.pendingIncomingPayments
                pendingOutgoingState.value = r.pendingOutgoingPayments
                pendingInCountState.value = r.pendingIncoming ?: r.pendingIncomingPayments.size
                pendingOutCountState.value = r.pendingOutgoing ?: r.pendingOutgoingPayments.size
                emptyHintState.value = r.emptyHint.orEmpty()
                disclaimerState.value = r.disclaimer.orEmpty()
                historyTitleState.value = r.historyTitle.orEmpty()
            }
            .onFailure { errorState.value = friendlyWalletError(ApiError.message(it)) }
        loadingState.value = false
    }
}

/** A failure's message as the wallet screens show it; blank ones get a general text. */
internal fun friendlyWalletError(raw: String?): String {
    val msg = raw?.trim().orEmpty()
    return when {
        msg.isBlank() -> "Couldn’t load your wallet. Retry or Dismiss."
        msg.contains("Unable to resolve host", true) || msg.contains("failed to connect", true) ||
            msg.contains("timeout", true) -> "Network error. Check your connection and retry."
        else -> msg
    }
}
