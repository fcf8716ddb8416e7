/*
 * Builds a listing route from a catalog UUID, so "abc" navigates to "listing/abc".
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

/** Market nav. */
internal class NavListing(private val nav: NavHostController) : (String) -> Unit {
    override fun invoke(catalogUuid: String) {
        nav.navigate("listing/$catalogUuid")
    }
}
