/*
 * Pops the top entry off the held controller's back stack each time it is invoked.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class PopBackStackAction(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.popBackStack()
    }
}
