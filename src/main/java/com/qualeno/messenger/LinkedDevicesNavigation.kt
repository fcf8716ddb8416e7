/*
 * Navigates the held controller to the "linked-devices" route each time it is invoked.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class LinkedDevicesNavigation(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("linked-devices")
    }
}
