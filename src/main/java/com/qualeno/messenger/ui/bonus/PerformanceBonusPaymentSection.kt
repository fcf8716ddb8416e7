/*
 * Renders the payment controls for buying a bonus unit. Preset chips and a numeric field write
 * into a shared contribution text, and two chips pick "wallet" or "stripe". A pay button then
 * sends the amount to the repository. The caller derives amountUsd, walletDebit and walletCovers
 * and owns every MutableState passed in, so results land in those shared states and are not
 * returned. The server's payFlow reply picks the branch: an in-app Stripe sheet, a hosted-payment
 * sync, an immediate wallet or Stripe activation, or an error. Busy stays true for the whole
 * request, which keeps the pay and fallback buttons disabled until it ends.
 */
package com.qualeno.messenger.ui.bonus

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.PerformanceBonusRepository
import com.qualeno.messenger.data.api.PbAllocationDto
import com.qualeno.messenger.data.api.PbEligibleUnitDto
import com.qualeno.messenger.data.api.PbOverviewDto
import com.qualeno.messenger.data.api.PbRefundDto
import com.qualeno.messenger.data.api.PbWithdrawalDto
import com.qualeno.messenger.ui.theme.GlColors
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * amountUsd is taken as given and is not parsed from contributionState here, so the caller must
 * recompute it whenever the text changes. Both the pay button and the low-balance warning compare
 * it against minUsd.
 */
@Composable
internal fun PerformanceBonusPaymentSection(
    canAct: Boolean,
    walletDebit: Double,
    walletCur: String,
    rate: Double,
    walletBal: Double,
    walletCovers: Boolean,
    amountUsd: Double,
    minUsd: Double,
    onOpenWalletTopUp: (() -> Unit)?,
    presets: List<Double>,
    contributionState: MutableState<String>,
    payMethodState: MutableState<String>,
    busyState: MutableState<Boolean>,
    scope: CoroutineScope,
    errorState: MutableState<String?>,
    repo: PerformanceBonusRepository,
    infoState: MutableState<String?>,
    overviewState: MutableState<PbOverviewDto?>,
    loadingState: MutableState<Boolean>,
    refreshingState: MutableState<Boolean>,
    hasSignatureState: MutableState<Boolean>,
    agreementVersionState: MutableState<String>,
    secondaryLoadingState: MutableState<Boolean>,
    agreementBodyState: MutableState<String>,
    agreementTitleState: MutableState<String>,
    allocationsState: MutableState<List<PbAllocationDto>>,
    allocationsHintState: MutableState<String?>,
    withdrawalsState: MutableState<List<PbWithdrawalDto>>,
    refundsState: MutableState<List<PbRefundDto>>,
    eligibleUnitsState: MutableState<List<PbEligibleUnitDto>>,
    refundUnitUuidState: MutableState<String>,
    refundKindState: MutableState<String>,
    pendingPiIdState: MutableState<String?>,
    context: Context,
    paymentSheet: PaymentSheet,
) {
    Text(
        "Pay from Lumora wallet or Stripe in-app. Unit activates only after payment succeeds.",
        style = MaterialTheme.typography.bodySmall,
        color = GlColors.OnSurfaceVariant,
    )
    Spacer(Modifier.height(10.dp))
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each preset is shown and stored as its whole-dollar string: 25.0 becomes the label "$25"
        // and sets the field to "25".
        presets.forEach { p ->
            val preset = "${p.toInt()}"
            // A chip counts as selected on an exact text match or when the typed text parses to
            // the same number, so typing "25.0" still highlights the 25 preset.
            FilterChip(
                selected = contributionState.value == preset || contributionState.value.toDoubleOrNull() == p,
                onClick = { contributionState.value = preset },
                label = { Text("$$preset") },
                enabled = canAct,
            )
        }
    }
    Spacer(Modifier.height(8.dp))
    // Every character other than a digit or a dot is dropped as it is typed, so "$1,000" becomes
    // "1000". The text itself is not parsed here.
    OutlinedTextField(
        value = contributionState.value,
        onValueChange = { contributionState.value = it.filter { ch -> ch.isDigit() || ch == '.' } },
        modifier = Modifier.fillMaxWidth(),
        enabled = canAct,
        label = { Text("Amount (USD)") },
        singleLine = true,
    )
    Spacer(Modifier.height(10.dp))
    Row(
        Modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The payment method is kept as the plain strings "wallet" and "stripe". The same literals
        // are compared below and passed to the repository as the method.
        FilterChip(
            selected = payMethodState.value == "wallet",
            onClick = { payMethodState.value = "wallet" },
            label = { Text("Wallet") },
            enabled = canAct,
        )
        FilterChip(
            selected = payMethodState.value == "stripe",
            onClick = { payMethodState.value = "stripe" },
            label = { Text("Stripe") },
            enabled = canAct,
        )
    }
    // Only the wallet choice shows the converted debit, and each figure is printed with two
    // decimals, so a walletDebit of 45.5 reads "45.50".
    if (payMethodState.value == "wallet") {
        Text(
            "Debit ≈ ${"%.2f".format(walletDebit)} $walletCur " +
                "(rate ${"%.2f".format(rate)} · USD→wallet). " +
                "Balance ${"%.2f".format(walletBal)} $walletCur.",
            style = MaterialTheme.typography.labelSmall,
            color = GlColors.OnSurfaceVariant,
        )
        // The warning is held back while the amount is below minUsd, so an empty or too-small
        // amount does not raise it before a payable figure is entered.
        if (!walletCovers && canAct && amountUsd >= minUsd) {
            Text(
                "Wallet balance too low for this unit — top up or pay with Stripe.",
                style = MaterialTheme.typography.labelSmall,
                color = GlColors.Danger,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    } else {
        Text(
            "Stripe PaymentSheet opens in-app · publishable key from server · not Meta Pay.",
            style = MaterialTheme.typography.labelSmall,
            color = GlColors.OnSurfaceVariant,
        )
    }
    Spacer(Modifier.height(10.dp))
    // Wallet payment needs walletCovers, while Stripe skips that check. With amountUsd 20 and
    // minUsd 10, Stripe is enabled even with an empty wallet, but the same amount on wallet stays
    // disabled until walletCovers is true.
    val payEnabled = canAct &&
        !busyState.value &&
        amountUsd >= minUsd &&
        (payMethodState.value == "stripe" || walletCovers)
    Button(
        onClick = {
            scope.launch {
                // Clearing both messages first keeps a banner from a previous attempt from showing
                // beside the new result.
                errorState.value = null
                infoState.value = null
                // Set before the request so the button reads "Processing…" and the fallback
                // buttons disable until the reset at the end of the coroutine.
                busyState.value = true
                // Failures raised while handling the response are reported through onFailure below.
                runCatching { repo.subscribe(amountUsd, null, payMethodState.value) }
                    .mapCatching { r ->
                        when (r.payFlow) {
                            "agreement_required" -> {
                                // The overview is stored and refreshing flagged before throwing,
                                // so the agreement state can be shown while the thrown message
                                // becomes the visible error.
                                overviewState.value = r.overview
                                loadingState.value = false
                                refreshingState.value = true
                                // error throws IllegalStateException, which mapCatching turns into
                                // a failed Result for onFailure, so nothing after this branch
                                // runs.
                                error(r.message ?: "Sign the agreement before paying.")
                            }
                            "stripe_payment_sheet" -> {
                                // Both the client secret and the publishable key are required. If
                                // either is missing, the flow stops with a "not configured" error
                                // instead of opening an empty sheet.
                                if (r.clientSecret.isNullOrBlank() || r.publishableKey.isNullOrBlank()) {
                                    error("Stripe mobile not configured on server")
                                }
                                // The key comes from the server reply and is installed on every
                                // attempt before the sheet is presented, because PaymentSheet
                                // reads the global PaymentConfiguration.
                                PaymentConfiguration.init(context, r.publishableKey)
                                infoState.value =
                                    r.message ?: "Complete payment in the secure sheet…"
                                // Presenting returns without waiting for the user, and the outcome
                                // reaches the PaymentSheet's own result callback. Busy is
                                // therefore cleared right after the sheet opens, and this branch
                                // records no overview.
                                paymentSheet.presentWithPaymentIntent(
                                    r.clientSecret,
                                    BonusPaymentSheetConfig.configuration(),
                                )
                            }
                            "stripe_checkout" -> {
                                // This flow is never completed here; the server text, or the
                                // fallback, is surfaced as an error.
                                error(
                                    r.message
                                        ?: "Stripe requires in-app payment — update the app or try wallet payment.",
                                )
                            }
                            "stripe_hosted" -> {
                                // The client secret is what gets sent back to sync the hosted
                                // payment, so without it the attempt fails early.
                                if (r.clientSecret.isNullOrBlank()) {
                                    error("Stripe PaymentIntent missing — try again")
                                }
                                infoState.value = "Synchronizing… activating your unit"
                                // The sync returns a Result instead of throwing, so a failed sync
                                // does not become an error. The user only sees a processing
                                // notice, loading is cleared and refreshing is not flagged.
                                // Success stores the new overview and flags refreshing, as the
                                // direct flows do.
                                repo.syncHostedPayment(r.clientSecret).fold(
                                    onSuccess = { ovw ->
                                        overviewState.value = ovw
                                        infoState.value = r.message
                                            ?: "Stripe payment confirmed. Bonus unit is active."
                                        loadingState.value = false
                                        refreshingState.value = true
                                    },
                                    onFailure = {
                                        infoState.value =
                                            "Payment is processing. Refreshing bonus status…"
                                        loadingState.value = false
                                    },
                                )
                            }
                            "stripe", "wallet" -> {
                                // Both immediate flows are already settled by the server, so its
                                // overview is stored at once and refreshing is flagged.
                                infoState.value = r.message ?: "Bonus unit activated. Allocation recorded."
                                overviewState.value = r.overview
                                loadingState.value = false
                                refreshingState.value = true
                            }
                            else -> {
                                // Any payFlow value not listed above ends as an error carrying the
                                // server message or the fallback text.
                                error(r.message ?: "Unable to start payment")
                            }
                        }
                    }
                    .onFailure {
                        // Both branches store the exception message. The second is only reached
                        // when that message contains "agreement" or "not configured", so it is
                        // non-null there, and only the first branch can fall back to "Payment
                        // failed".
                        if (!(it is IllegalStateException && it.message?.contains("agreement", ignoreCase = true) == true) &&
                            !(it.message?.contains("not configured", ignoreCase = true) == true)
                        ) {
                            errorState.value = it.message ?: "Payment failed"
                        } else {
                            errorState.value = it.message
                        }
                    }
                // runCatching absorbs failures from both the call and the response handling, so
                // this reset is reached after every flow, success or failure.
                busyState.value = false
            }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = payEnabled,
        colors = ButtonDefaults.buttonColors(
            containerColor = GlColors.Primary,
            contentColor = GlColors.Surface,
            disabledContainerColor = GlColors.OnSurfaceVariant.copy(alpha = 0.22f),
            disabledContentColor = GlColors.OnSurfaceVariant,
        ),
    ) {
        // Busy takes priority over the method. With wallet selected and walletCovers false, the
        // label reads "Insufficient wallet balance".
        Text(
            when {
                busyState.value -> "Processing…"
                payMethodState.value == "stripe" -> "Pay with Stripe"
                walletCovers -> "Stake from wallet"
                else -> "Insufficient wallet balance"
            },
        )
    }
    // When the wallet can't cover the amount and the user may act, two side-by-side fallbacks
    // replace the plain link. Otherwise only the top-up link is shown, and only if a handler was
    // supplied.
    if (payMethodState.value == "wallet" && !walletCovers && canAct) {
        Spacer(Modifier.height(8.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Switching to Stripe starts no payment; it only changes the method and leaves a hint,
            // so the main button enables if the amount meets the minimum.
            OutlinedButton(
                onClick = {
                    payMethodState.value = "stripe"
                    infoState.value = "Use Stripe to fund this bonus unit instantly."
                },
                modifier = Modifier.weight(1f),
                enabled = !busyState.value,
            ) { Text("Pay with Stripe") }
            // Without a top-up handler the Stripe button fills the row alone, since weight spreads
            // the width over the children present.
            if (onOpenWalletTopUp != null) {
                OutlinedButton(
                    onClick = onOpenWalletTopUp,
                    modifier = Modifier.weight(1f),
                    enabled = !busyState.value,
                ) { Text("Top up wallet") }
            }
        }
    } else if (onOpenWalletTopUp != null) {
        // This branch also covers a wallet shortfall when canAct is false, so top-up stays
        // reachable while the payment controls are disabled.
        TextButton(
            onClick = onOpenWalletTopUp,
            enabled = !busyState.value,
        ) { Text("Top up wallet") }
    }
}
