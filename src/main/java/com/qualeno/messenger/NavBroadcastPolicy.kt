package com.qualeno.messenger

import androidx.navigation.NavHostController

/** Broadcast policy route (separate from market-policy). */
internal class NavBroadcastPolicy(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        // Navigates to the broadcast-policy route, kept apart from market-policy.
        nav.navigate("broadcast-policy")
    }
}
