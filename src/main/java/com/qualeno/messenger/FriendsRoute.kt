package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.ui.social.FriendsScreen

/**
 * Friends list destination. Chat taps go through openChat, and the other action opens "contacts".
 */
internal class FriendsRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        // Trace markers stay paired around the screen call only.
        if (isTraceInProgress()) {
            traceEventStart(
                -400282183,
                changed,
                -1,
                "com.qualeno.messenger.MessengerNav.<anonymous>.<anonymous> (MainActivity.kt:1506)",
            )
        }
        // Only SocialRepository contributes stability bits, at shift zero because it is the first
        // argument. Adding another stable parameter needs its own shifted group.
        FriendsScreen(
            container.socialRepository,
            { u, t, tp -> openChat(nav, u, t, tp) },
            { nav.navigate("contacts") },
            null,
            PopBackStackAction(nav),
            composer,
            SocialRepository.Companion.stable,
            8,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
