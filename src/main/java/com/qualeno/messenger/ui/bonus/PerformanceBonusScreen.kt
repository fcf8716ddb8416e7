/*
 * Composes the whole performance bonus screen. It owns every piece of its state as a remembered
 * MutableState and hands those states to the section fragments (agreement, payment, allocations,
 * withdraw, refunds), which read and write them directly. A first LaunchedEffect runs the full
 * reload once. A second one watches refreshing and reloads the overview and then the secondary
 * lists whenever it turns true. The Stripe payment sheet is created here: a completed result
 * confirms the pending payment intent with the server, while cancel and failure only set the info
 * or error message.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.PerformanceBonusRepository
import com.qualeno.messenger.data.api.PbAllocationDto
import com.qualeno.messenger.data.api.PbEligibleUnitDto
import com.qualeno.messenger.data.api.PbOverviewDto
import com.qualeno.messenger.data.api.PbRefundDto
import com.qualeno.messenger.data.api.PbRefundQuoteDto
import com.qualeno.messenger.data.api.PbUnitDto
import com.qualeno.messenger.data.api.PbWithdrawalDto
import com.qualeno.messenger.ui.theme.GlColors
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.rememberPaymentSheet
import kotlinx.coroutines.launch

/**
 * Performance bonus: the agreement and its e-signature, buying units (wallet or Stripe), the
 * allocations, the bonus withdraw and refunds of units. The sections are the fragments beside this
 * file; they share the states held here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PerformanceBonusScreen(
    repo: PerformanceBonusRepository,
    onBack: () -> Unit,
    onOpenWalletHistory: (() -> Unit)?,
) {
    // Coroutines launched from this scope are cancelled when the screen leaves composition, so
    // in-flight loads and payments stop writing state after that.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val overview = remember { mutableStateOf<PbOverviewDto?>(null) }
    // loading starts true so the progress bar shows at once, before the first reload has run.
    val loading = remember { mutableStateOf(true) }
    val refreshing = remember { mutableStateOf(false) }
    val secondaryLoading = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    // error and info are nullable strings; null or blank means no message row is drawn.
    val error = remember { mutableStateOf<String?>(null) }
    val info = remember { mutableStateOf<String?>(null) }
    val hasSignature = remember { mutableStateOf(false) }
    val agreementVersion = remember { mutableStateOf("") }
    val agreementBody = remember { mutableStateOf("") }
    val agreementTitle = remember { mutableStateOf("") }
    val legalName = remember { mutableStateOf("") }
    val contribution = remember { mutableStateOf("") }
    // The pay method starts at "wallet"; the payment section switches it through payMethodState.
    val payMethod = remember { mutableStateOf("wallet") }
    // Holds the payment intent id the sheet callback confirms; when it is null, a completed
    // payment result does nothing here.
    val pendingPiId = remember { mutableStateOf<String?>(null) }
    val allocations = remember { mutableStateOf<List<PbAllocationDto>>(emptyList()) }
    val allocationsHint = remember { mutableStateOf<String?>(null) }
    val withdrawals = remember { mutableStateOf<List<PbWithdrawalDto>>(emptyList()) }
    val refunds = remember { mutableStateOf<List<PbRefundDto>>(emptyList()) }
    val eligibleUnits = remember { mutableStateOf<List<PbEligibleUnitDto>>(emptyList()) }
    val refundUnitUuid = remember { mutableStateOf("") }
    // Starts at "early", matching one of the two kind chips in the refunds section.
    val refundKind = remember { mutableStateOf("early") }
    val refundQuote = remember { mutableStateOf<PbRefundQuoteDto?>(null) }

    // Built anew on each composition from the same remembered states; used by the first load and
    // by the refresh button.
    val reloadAll = {
        reload(
            scope, overview, loading, refreshing, error, repo, hasSignature, agreementVersion,
            contribution, secondaryLoading, agreementBody, agreementTitle, info, allocations,
            allocationsHint, withdrawals, refunds, eligibleUnits, refundUnitUuid, refundKind,
        )
    }
    // The sheet's result: a completed payment is confirmed with the server, then the screen reloads.
    val paymentSheet = rememberPaymentSheet { result ->
        when (result) {
            is PaymentSheetResult.Completed -> pendingPiId.value?.let { pi ->
                scope.launch {
                    // Runs inside a newly launched coroutine, with the screen's scope and states,
                    // so the confirmation can relaunch loads itself once the server accepts the
                    // payment.
                    confirmStripePayment(
                        busy, repo, pi, info, scope, overview, loading, refreshing, error,
                        hasSignature, agreementVersion, contribution, secondaryLoading, agreementBody,
                        agreementTitle, allocations, allocationsHint, withdrawals, refunds,
                        eligibleUnits, refundUnitUuid, refundKind,
                    )
                }
            }
            is PaymentSheetResult.Canceled -> info.value = "Payment canceled."
            is PaymentSheetResult.Failed -> error.value = result.error.message ?: "Payment failed"
        }
    }
    // Keyed on Unit, so it runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reloadAll() }
    // A section that sets refreshing (after a payment) asks for the lists to be loaded again.
    LaunchedEffect(Unit) {
        // snapshotFlow first emits the current value and then only changes, so repeated writes of
        // true do not start extra loads. refreshing has to go back to false before a new true can
        // trigger this again. Collection is sequential, so a change waits until the current loads
        // return.
        snapshotFlow { refreshing.value }.collect { isRefreshing ->
            if (isRefreshing) {
                // The overview is loaded before the secondary lists; the two calls run one after
                // the other in this collector.
                PbLoadHelpers.loadOverview(repo, loading, refreshing, overview, error, contribution, agreementTitle, agreementBody, agreementVersion, hasSignature)
                PbLoadHelpers.loadSecondary(repo, secondaryLoading, withdrawals, refunds, eligibleUnits, allocations, allocationsHint)
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(overview.value?.productName ?: "Performance Bonus") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = {
                    if (onOpenWalletHistory != null) {
                        // The wallet button appears only when a callback was given; the same
                        // callback is passed below as the payment section's top-up action.
                        IconButton(onClick = onOpenWalletHistory) {
                            Icon(Icons.Default.AccountBalanceWallet, contentDescription = "Wallet history")
                        }
                    }
                    IconButton(onClick = reloadAll, enabled = !busy.value) {
                        Icon(Icons.Default.Refresh, contentDescription = "Refresh")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            // One bar covers all three load flags, so it stays visible until the first load, a
            // payment refresh and the secondary lists have all finished.
            if (loading.value || refreshing.value || secondaryLoading.value) {
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }
            // takeIf drops blank strings, so setting error to "" hides the row just as null does.
            error.value?.takeIf { it.isNotBlank() }?.let { msg ->
                MessageRow(msg, GlColors.Danger, ClearErrorAction(error))
            }
            info.value?.takeIf { it.isNotBlank() }?.let { msg ->
                MessageRow(msg, GlColors.Success, ClearInfoAction(info))
            }
            // The overview is read once; everything below that needs it uses this value and falls
            // back to defaults while it is null.
            val ov = overview.value
            if (ov != null) {
                ov.honesty?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = GlColors.OnSurfaceVariant)
                }
                if (ov.units.isNotEmpty()) {
                    SectionTitle("My units")
                    UnitsListContent(ov.units)
                }
            }

            SectionTitle(agreementTitle.value.ifBlank { "Master Agreement" })
            // AgreementContent returns a composable function, which the trailing () calls right
            // away in this column.
            AgreementContent(
                agreementVersion, agreementBody, hasSignature, legalName, busy, scope, error, repo, info,
                overview, loading, refreshing, contribution, secondaryLoading, agreementTitle,
                allocations, allocationsHint, withdrawals, refunds, eligibleUnits, refundUnitUuid, refundKind,
            )()

            SectionTitle("Buy unit")
            val settings = ov?.settings
            val wallet = ov?.wallet
            // Text that does not parse as a number counts as 0.0, e.g. "" or "15o" gives 0.0.
            val amountUsd = contribution.value.toDoubleOrNull() ?: 0.0
            // These defaults are used while the overview or its settings or wallet are missing.
            val minUsd = settings?.minContributionUsd ?: 150.0
            val rate = wallet?.usdToWalletRate ?: 1.0
            val walletBal = wallet?.availableBalance ?: 0.0
            // Converts the USD amount into the wallet currency. For example 150 USD at rate 0.9
            // gives a debit of 135, and the wallet covers it only if the available balance is at
            // least 135.
            val walletDebit = amountUsd * rate
            // Buying needs all three: canContribute must be true (a null overview counts as
            // false), the agreement must be signed, and projectClosed must not be true (null
            // counts as open).
            PerformanceBonusPaymentSection(
                canAct = ov?.canContribute == true && hasSignature.value && settings?.projectClosed != true,
                walletDebit = walletDebit,
                walletCur = wallet?.currency ?: "USD",
                rate = rate,
                walletBal = walletBal,
                walletCovers = walletBal >= walletDebit,
                amountUsd = amountUsd,
                minUsd = minUsd,
                onOpenWalletTopUp = onOpenWalletHistory,
                presets = settings?.contributionPresetsUsd ?: listOf(150.0, 300.0, 500.0),
                contributionState = contribution,
                payMethodState = payMethod,
                busyState = busy,
                scope = scope,
                errorState = error,
                repo = repo,
                infoState = info,
                overviewState = overview,
                loadingState = loading,
                refreshingState = refreshing,
                hasSignatureState = hasSignature,
                agreementVersionState = agreementVersion,
                secondaryLoadingState = secondaryLoading,
                agreementBodyState = agreementBody,
                agreementTitleState = agreementTitle,
                allocationsState = allocations,
                allocationsHintState = allocationsHint,
                withdrawalsState = withdrawals,
                refundsState = refunds,
                eligibleUnitsState = eligibleUnits,
                refundUnitUuidState = refundUnitUuid,
                refundKindState = refundKind,
                pendingPiIdState = pendingPiId,
                context = context,
                paymentSheet = paymentSheet,
            )

            SectionTitle("Allocations")
            AllocationsContent(allocations, allocationsHint)

            SectionTitle("Withdraw bonus")
            PerformanceBonusContent(
                overview, withdrawals, allocations, allocationsHint, eligibleUnits, refundUnitUuid,
                refundKind, refunds, busy, agreementVersion, hasSignature, agreementTitle, agreementBody,
                contribution, repo, scope, error, info, loading, secondaryLoading, refreshing,
            )

            SectionTitle("Refunds")
            // A fresh instance is made on each composition and invoked at once; since it holds
            // only the screen's states, nothing is lost between compositions.
            PerformanceBonusRefundsSection(
                eligibleUnits, refundUnitUuid, refundKind, refundQuote, busy, scope, repo, error, info,
                overview, loading, refreshing, hasSignature, agreementVersion, contribution,
                secondaryLoading, agreementBody, agreementTitle, allocations, allocationsHint,
                withdrawals, refunds,
            ).invoke()
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Each section title puts 16 dp of space and a divider above itself and 8 dp below, so sections
 * stay evenly separated in the scrolling column.
 */
@Composable
private fun SectionTitle(text: String) {
    Spacer(Modifier.height(16.dp))
    HorizontalDivider()
    Spacer(Modifier.height(12.dp))
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.height(8.dp))
}

/**
 * The text takes weight 1f, so long messages wrap in the remaining width and the Dismiss button
 * stays at the row's end.
 */
@Composable
private fun MessageRow(text: String, color: androidx.compose.ui.graphics.Color, onDismiss: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(text, color = color, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
        TextButton(onClick = onDismiss) { Text("Dismiss") }
    }
}

/** One bought unit: amount, status and its period. */
@Composable
internal fun UnitRow(u: PbUnitDto) {
    // A null currency shows as "USD" and a null status as "—", e.g. "USD 150.00 · active".
    Text("${u.currency ?: "USD"} ${"%.2f".format(u.contributionUsd)} · ${u.status ?: "—"}", fontWeight = FontWeight.Medium)
    // Only the dates that are present are joined, e.g. "start → end", or a single date. When both
    // are null the join is "", so the unit's uuid is shown instead.
    Text(
        listOfNotNull(u.periodStartsAt, u.periodEndsAt).joinToString(" → ").ifBlank { u.uuid },
        style = MaterialTheme.typography.bodySmall,
        color = GlColors.OnSurfaceVariant,
    )
    Spacer(Modifier.height(6.dp))
}

/** A label and its value on one line. */
@Composable
internal fun StatRow(label: String, value: String) {
    // The label takes all spare width, which pushes the value to the right edge of the row.
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(label, color = GlColors.OnSurfaceVariant, modifier = Modifier.weight(1f))
        Text(value, fontWeight = FontWeight.Medium)
    }
}

