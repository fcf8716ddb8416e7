package com.qualeno.messenger.ui.tvbox

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

/**
 * Draws one channel card for a given index in items. The card is highlighted when its code equals
 * currentCode, so a null currentCode highlights only channels whose code is null.
 */
class ChannelRowItemContent(
    private val items: List<TvChannel>,
    private val currentCode: String?,
    private val onChannel: (TvChannel) -> Unit,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        ComposerKt.sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Missing change bits are filled in: 4 if scope changed, 2 if not. Index is treated the
        // same way below, with 32 or 16.
        val changed2 =
            if ((changed and 6) == 0) changed or (if (composer.changed(scope)) 4 else 2) else changed
        val changed3 =
            if ((changed and 48) == 0) changed2 or (if (composer.changed(index)) 32 else 16) else changed2
        // The card is skipped only when both scope and index are reported unchanged and the
        // composer allows skipping.
        if ((changed3 and 147) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    -632812321,
                    changed3,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }
            val ch = items[index]
            composer.startReplaceGroup(key = -1043353398)
            val name = ch.name
            val badge = ch.badge
            val color = ch.color
            val isCurrent = ch.code == currentCode
            val onChannelClick = onChannel
            composer.startReplaceGroup(key = -1834764768)
            // The click action is rebuilt when either the callback or the channel changes, so a
            // remembered action never holds a stale channel.
            val changed4 = composer.changed(onChannelClick) or composer.changed(ch)
            var rememberedValue = composer.rememberedValue()
            if (changed4 || rememberedValue === Composer.Companion.Empty) {
                var rememberedValue2: Any = ChannelSelectAction(onChannelClick, ch)
                composer.updateRememberedValue(rememberedValue2)
                rememberedValue = rememberedValue2
            }
            composer.endReplaceGroup()
            // Every card has a fixed width of 96 dp.
            tvPosterCard(
                name,
                badge,
                color,
                isCurrent,
                rememberedValue as Function0<Unit>,
                Modifier.width(Dp(value = 96.0f)),
                composer,
                196608,
                0,
            )
            composer.endReplaceGroup()
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
