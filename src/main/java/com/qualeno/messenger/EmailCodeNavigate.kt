/*
 * A no-argument callback that navigates to the "email-code" route.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class EmailCodeNavigate(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() = nav.navigate("email-code")
}
