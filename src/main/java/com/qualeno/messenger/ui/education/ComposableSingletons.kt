/*
 * Holds three composable lambdas built once as object properties, so every use shares the same
 * instance rather than creating a new lambda on each composition. Each lambda only renders a fixed
 * Text label, and the last two take a RowScope receiver so they fit row-scoped content slots.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambdas used by SubjectTutorHubScreen.
internal object ComposableSingletonsSubjectTutorHubScreenKt {
    /**
     * Takes no receiver, so the cast types it as a function of Composer and Int only.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        380080204,
        false,
        @Composable {
            Text(text = "Clear all memory")
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * The RowScope argument is ignored and only lets the lambda fill a row-scoped slot.
     */
    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -2130085274,
            false,
            @Composable { _: RowScope ->
                Text(text = "Study flow (memory off)")
            }
        ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Same shape as lambda_2, differing only in its label.
     */
    internal val lambda_3: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1594193309,
            false,
            @Composable { _: RowScope ->
                Text(text = "Quiz prep (memory on)")
            }
        ) as Function3<RowScope, Composer, Int, Unit>
}
