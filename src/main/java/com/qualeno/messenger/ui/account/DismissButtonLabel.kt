package com.qualeno.messenger.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.qualeno.messenger.data.api.SecurityHistoryItemDto

private class DismissButtonLabel(
    private val row: SecurityHistoryItemDto,
    private val dismissBusyId: MutableState<Long?>,
    private val dismissBusyHint: MutableState<String?>,
) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(textButton: RowScope, composer: Composer, changed: Int) {
        // Inputs unchanged and skipping allowed: keep the previous composition
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Start and end sit under the same check, so trace events are paired and recorded only
            // while tracing is on.
            if (isTraceInProgress()) {
                traceEventStart(
                    -828145866,
                    changed,
                    -1,
                    "com.qualeno.messenger.ui.account.SecurityHistoryScreen.<anonymous>" +
                        ".<anonymous>.<anonymous>.<anonymous>.<anonymous> " +
                        "(SecurityHistoryScreen.kt:359)",
                )
            }
            // Only the row whose id matches the busy id shows the busy text, so other rows keep
            // "Dismiss".
            Text(
                text =
                    if (readDismissBusyId(dismissBusyId) == row.id) {
                        // An ellipsis stands in when no busy hint has been set.
                        readDismissBusyHint(dismissBusyHint) ?: "…"
                    } else {
                        "Dismiss"
                    },
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
