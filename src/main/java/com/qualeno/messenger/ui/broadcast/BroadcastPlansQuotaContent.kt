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
 * The chips and stepper only write packQtyText. packQty, packTotal and packCredits are plain
 * values from the caller, so the labels and the button change only when the caller passes new
 * values.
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
    walletBalance: MutableState<Double>,
    info: MutableState<String>,
    scope: CoroutineScope,
    commerce: CommerceRepository,
    error: MutableState<String>,
    ads: MutableState<BroadcastAdsDto?>,
) {
    Text(
        text = "Broadcast send quota",
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold,
    )
    // Remaining share of the quota; the limit is kept at least 1 to avoid dividing by zero
    GlQuotaBar(
        fraction =
        (quota.value?.remaining ?: 0).toFloat() /
            (quota.value?.limit ?: 500).toFloat().coerceAtLeast(
                1.0f,
            ),
        color = GlColors.progress,
    )
    // A null quota shows 500 free and 0 / 500 sends. The bar matches this: remaining 0 over limit
    // 500 gives an empty bar. With remaining 120 and limit 500 the bar is 0.24 full.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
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
    // The period line appears only when the quota has a non-blank period.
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
            // With packUnitCredits 50 and n 5, the label reads "5 · +250". A chip is selected only
            // when packQty equals its preset exactly. remember(n) keeps one click lambda per
            // preset across recompositions.
            GlPackChip(
                label = "$n · +${packUnitCredits * n}",
                selected = packQty == n,
                onClick = remember(n) { { packQtyText.value = n.toString() } },
                modifier = Modifier.weight(1.0f),
                color = GlColors.accentSoft,
            )
        }
    }
    // This lambda is created once with no keys, so it keeps writing to the packQtyText from the
    // first composition.
    GlQtyStepper(
        qty = packQty,
        onQtyChange = remember { { qty: Int -> packQtyText.value = qty.toString() } },
        enabled = !busy.value,
    )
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
    // The button is enabled only for quantities 1 to 100, and only while no other action is busy.
    GlPrimaryButton(
        text =
        "Purchase sends · " +
            formatMoney(
                packTotal,
                walletCurrency.value,
            ),
        onClick = PackPurchaseAction(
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
