package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

private class LeaveButtonLabel(
    private val busy: MutableState<Boolean>,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(
        @Suppress("unused") `$this$Button`: RowScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        // Skip recomposition when the inputs are unchanged
        if ((`$changed` and 0x51) != 16 || !`$composer`.skipping) {
            // Trace start and end run only while tracing is active. They must stay paired around
            // Text.
            if (isTraceInProgress()) traceEventStart(-2091842151, `$changed`, -1, "com.qualeno.messenger.ui.features.CommunityDetailScreen.<anonymous>.<anonymous> (Batch2Screens.kt:3067)")
            // The label follows busy and reads "Leaving…" while a leave request is running.
            Text(if (communityDetailScreenIsBusy(busy)) "Leaving…" else "Leave")
            if (isTraceInProgress()) traceEventEnd()
            return
        }
        // On a skip, the previous label is kept and Text is not emitted again.
        `$composer`.skipToGroupEnd()
    }
}
