/*
 * Top-bar actions for the communities screen: a Join button and a Refresh button, both disabled
 * while loading or joinBusy is true. Join opens the join flow through CommunitiesJoinOpenAction
 * and clears old messages. Refresh reloads through CommunitiesRefreshAction, and its label shows
 * an ellipsis during a load.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.CommunityDto

import kotlinx.coroutines.CoroutineScope

internal class CommunitiesTopBarActions(
    private val joinOpen: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val joinError: MutableState<String?>,
    private val joinBanner: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val joinBusy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val features: FeaturesRepository,
    private val communities: MutableState<List<CommunityDto>>,
    private val loadRetryPending: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
            TextButton(
                onClick = remember { CommunitiesJoinOpenAction(joinOpen, error, joinError, joinBanner) },
                enabled = !loading.value && !joinBusy.value,
            ) {
                Text("Join")
            }
            TextButton(
                onClick = CommunitiesRefreshAction(scope, loading, features, communities, error, loadRetryPending),
                enabled = !loading.value && !joinBusy.value,
            ) {
                // The label is called with the button's RowScope as its argument.
                CommunitiesRefreshLabel(loading)(this)
            }
    }
}
