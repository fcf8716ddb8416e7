/*
 * Callable that pops the navigation back stack once, discarding the Boolean result.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class MediaLibraryPopBack(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.popBackStack()
    }
}
