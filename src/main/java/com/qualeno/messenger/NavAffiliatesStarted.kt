/*
 * Navigates to the "affiliates-started" route each time this no-argument callback runs.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class NavAffiliatesStarted(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("affiliates-started")
    }
}
