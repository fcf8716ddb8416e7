/*
 * Draws the wallet card body: the current balance, quick top-up amount chips and a button that
 * tops up through the commerce repository. All values live in caller-owned MutableState holders
 * accessed through helper functions, so the chips, button label and request share one top-up text.
 * A tap validates that text, marks busy and launches the request in the given scope. On completion
 * it clears busy and writes either the new balance and an info message, or an error.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.ui.theme.GlColors
import com.qualeno.messenger.ui.theme.GlPackChip
import com.qualeno.messenger.ui.theme.GlPrimaryButton
import com.qualeno.messenger.ui.theme.formatMoney

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class WalletSectionContent(
    private val walletBalance: MutableState<Double?>,
    private val walletCurrency: MutableState<String>,
    private val topUpText: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val error: MutableState<String?>,
    private val commerce: CommerceRepository,
    private val info: MutableState<String?>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(cardScope: ColumnScope) {
        Text("Wallet", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        Text(
            text =
                if (walletBalanceValue(walletBalance) != null) {
                    formatMoney(
                        amount = walletBalanceValue(walletBalance) ?: 0.0,
                        currency = walletCurrencyValue(walletCurrency),
                    ) + " available"
                } else {
                    "Loading wallet…"
                },
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            "Quick top-up",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A chip is selected only when the text matches its label exactly, so text such as
            // "5.0" selects no chip.
            listOf<Int>(1, 5, 10, 25).forEach { amount ->
                GlPackChip(
                    label = amount.toString(),
                    selected = topUpTextValue(topUpText) == amount.toString(),
                    onClick = { setTopUpText(topUpText, amount.toString()) },
                    modifier = Modifier.weight(1f),
                    soft = GlColors.ChipSoft,
                )
            }
        }
        // Text that does not parse labels the button with 1 (for example "abc" shows Top up 1),
        // but the click handler still rejects it.
        val label =
            "Top up ${formatMoney(
                topUpTextValue(topUpText).toDoubleOrNull() ?: 1.0,
                walletCurrencyValue(walletCurrency),
            )}"
        GlPrimaryButton(
            text = label,
            onClick = {
                val amt = topUpTextValue(topUpText).toDoubleOrNull()
                if (amt == null || amt < 1.0) {
                    setErrorText(error, "Top up at least 1")
                } else {
                    // Busy is set before launching so the button is disabled on the next
                    // recomposition and a second tap cannot start another top-up.
                    setBusy(busy, true)
                    scope.launch {
                        val r =
                            runCatching {
                                commerce.topUp(amt)
                            }
                        r.onSuccess { result ->
                            setBusy(busy, false)
                            // A null result stores a null balance, which switches the balance text
                            // back to the loading placeholder.
                            setWalletBalance(walletBalance, result?.availableBalance)
                            setInfoText(
                                info,
                                "Topped up ${formatMoney(amt, walletCurrencyValue(walletCurrency))}",
                            )
                            setErrorText(error, null)
                        }
                        r.exceptionOrNull()?.let { err ->
                            setBusy(busy, false)
                            setErrorText(error, friendlyBroadcastError(err))
                        }
                    }
                }
            },
            enabled = !busyValue(busy),
        )
    }
}
