package com.qualeno.messenger.ui.settings

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Composable content that draws the back IconButton, which calls onBack when pressed.
 */
private class BackButtonContent(
    private val onBack: () -> Unit,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // Skips the whole group when the changed mask reports unchanged inputs and the composer
        // allows skipping.
        if (changed.and(11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Trace events are only emitted while a trace is being recorded.
            if (isTraceInProgress()) {
                traceEventStart(-1281822934, changed, -1, "com.qualeno.messenger.ui.settings.StorageSettingsScreen.<anonymous>.<anonymous> (StorageSettingsScreen.kt:216)")
            }
            IconButton(onBack, null, false, null, null, `ComposableSingletons$StorageSettingsScreenKt`.lambda_2, composer, 196608, 30)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
