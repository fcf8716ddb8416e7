/*
 * Callable that pops the navigation back stack once, ignoring whether anything popped.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class Route67PopBack(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.popBackStack()
    }
}
