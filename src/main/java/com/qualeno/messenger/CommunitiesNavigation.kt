/*
 * Navigates the held controller to the "communities" route each time it is invoked.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class CommunitiesNavigation(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("communities")
    }
}
