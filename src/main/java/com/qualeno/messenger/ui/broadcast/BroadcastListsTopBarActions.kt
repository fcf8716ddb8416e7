/*
 * Builds the broadcast lists top bar's three text buttons, Refresh, Policy and Plans, inside the
 * caller's RowScope. Refresh packs the coroutine scope, the repository and every shared state
 * holder into a RefreshBroadcastListsAction click handler. Policy and Plans only forward to the
 * navigation callbacks. The loading flag is read during composition, so a change to it recomposes
 * the Refresh button's enabled state and label together.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.BroadcastRepository
import com.qualeno.messenger.data.api.BroadcastListDto
import com.qualeno.messenger.data.api.BroadcastPolicyDto
import com.qualeno.messenger.data.api.BroadcastQuotaDto
import com.qualeno.messenger.data.api.PlanMetersDto
import kotlinx.coroutines.CoroutineScope

internal class BroadcastListsTopBarActions(
    private val onOpenPolicy: () -> Unit,
    private val onOpenPlans: () -> Unit,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val broadcast: BroadcastRepository,
    private val lists: MutableState<List<BroadcastListDto>>,
    private val quota: MutableState<BroadcastQuotaDto?>,
    private val planMeters: MutableState<PlanMetersDto?>,
    private val policy: MutableState<BroadcastPolicyDto?>,
    private val error: MutableState<String?>,
    private val loadRetryPending: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scopeOfRow: RowScope) {
        with(scopeOfRow) {
            // While loading reads true, the button is disabled and shows an ellipsis instead of
            // "Refresh", so a second refresh cannot start from this button until the flag goes
            // back to false.
            TextButton(
                onClick = RefreshBroadcastListsAction(
                    scope,
                    loading,
                    broadcast,
                    lists,
                    quota,
                    planMeters,
                    policy,
                    error,
                    loadRetryPending
                ),
                enabled = !readLoading(loading),
                content = {
                        Text(
                            text = if (readLoading(loading)) "…" else "Refresh",
                            color = MaterialTheme.colorScheme.onPrimary,
                        )
                    }
            )
            // Policy and Plans stay enabled whatever the loading flag holds, so the user can
            // navigate away while a refresh is running.
            TextButton(
                onClick = onOpenPolicy,
                content = { Text("Policy", color = MaterialTheme.colorScheme.onPrimary) }
            )
            TextButton(
                onClick = onOpenPlans,
                content = { Text("Plans", color = MaterialTheme.colorScheme.onPrimary) }
            )
        }
    }
}
