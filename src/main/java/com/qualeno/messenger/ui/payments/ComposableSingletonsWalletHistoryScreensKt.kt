/*
 * Holds reusable composable lambdas for the wallet history screens: back and refresh icons, text
 * labels for dismiss, pay, decline, cancel and lead actions, and three lambdas that render
 * nothing. Each field is built once, when the object is first used, by composableLambdaInstance
 * with a fixed integer key. Every caller therefore gets the same instance rather than a new lambda
 * on each recomposition. Two-argument lambdas take a Composer and a changed-bits Int.
 * Three-argument ones also take a RowScope, which the body ignores.
 */
package com.qualeno.messenger.ui.payments

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Each lambda skips its content when the changed bits report nothing new and the composer allows skipping.
internal object `ComposableSingletons$WalletHistoryScreensKt` {
    /**
     * This lambda emits nothing in either branch, so the only possible call is the group skip.
     * Example: i = 2 gives 2 and 0xb = 2, so it skips if composer.skipping is true. i = 3 gives 3
     * and 0xb = 3, so nothing is skipped and nothing is emitted.
     */
    @JvmField
    var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        tracked = false,
        key = -2096058880
    ) { composer: Composer, i: Int ->
        if (i and 0xb == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    /**
     * Draws the auto-mirrored back arrow, which flips in right-to-left layouts, with "Back" as its
     * accessibility label.
     */
    @JvmField
    var lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        tracked = false,
        key = 1637156865
    ) { composer: Composer, i: Int ->
        if (i and 0xb != 2 || !composer.skipping) {
            // The start and end trace calls are each guarded by isTraceInProgress. When no trace
            // is recording, the body costs only the two checks. The key passed to traceEventStart
            // equals this lambda's own key.
            if (isTraceInProgress()) {
                traceEventStart(
                    1637156865, i, -1,
                    "com.qualeno.messenger.ui.payments.ComposableSingletons\$WalletHistoryScreensKt.lambda-2.<anonymous> (WalletHistoryScreens.kt:118)"
                )
            }
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back"
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Reached only when the masked bits equal 2 and the composer allows skipping. The icon
            // emitted earlier stays in place unchanged.
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    /**
     * Same shape as lambda_2, but with the default Refresh icon labelled "Refresh".
     */
    @JvmField
    var lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
        tracked = false,
        key = -2028797422
    ) { composer: Composer, i: Int ->
        if (i and 0xb != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -2028797422, i, -1,
                    "com.qualeno.messenger.ui.payments.ComposableSingletons\$WalletHistoryScreensKt.lambda-3.<anonymous> (WalletHistoryScreens.kt:123)"
                )
            }
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = "Refresh"
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    /**
     * Row-scoped variant with mask 0x51 and skip value 16. For example, i = 16 gives 16 and 0x51 =
     * 16, so it may skip. i = 17 gives 17 and 0x51 = 17, so the text is emitted. The RowScope
     * argument is never read; the caller's row places the text.
     */
    @JvmField
    var lambda_4: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        tracked = false,
        key = 404194798
    ) { content: RowScope, composer: Composer, i: Int ->
        if (i and 0x51 != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    404194798, i, -1,
                    "com.qualeno.messenger.ui.payments.ComposableSingletons\$WalletHistoryScreensKt.lambda-4.<anonymous> (WalletHistoryScreens.kt:308)"
                )
            }
            Text(
                text = "Dismiss"
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps the "Dismiss" text emitted earlier without calling Text again.
            composer.skipToGroupEnd()
        }
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Shows the label "Pay from wallet". lambda_10 shows the same text without trace events. Their
     * keys differ, so they are separate instances.
     */
    @JvmField
    var lambda_5: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        tracked = false,
        key = -378726478
    ) { content: RowScope, composer: Composer, i: Int ->
        if (i and 0x51 != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -378726478, i, -1,
                    "com.qualeno.messenger.ui.payments.ComposableSingletons\$WalletHistoryScreensKt.lambda-5.<anonymous> (WalletHistoryScreens.kt:390)"
                )
            }
            Text(
                text = "Pay from wallet"
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Same traced row-scoped shape, labelled "Decline".
     */
    @JvmField
    var lambda_6: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        tracked = false,
        key = -1183002727
    ) { content: RowScope, composer: Composer, i: Int ->
        if (i and 0x51 != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1183002727, i, -1,
                    "com.qualeno.messenger.ui.payments.ComposableSingletons\$WalletHistoryScreensKt.lambda-6.<anonymous> (WalletHistoryScreens.kt:396)"
                )
            }
            Text(
                text = "Decline"
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Same traced row-scoped shape, labelled "Cancel request".
     */
    @JvmField
    var lambda_7: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        tracked = false,
        key = 1394446477
    ) { content: RowScope, composer: Composer, i: Int ->
        if (i and 0x51 != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1394446477, i, -1,
                    "com.qualeno.messenger.ui.payments.ComposableSingletons\$WalletHistoryScreensKt.lambda-7.<anonymous> (WalletHistoryScreens.kt:402)"
                )
            }
            Text(
                text = "Cancel request"
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Like lambda_1, this emits nothing. Its own key keeps it a separate instance from lambda_1
     * and lambda_9.
     */
    @JvmField
    var lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(
        tracked = false,
        key = 1841847789
    ) { composer: Composer, i: Int ->
        if (i and 0xb == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    /**
     * Also emits nothing, and only reaches skipToGroupEnd under the same mask-0xb check as
     * lambda_1.
     */
    @JvmField
    var lambda_9: Function2<Composer, Int, Unit> = composableLambdaInstance(
        tracked = false,
        key = 1297483132
    ) { composer: Composer, i: Int ->
        if (i and 0xb == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    /**
     * Unlike lambdas 4 to 7, this body makes no trace calls, so it never shows up as its own event
     * in a composition trace.
     */
    @JvmField
    var lambda_10: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        tracked = false,
        key = -1268239018
    ) { content: RowScope, composer: Composer, i: Int ->
        if (i and 0x51 != 16 || !composer.skipping) {
            Text(
                text = "Pay from wallet"
            )
        } else {
            composer.skipToGroupEnd()
        }
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Same untraced shape as lambda_10, labelled "Lead from wallet".
     */
    @JvmField
    var lambda_11: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        tracked = false,
        key = 220509511
    ) { content: RowScope, composer: Composer, i: Int ->
        if (i and 0x51 != 16 || !composer.skipping) {
            Text(
                text = "Lead from wallet"
            )
        } else {
            composer.skipToGroupEnd()
        }
    } as Function3<RowScope, Composer, Int, Unit>

    fun `getLambda_1$app_release`(): Function2<Composer, Int, Unit> {
        return lambda_1
    }

    fun `getLambda_10$app_release`(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_10
    }

    fun `getLambda_11$app_release`(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_11
    }

    /**
     * These getters are ordered 1, 10, 11, 2 and so on, by name rather than by number. The order
     * has no effect on which field each one returns.
     */
    fun `getLambda_2$app_release`(): Function2<Composer, Int, Unit> {
        return lambda_2
    }

    fun `getLambda_3$app_release`(): Function2<Composer, Int, Unit> {
        return lambda_3
    }

    fun `getLambda_4$app_release`(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_4
    }

    fun `getLambda_5$app_release`(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_5
    }

    fun `getLambda_6$app_release`(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_6
    }

    fun `getLambda_7$app_release`(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_7
    }

    fun `getLambda_8$app_release`(): Function2<Composer, Int, Unit> {
        return lambda_8
    }

    fun `getLambda_9$app_release`(): Function2<Composer, Int, Unit> {
        return lambda_9
    }
}
