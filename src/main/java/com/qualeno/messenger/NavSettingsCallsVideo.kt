/*
 * Navigates to the "settings-calls-video" route each time this callback is invoked.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class NavSettingsCallsVideo(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("settings-calls-video")
    }
}
