package com.qualeno.messenger.ui.features

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color

@Suppress("UnusedReceiverParameter")
private class CommunitiesBackButton(
    private val onBack: () -> Unit,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The body is skipped only when the composer allows skipping and the 0b1011 bits of
        // changed equal 0b0010, meaning nothing changed. In that case skipToGroupEnd keeps the
        // earlier output.
        if (changed and 0b1011 != 0b0010 || !composer.skipping) {
            // Trace start and end are both guarded by the same check, so they stay paired.
            if (isTraceInProgress()) {
                traceEventStart(
                    -1034554654,
                    changed,
                    -1,
                    "com.qualeno.messenger.ui.features.CommunitiesScreen.<anonymous>.<anonymous> (Batch2Screens.kt:2415)",
                )
            }
            IconButton(onClick = onBack) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    tint = Color.White,
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
