package com.qualeno.messenger

import androidx.navigation.NavHostController

/**
 * Back handler for screens. It pops one entry and ignores whether anything was popped.
 */
internal class PopBackStackAction(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.popBackStack()
    }
}
