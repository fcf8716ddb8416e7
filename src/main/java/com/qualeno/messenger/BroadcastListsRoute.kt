package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.qualeno.messenger.data.BroadcastRepository
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.ui.broadcast.BroadcastListsScreen

/**
 * Broadcast lists destination. It links to "plans" and "broadcast-policy", and pops on back.
 */
internal class BroadcastListsRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        // Start and end share the same guard so the trace section stays balanced.
        if (isTraceInProgress()) {
            traceEventStart(
                1285617752,
                changed,
                -1,
                "com.qualeno.messenger.MessengerNav.<anonymous>.<anonymous> (MainActivity.kt:1515)",
            )
        }
        // Stability mask: the broadcast repository sits in the low group and the social repository
        // is shifted by three, matching their argument positions. Swapping those arguments means
        // swapping the shifts.
        BroadcastListsScreen(
            container.broadcastRepository,
            container.socialRepository,
            { nav.navigate("plans") },
            { nav.navigate("broadcast-policy") },
            PopBackStackAction(nav),
            composer,
            BroadcastRepository.Companion.stable or (SocialRepository.Companion.stable shl 3),
            0,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
