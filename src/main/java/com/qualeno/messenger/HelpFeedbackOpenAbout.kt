/*
 * Callable that navigates the controller to the "about" route string, pushing it on top.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class HelpFeedbackOpenAbout(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate("about")
    }
}
