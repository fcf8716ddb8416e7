package com.qualeno.messenger.ui.status

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.material3.IconButton

/** Clear button shown while the contact query is not blank. */
private class ContactSearchIcon(
    private val interactive: Boolean,
    private val contactQuery: MutableState<String>,
) : (Composer, Int) -> Unit {
    override fun invoke(
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        // When the inputs are unchanged and Compose allows skipping, the previous output is reused
        // and nothing below runs.
        if ((`$changed` and 0x0000000B) == 2 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    331050220,
                    `$changed`,
                    -1,
                    "com.qualeno.messenger.ui.status.StatusPrivacySheet.<anonymous>.<anonymous>.<anonymous>.<anonymous> (StatusPrivacySheet.kt:471)",
                )
            }
            // A blank query, including whitespace only, shows no button.
            if (readContactQuery(contactQuery).isNotBlank()) {
                `$composer`.startReplaceGroup(-229993657)
                // The clear callback is created once and remembered across recompositions, so the
                // button keeps the same onClick object.
                var remembered = `$composer`.rememberedValue()
                if (remembered === Composer.Empty) {
                    remembered = ClearContactQuery(contactQuery)
                    `$composer`.updateRememberedValue(remembered)
                }
                @Suppress("UNCHECKED_CAST")
                val clear = remembered as () -> Unit
                `$composer`.endReplaceGroup()
                // While not interactive, the button stays visible but disabled.
                IconButton(
                    onClick = clear,
                    enabled = interactive,
                    content = `ComposableSingletons$StatusPrivacySheetKt`.`lambda_9$app_release`,
                    `$composer` = `$composer`,
                    `$changed` = 196614,
                    `$default` = 26,
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
