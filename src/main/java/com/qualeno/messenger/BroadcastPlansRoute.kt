package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.qualeno.messenger.data.BroadcastRepository
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.ui.broadcast.BroadcastPlansScreen

/**
 * Broadcast plans destination. It shares the "broadcast-policy" link with the lists screen.
 */
internal class BroadcastPlansRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        // Trace start and end bracket only the screen call and must stay paired.
        if (isTraceInProgress()) {
            traceEventStart(
                -1323449609,
                changed,
                -1,
                "com.qualeno.messenger.MessengerNav.<anonymous>.<anonymous> (MainActivity.kt:1524)",
            )
        }
        // The commerce repository is the second argument, so its stability bits shift by three.
        // Reordering the parameters requires moving the shifts with them.
        BroadcastPlansScreen(
            container.broadcastRepository,
            container.commerceRepository,
            { nav.navigate("broadcast-policy") },
            PopBackStackAction(nav),
            composer,
            BroadcastRepository.Companion.stable or (CommerceRepository.Companion.stable shl 3),
            0,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
