package com.qualeno.messenger.ui.broadcast

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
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

@Composable
internal fun ColumnScope.BroadcastPlansQuotaContent(
    adUnitViews: Int,
    adQty: Int,
    adTotal: Double,
    adViews: Int,
    adsState: MutableState<BroadcastAdsDto?>,
    walletCurrencyState: MutableState<String?>,
    walletBalanceState: MutableState<Double>,
    busyState: MutableState<Boolean>,
    quotaState: MutableState<BroadcastQuotaDto?>,
    adQtyTextState: MutableState<String>,
    infoState: MutableState<String>,
    errorState: MutableState<String>,
    scope: CoroutineScope,
    commerce: CommerceRepository,
    broadcast: BroadcastRepository,
) {
    val adsInfo = adsState.value
    Text("Ad views quota", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
    // Share of views still left: remaining / (remaining + used). With 30 remaining and 70 used
    // this is 0.3. The total is raised to at least 1 so that zero usage cannot divide by zero. It
    // shows 0 when no ad info is loaded.
    GlQuotaBar(
        fraction = adsInfo?.viewsRemaining?.toFloat()?.div(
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
        // Chips write the quantity text, not adQty itself, so adQty comes from that text. The
        // label shows the views per pack: with 500 unit views, 5 reads "+2500".
        listOf(1, 2, 5, 10).forEach { n ->
            GlPackChip(
                label = "$n · +${adUnitViews * n}",
                selected = adQty == n,
                onClick = remember(n) { { adQtyTextState.value = n.toString() } },
                modifier = Modifier.weight(1f),
                colors = GlColors.chipSoft,
            )
        }
    }
    // The stepper also writes through the quantity text, like the chips.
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
    // The button is enabled only when nothing is busy and the quantity is within 1..100.
    GlPrimaryButton(
        "Purchase views · ${formatMoney(adTotal, walletCurrencyState.value)}",
        {
            buyWithBalance(
                scope, busyState, walletBalanceState, commerce, infoState, errorState,
                broadcast, quotaState, adsState, walletCurrencyState, adTotal,
            ) {
                val purchase = broadcast.buyAdViews(adQty)
                adsState.value = purchase.ads
                // If the purchase response has no wallet, the balance shown before the purchase
                // stays.
                walletBalanceState.value = purchase.wallet?.availableBalance ?: walletBalanceState.value
                infoState.value = purchase.message ?: "+$adViews views added"
            }
        },
        enabled = !busyState.value && adQty in 1..100,
    )
}
