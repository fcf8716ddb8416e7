/*
 * Renders a card that fetches ICE server metadata from the call repository, shows it alongside the
 * current network and proof lines read from TurnProveStore, and offers a force-relay toggle, retry
 * and clear. The lines that come from the store are copied into Compose state, so refreshLines
 * must be called after every change to the store or fetch, or the card shows stale text. The busy
 * flag ensures only one metadata fetch runs at a time. Each fetch outcome sets both inventory and
 * tip before the lines are re-read.
 */
package com.qualeno.messenger.ui.call

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.call.CallTurnIceHonesty
import com.qualeno.messenger.call.IceServerInventory
import com.qualeno.messenger.call.TurnProveStore
import com.qualeno.messenger.data.CallRepository
import kotlinx.coroutines.launch

/** Wi‑Fi↔4G checklist + optional force-relay toggle. */
@Composable
fun CallsTurnProveCard(calls: CallRepository) {
    val context: Context = LocalContext.current
    val scope = rememberCoroutineScope()
    val store = remember(context) { TurnProveStore(context) }
    // Seeded from the store once when the card enters composition. After that, the chip handler
    // and refreshLines keep it in step with the stored flag.
    var forceRelay by remember { mutableStateOf(store.forceRelayNextCall) }
    var inventory by remember { mutableStateOf<IceServerInventory?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Placeholder tip shown until the first fetch sets its own tip.
    var tip by remember { mutableStateOf(CallTurnIceHonesty.softTip(false, true)) }
    var proveLine by remember { mutableStateOf(store.summaryLine()) }
    var checklist by remember { mutableStateOf(store.checklistLine()) }
    var netNow by remember { mutableStateOf(TurnProveStore.currentNetworkLabel(context)) }

    // Re-reads every store-derived value into local state. The store is not observed, so these
    // texts only change when this runs.
    fun refreshLines() {
        proveLine = store.summaryLine()
        checklist = store.checklistLine()
        netNow = TurnProveStore.currentNetworkLabel(context)
        forceRelay = store.forceRelayNextCall
    }

    fun refresh() {
        // Returns early while a fetch is in flight, so repeated Retry taps cannot start
        // overlapping requests; the button is also disabled while busy.
        if (busy) return
        busy = true
        tip = CallTurnIceHonesty.softTip(false, false, true)
        scope.launch {
            // Any exception from the call goes to onFailure, so the card always ends up with an
            // inventory and a tip.
            runCatching { calls.iceServersMeta() }
                .onSuccess { meta ->
                    inventory = IceServerInventory(
                        turnConfigured = meta.turnConfigured == true,
                        stunCount = meta.stunCount ?: 0,
                        turnCount = meta.turnCount ?: 0,
                        productionReady = meta.productionReady == true,
                        note = meta.note,
                    )
                    // The !! reads the value assigned just above in this same block, so it is
                    // non-null here.
                    tip = inventory!!.honestyTip()
                }
                .onFailure {
                    // Only the note is given and the other fields take the constructor defaults.
                    // Setting a non-null inventory makes the summary Text show this note instead
                    // of the tip.
                    inventory = IceServerInventory(
                        note = "ice-servers unreachable",
                    )
                    tip = CallTurnIceHonesty.softTip(false, false, false, false, true)
                }
            // Runs after either outcome. busy is cleared last so Retry is re-enabled only once the
            // lines are current.
            refreshLines()
            busy = false
        }
    }

    // The Unit key makes the initial fetch run once when the card enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { refresh() }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            "TURN prove · Wi‑Fi↔4G",
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Text(
            "Now on: $netNow",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary,
        )
        // Falls back to the tip only before the first fetch finishes. Both outcomes set inventory,
        // so after that this always shows its summary.
        Text(
            inventory?.summaryLine() ?: tip,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            tip,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            "1) Confirm TURN ready  2) Force TURN ON  3) 1:1 call on Wi‑Fi  " +
                "4) Hang up, switch to 4G, call again  5) Checklist ticks both.",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            proveLine,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.primary,
        )
        Text(
            checklist,
            style = MaterialTheme.typography.labelSmall,
            color = if (store.bothNetsRelaySeen()) {
                MaterialTheme.colorScheme.tertiary
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FilterChip(
                selected = forceRelay,
                onClick = {
                    forceRelay = !forceRelay
                    store.forceRelayNextCall = forceRelay
                    refreshLines()
                },
                label = { Text(if (forceRelay) "Force TURN ON" else "Force TURN off") },
            )
            TextButton(
                onClick = { refresh() },
                enabled = !busy,
            ) {
                Text(if (busy) "Retrying…" else "Retry")
            }
            TextButton(
                onClick = {
                    store.clearSightings()
                    refreshLines()
                },
            ) {
                Text("Clear proof")
            }
        }
        // Chosen from the local forceRelay state, so it switches as soon as the chip is tapped.
        Text(
            if (forceRelay) {
                "This / next 1:1 call forces TURN relay only — stay on one network, " +
                    "confirm relay, then switch Wi‑Fi↔4G."
            } else {
                "Normal ICE (host/srflx/relay). Cross-net needs TURN for Wi‑Fi↔4G."
            },
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
