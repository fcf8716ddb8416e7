package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

@Suppress("UnusedReceiverParameter")
internal class CommunitiesRefreshLabel(
    private val loading: MutableState<Boolean>,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        // The body is skipped only when composition can skip and the bits under mask 0b0101_0001
        // equal 0b0001_0000.
        if (changed and 0b0101_0001 != 0b0001_0000 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1927553587,
                    changed,
                    -1,
                    "com.qualeno.messenger.ui.features.CommunitiesScreen.<anonymous>.<anonymous>.<anonymous> (Batch2Screens.kt:2431)",
                )
            }
            // Reading loading.value here makes the label recompose when loading changes. It shows
            // "…" while loading.
            Text(if (loading.value) "…" else "Refresh")
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
