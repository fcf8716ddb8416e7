package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Top bar action whose text button only opens the reset confirm dialog.
 */
internal class ResetActionContent(private val confirmReset: MutableState<Boolean>) :
    Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(
        rowScope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        // The masked value 0x10 means the inputs are unchanged. With skipping allowed, the prior
        // output stands.
        if ((changed and 0x51 == 0x10 && composer.skipping)) {
            composer.skipToGroupEnd()
        } else {
                if (isTraceInProgress()) {
                        traceEventStart(
                            -1901724250,
                            changed,
                            -1,
                            "com.qualeno.messenger.ui.settings.CallVideoSettingsScreen.<anonymous>.<anonymous> (CallVideoSettingsScreen.kt:113)",
                        )
                    }
                // The click action is remembered so it is created only once per composition slot.
                composer.startReplaceGroup(-608361371)
                var onClick = composer.rememberedValue()
                // Composer.Empty marks a fresh slot. Later recompositions reuse the stored action,
                // so TextButton gets the same onClick each time.
                if (onClick == Composer.Empty) {
                    onClick = ShowResetConfirmAction(confirmReset)
                    composer.updateRememberedValue(onClick)
                }
                composer.endReplaceGroup()
                // The slot is typed Any, but only ShowResetConfirmAction is ever stored here.
                @Suppress("UNCHECKED_CAST")
                TextButton(
                    onClick = onClick as () -> Unit,
                    content = ComposableSingletons
                        .CallVideoSettingsScreenKt
                        .lambda_3,
                    composer = composer,
                )
                if (isTraceInProgress()) {
                        traceEventEnd()
                    }
            }
    }
}
