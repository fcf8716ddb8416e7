package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.CommunityDto

import kotlinx.coroutines.CoroutineScope

@Suppress("UnusedReceiverParameter")
private class CommunitiesTopBarActions(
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
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        if (changed and 0b0101_0001 != 0b0001_0000 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -302467943,
                    changed,
                    -1,
                    "com.qualeno.messenger.ui.features.CommunitiesScreen.<anonymous>.<anonymous> (Batch2Screens.kt:2421)",
                )
            }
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
                // Passing changed = 0 gives 0 and 0b0101_0001 = 0, which is not 0b0001_0000. So
                // the label always runs its body here.
                CommunitiesRefreshLabel(loading)(this, currentComposer, 0)
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
