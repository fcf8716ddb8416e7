/*
 * Draws two purchase sections: one for the broadcast send quota and one for the ad views quota.
 * Each shows a progress bar and counts, preset pack chips, a quantity stepper, the total price and
 * a purchase button. Chips and stepper never change the quantity they display. They only write a
 * string into a text state, while the displayed quantity and totals come in as plain parameters.
 * Both purchase buttons are disabled while the shared busy state is true. The ads overload also
 * disables its stepper while busy. The send overload hands its purchase to
 * BuyPackWithBalanceAction, and the ads overload hands it to buyWithBalance with a block that buys
 * views.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.BroadcastRepository
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.BroadcastAdsDto
import com.qualeno.messenger.data.api.BroadcastQuotaDto
import com.qualeno.messenger.ui.theme.GlColors
import com.qualeno.messenger.ui.theme.GlPackChip
import com.qualeno.messenger.ui.theme.GlPrimaryButton
import com.qualeno.messenger.ui.theme.GlQtyStepper
import com.qualeno.messenger.ui.theme.GlQuotaBar
import com.qualeno.messenger.ui.theme.formatMoney
import kotlinx.coroutines.CoroutineScope

/**
 * Send-quota section: packQty, packTotal and packCredits arrive already computed, so this function
 * only renders them and forwards the states to the purchase action.
 */
@Composable
internal fun ColumnScope.BroadcastPlansQuotaContent(
    packQty: Int,
    packTotal: Double,
    packCredits: Int,
    quota: MutableState<BroadcastQuotaDto?>,
    packUnitCredits: Int,
    packQtyText: MutableState<String>,
    busy: MutableState<Boolean>,
    walletCurrency: MutableState<String>,
    broadcast: BroadcastRepository,
    walletBalance: MutableState<Double?>,
    info: MutableState<String?>,
    scope: CoroutineScope,
    commerce: CommerceRepository,
    error: MutableState<String?>,
    ads: MutableState<BroadcastAdsDto?>,
) {
    Text(
        text = "Broadcast send quota",
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold,
    )
    // Remaining share of the quota; the limit is kept at least 1 to avoid dividing by zero
    GlQuotaBar(
        progress =
        (quota.value?.remaining ?: 0).toFloat() /
            (quota.value?.limit ?: 500).toFloat().coerceAtLeast(
                1.0f,
            ),
        color = GlColors.Progress,
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // Until a quota is loaded this reads "500 free · +0 bonus", matching the bar's default
        // limit.
        Text(
            text =
            "${quota.value?.free ?: 500} free · +${quota.value?.bonus ?: 0} bonus",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text =
            "${quota.value?.remaining ?: 0} / ${quota.value?.limit ?: 500} sends",
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold,
        )
    }
    // The period line appears only when the quota has a period that is not blank.
    quota.value?.period
        ?.takeIf { it.isNotBlank() }
        ?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    Text(
        text = "Top-up sends",
        style = MaterialTheme.typography.labelMedium,
    )
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Preset pack sizes, each labelled with the sends it adds
        for (n in listOf(1, 2, 5, 10)) {
            // With packUnitCredits 50 the chip for 5 reads "5 · +250". A chip is selected only
            // when packQty equals its count. A click sets only the text state, so the highlight
            // moves once the caller passes a new packQty. remember(n) keeps one click lambda per
            // chip across recompositions.
            GlPackChip(
                label = "$n · +${packUnitCredits * n}",
                selected = packQty == n,
                onClick = remember(n) { { packQtyText.value = n.toString() } },
                modifier = Modifier.weight(1.0f),
                soft = GlColors.AccentSoft,
            )
        }
    }
    // The stepper writes its new value through the same text state as the chips, and it is
    // disabled while a purchase is in progress.
    GlQtyStepper(
        qty = packQty,
        onChange = remember { { qty: Int -> packQtyText.value = qty.toString() } },
        enabled = !busy.value,
    )
    // Uses the same packTotal and currency as the button label, so the summary and the button
    // always show the same price.
    Text(
        "Total " +
            formatMoney(
                packTotal,
                walletCurrency.value,
            ) +
            " · +" +
            packCredits +
            " sends",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // A new action is built on each recomposition with the current quantity, totals and states.
    // The button is enabled only when not busy and packQty lies in 1..100.
    GlPrimaryButton(
        text =
        "Purchase sends · " +
            formatMoney(
                packTotal,
                walletCurrency.value,
            ),
        onClick = BuyPackWithBalanceAction(
            packTotal,
            broadcast,
            packQty,
            packCredits,
            quota,
            walletBalance,
            info,
            scope,
            busy,
            commerce,
            error,
            ads,
            walletCurrency,
        ),
        enabled = (!busy.value && packQty >= 1 && packQty < 101),
    )
}

/**
 * Ad-views section: the same layout as the send section, but its purchase goes through
 * buyWithBalance with a views-buying block instead of a dedicated action class.
 */
@Composable
internal fun ColumnScope.BroadcastPlansQuotaContent(
    adUnitViews: Int,
    adQty: Int,
    adTotal: Double,
    adViews: Int,
    adsState: MutableState<BroadcastAdsDto?>,
    walletCurrencyState: MutableState<String>,
    walletBalanceState: MutableState<Double?>,
    busyState: MutableState<Boolean>,
    quotaState: MutableState<BroadcastQuotaDto?>,
    adQtyTextState: MutableState<String>,
    infoState: MutableState<String?>,
    errorState: MutableState<String?>,
    scope: CoroutineScope,
    commerce: CommerceRepository,
    broadcast: BroadcastRepository,
) {
    // The ads value is read once, so the bar and the counts below render from the same snapshot.
    val adsInfo = adsState.value
    Text("Ad views quota", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
    // Progress is remaining over remaining plus used, with the total kept at least 1. For example,
    // 300 remaining and 100 used gives 0.75. When there is no ads info the bar shows 0.
    GlQuotaBar(
        progress = adsInfo?.viewsRemaining?.toFloat()?.div(
            (((adsInfo?.viewsRemaining ?: 0) + (adsInfo?.viewsUsed ?: 0)).coerceAtLeast(1)).toFloat(),
        ) ?: 0f,
        color = MaterialTheme.colorScheme.primary,
    )
    Text(
        "${adsInfo?.viewsRemaining ?: 0} views remaining · ${adsInfo?.viewsUsed ?: 0} used",
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )

    Text("Add views", style = MaterialTheme.typography.labelMedium)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // With adUnitViews 1000 the chip for 2 reads "2 · +2000". Selection and click handling
        // work as in the send section.
        listOf(1, 2, 5, 10).forEach { n ->
            GlPackChip(
                label = "$n · +${adUnitViews * n}",
                selected = adQty == n,
                onClick = remember(n) { { adQtyTextState.value = n.toString() } },
                modifier = Modifier.weight(1f),
                soft = GlColors.ChipSoft,
            )
        }
    }
    GlQtyStepper(
        adQty,
        remember { { qty: Int -> adQtyTextState.value = qty.toString() } },
        enabled = !busyState.value,
    )
    Text(
        "Total ${formatMoney(adTotal, walletCurrencyState.value)} · +$adViews views",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    GlPrimaryButton(
        "Purchase views · ${formatMoney(adTotal, walletCurrencyState.value)}",
        {
            buyWithBalance(
                scope, busyState, walletBalanceState, commerce, infoState, errorState,
                broadcast, quotaState, adsState, walletCurrencyState, adTotal,
            ) {
                // adQty is captured from this composition, so the purchase uses the quantity shown
                // when the button was drawn.
                val purchase = broadcast.buyAdViews(adQty)
                adsState.value = purchase.ads
                // If the response carries no wallet, the previous balance is kept instead of being
                // cleared.
                walletBalanceState.value = purchase.wallet?.availableBalance ?: walletBalanceState.value
                // Without a server message this falls back to a text such as "+2000 views added",
                // built from adViews.
                infoState.value = purchase.message ?: "+$adViews views added"
            }
        },
        enabled = !busyState.value && adQty in 1..100,
    )
}
