package com.qualeno.messenger.ui.settings

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class BackButtonContent(private val onBack: () -> Unit) :
    Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Skips when the masked changed bits (0b1011) equal 0b0010, marking the inputs unchanged,
        // and the composer allows skipping. The previous output is then kept.
        if ((changed and 0b1011 == 0b0010 && composer.skipping)) {
            composer.skipToGroupEnd()
        } else {
                // Trace calls run only while a trace is recording.
                if (isTraceInProgress()) {
                        traceEventStart(
                            826820335,
                            changed,
                            -1,
                            "com.qualeno.messenger.ui.settings.CallVideoSettingsScreen.<anonymous>.<anonymous> (CallVideoSettingsScreen.kt:108)",
                        )
                    }
                IconButton(
                    onClick = onBack,
                    content = ComposableSingletons
                        .CallVideoSettingsScreenKt
                        .lambda_2,
                    composer = composer,
                )
                if (isTraceInProgress()) {
                        traceEventEnd()
                    }
            }
    }
}
