/*
 * A no-argument callback that navigates to the "register" route.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class RegisterNavigate(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() = nav.navigate("register")
}
