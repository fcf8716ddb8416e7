/*
 * A no-argument callback that navigates to the "forgot" route.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class ForgotNavigate(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() = nav.navigate("forgot")
}
