package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

private class StatusPrivacyIcon(
    private val privacyOpen: MutableState<Boolean>,
) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        // Skip recomposition when nothing changed and the composer allows skipping.
        if (changed and 81 != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1021154487,
                    changed,
                    -1,
                    "com.qualeno.messenger.ui.status.StatusScreen.<anonymous>.<anonymous> (StatusScreen.kt:227)",
                )
            }
            // The replace group keys the remembered slot, so the lookup below finds only this
            // action.
            composer.startReplaceGroup(-246563809)
            var once = composer.rememberedValue()
            // Empty marks an unset slot on first composition. The action is built once and reused,
            // so a later, different privacyOpen is not picked up.
            if (once == Composer.Companion.Empty) {
                val action = OpenPrivacyAction(privacyOpen)
                composer.updateRememberedValue(action)
                once = action
            }
            // The cast holds because only an OpenPrivacyAction is stored in this slot.
            val block = once as (() -> Unit)
            composer.endReplaceGroup()
            IconButton(
                block,
                null,
                false,
                null,
                null,
                `ComposableSingletons$StatusScreenKt`.INSTANCE.`getLambda_3$app_release`(),
                composer,
                196614,
                30,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
