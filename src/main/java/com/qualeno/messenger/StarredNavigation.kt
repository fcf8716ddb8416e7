/*
 * Navigates the held controller to the "starred" route each time it is invoked.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class StarredNavigation(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("starred")
    }
}
