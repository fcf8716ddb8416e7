package com.qualeno.messenger.ui.tvbox

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ChipKt
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.Dp
import com.qualeno.messenger.ui.theme.GlColors
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda

/**
 * Lazy list item that draws the top category chips in one horizontally scrolling row. chipDelegate
 * holds the selected category, or null when none is selected.
 */
internal class TvLiveTabChipsItem(
    private val chipDelegate: MutableState<TvCategory?>,
) : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, i: Int) {
        // The body is skipped only when the masked flags equal 0x10 and the composer allows
        // skipping. In every other case the whole row is composed again.
        if ((i and 0x51 xor 0x10) == 0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    14714486,
                    i,
                    -1,
                    "com.qualeno.messenger.ui.tvbox.TvLiveTab.<anonymous>.<anonymous> (TvBoxScreen.kt:546)",
                )
            }
            // The scroll state is remembered, so the row keeps its scroll position across
            // recompositions.
            val modifier =
                Modifier.horizontalScroll(state = rememberScrollState())
            // Chips are laid out with a 6 dp gap between them.
            val horizontalArrangement =
                Arrangement.spacedBy(space = Dp(value = 6.0f))
            val chipDelegate = chipDelegate
            // Inlined Row: measure policy, layout node creation and its updaters
            ComposerKt.sourceInformationMarkerStart(
                composer,
                693286680,
                "CC(Row)P(2,1,3)98@4939L58,99@5002L130:Row.kt#2w3rfo",
            )
            val measurePolicy =
                RowKt.rowMeasurePolicy(
                    horizontalArrangement,
                    Alignment.Top,
                    composer,
                    6,
                )
            ComposerKt.sourceInformationMarkerStart(
                composer,
                -1323940314,
                "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh",
            )
            val currentCompositeKeyHash =
                ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val currentCompositionLocalMap = composer.currentCompositionLocalMap
            val materializedModifier = ComposedModifierKt.materializeModifier(composer, modifier)
            val constructor = ComposeUiNode.Companion.Constructor
            ComposerKt.sourceInformationMarkerStart(
                composer,
                -692256719,
                "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp",
            )
            // The layout node can only be built through an Applier. Without one, invalidApplier
            // fails.
            if (composer.applier !is Applier<*>)
                ComposablesKt.invalidApplier()
            composer.startReusableNode()
            // A new layout node is created on first insertion. Later recompositions reuse the
            // existing node.
            if (composer.inserting) composer.createNode(constructor) else composer.useNode()
            val nodeComposer = Updater.constructor_impl(composer)
            Updater.set_impl_2(nodeComposer, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
            Updater.set_impl_2(
                nodeComposer,
                currentCompositionLocalMap,
                ComposeUiNode.Companion.SetResolvedCompositionLocals,
            )
            val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
            // Only push the key hash to the node when it is new or has changed
            if (nodeComposer.inserting || nodeComposer.rememberedValue() != currentCompositeKeyHash) {
                nodeComposer.updateRememberedValue(currentCompositeKeyHash)
                nodeComposer.apply(currentCompositeKeyHash, setCompositeKeyHash)
            }
            Updater.set_impl_2(nodeComposer, materializedModifier, ComposeUiNode.Companion.SetModifier)
            ComposerKt.sourceInformationMarkerStart(composer, -407918630, "C100@5047L9:Row.kt#2w3rfo")
            val scope2: RowScope = RowScopeInstance
            composer.startReplaceGroup(key = 2121777048)
            // One chip is drawn per entry of TvCatalog.topChips, in list order. An empty list
            // leaves the row empty.
            for (category in TvCatalog.topChips) {
                // This is an identity check, so a chip counts as selected only when it is the same
                // instance held in the state.
                val z = selectedChipCategory(chipDelegate) === category
                composer.startReplaceGroup(key = -1834805352)
                // The click handler is rebuilt only when the category changes. Otherwise the
                // remembered instance is reused.
                val changed = composer.changed(category)
                var rememberedValue = composer.rememberedValue()
                if (changed || rememberedValue === Composer.Companion.Empty) {
                    var rememberedValue2: Any = TvCategoryChipClick(category, chipDelegate)
                    composer.updateRememberedValue(rememberedValue2)
                    rememberedValue = rememberedValue2
                }
                val function0 = rememberedValue as Function0<Unit>
                composer.endReplaceGroup()
                // Unselected chips are white at 8% alpha with white text. Selected chips use
                // HubAccent behind white text. All other colours come from FilterChipDefaults.
                ChipKt.FilterChip(
                    z,
                    function0,
                    ComposableLambdaKt.rememberComposableLambda(
                        -1336858906,
                        true,
                        TvCategoryChipLabel(category),
                        composer,
                        54
                    ),
                    null,
                    false,
                    null,
                    null,
                    null,
                    FilterChipDefaults.filterChipColors_XqyqHi0(
                        Color.White.copy(alpha = 0.08f),
                        Color.White,
                        0L,
                        0L,
                        0L,
                        0L,
                        0L,
                        GlColors.HubAccent,
                        0L,
                        Color.White,
                        0L,
                        0L,
                        composer,
                        805306422,
                        FilterChipDefaults.`$stable` shl 6,
                        3452
                    ),
                    null,
                    null,
                    null,
                    composer,
                    384,
                    0,
                    3832
                )
            }
            // These ends must close the groups in reverse order of their starts: the replace
            // group, the Row content marker, the node, then the ReusableComposeNode, Layout and
            // Row markers. Any mismatch corrupts the composition.
            composer.endReplaceGroup()
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endNode()
            ComposerKt.sourceInformationMarkerEnd(composer)
            ComposerKt.sourceInformationMarkerEnd(composer)
            ComposerKt.sourceInformationMarkerEnd(composer)
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
