package com.qualeno.messenger.ui.status

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

private class StatusBackButton(
    private val onBack: () -> Unit,
) : (Composer, Int) -> Unit {
    /**
     * Draws the back button bound to onBack; changed carries the caller's change flags.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Skip recomposition when nothing changed and the composer allows skipping.
        if (changed and 11 != 2 || !composer.skipping) {
            // Start and end use the same check, so trace events stay paired.
            if (isTraceInProgress()) {
                traceEventStart(
                    -952626816,
                    changed,
                    -1,
                    "com.qualeno.messenger.ui.status.StatusScreen.<anonymous>.<anonymous> (StatusScreen.kt:212)",
                )
            }
            IconButton(
                onBack,
                null,
                false,
                null,
                null,
                `ComposableSingletons$StatusScreenKt`.INSTANCE.`getLambda_2$app_release`(),
                composer,
                196608,
                30,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing is drawn here; the earlier output for this group is kept.
            composer.skipToGroupEnd()
        }
    }
}
